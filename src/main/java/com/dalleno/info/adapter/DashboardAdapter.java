/*
 * Binds a mixed list of posts into RecyclerView cards whose text and visibility depend on each
 * post's type. Gas filling stations show their service instead of categories, banks and gas
 * filling stations hide the card view, and the distance view is always hidden. Ratings, images and
 * the two tap targets work as in the other listing adapters, and taps return the bound
 * FeturedModel through ListAdsClickCallBack. Every post must have a non-null post type, since
 * equalsIgnoreCase is called on it.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.R;
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.model.FeturedModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.MyViewHolder> {

    private List<FeturedModel> list = new ArrayList<>();
    private ListAdsClickCallBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public CardView mCardView;
        public ImageView imgDirection,mImgFamousItems;
        LinearLayout linLay;
        MaterialRatingBar mRatingBar;

        public MyViewHolder(View view) {
            super(view);
            txtName =  view.findViewById(R.id.txtName);
            txtRate =  view.findViewById(R.id.txtRate);
            txtType =  view.findViewById(R.id.txtType);
            txtAddress =  view.findViewById(R.id.txtAddress);
            txtdistance =  view.findViewById(R.id.txtdistance);
            mCardView =  view.findViewById(R.id.card_view);
            mImgFamousItems =  view.findViewById(R.id.itemImage);
            mRatingBar =  view.findViewById(R.id.rating_bar);
            imgDirection =  view.findViewById(R.id.imgDirection);
            linLay =  view.findViewById(R.id.linLay);
        }
    }

    /**
     * Keeps the caller's list by reference, so its size at each layout pass sets the row count.
     */
    public DashboardAdapter(Context context, List<FeturedModel> list, ListAdsClickCallBack itemClickCallBack) {
        this.list = list;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public DashboardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the filling_station_item_list_row layout for every post type. Per-type differences
        // come only from the text and visibility set in onBindViewHolder.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filling_station_item_list_row, parent, false);
        return new DashboardAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DashboardAdapter.MyViewHolder holder, final int position) {
        final FeturedModel postModel = list.get(position);
        holder.txtName.setText(postModel.getTitle());

        // The match ignores case, so "Gas-Filling-Station" also shows the service. Both branches
        // set the text, so a recycled row never keeps the other type's value.
        if (postModel.getPost_type().equalsIgnoreCase("gas-filling-station")){
            holder.txtType.setText(postModel.getService());
        } else {
            holder.txtType.setText(postModel.getPost_categories());
        }

        holder.txtAddress.setText(postModel.getAddress());

        // The distance is still formatted, even though the next line always hides the view.
        holder.txtdistance.setText(String.format("%.2f",postModel.getDistance()) + " " + context.getString(R.string.txt_km));

        // Set on every bind, so no recycled row ever shows a distance.
        holder.txtdistance.setVisibility(View.GONE);

        // A null or empty vote count shows the no-rate label; otherwise "7" shows "(7 ", the votes
        // label and ")".
        if (TextUtils.isEmpty(postModel.getRatings_users())){
            holder.txtRate.setText("( "+context.getString(R.string.txt_no_rate)+" )");
        } else {
            holder.txtRate.setText("("+postModel.getRatings_users()+" "+context.getString(R.string.txt_votes)+")");
        }

        // Each branch sets both the stars and a touch listener that consumes all touches, so the
        // bar is display-only and recycled rows are reset. A non-empty average must parse as a
        // float, e.g. "4" shows four stars.
        if (TextUtils.isEmpty(postModel.getRatings_average())){
            holder.mRatingBar.setRating(0);
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            holder.mRatingBar.setRating(Float.parseFloat(postModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        // Bank and gas-filling-station rows hide the card view and every other type shows it, so
        // a recycled row gets it back; the post type match ignores case.
        if (postModel.getPost_type().equalsIgnoreCase("banks")){

            holder.mCardView.setVisibility(View.GONE);

        } else if (postModel.getPost_type().equalsIgnoreCase("gas-filling-station")) {

            holder.mCardView.setVisibility(View.GONE);
        } else {
            holder.mCardView.setVisibility(View.VISIBLE);
        }


        // Both listener methods return false, leaving Glide to set the image or handle the failure
        // as it would without a listener.
        Glide.with(context)
                .load(postModel.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target, final boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.mImgFamousItems);


        // Both listeners capture the bound post, so the callback receives the model itself rather
        // than its position.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(postModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(postModel);
            }
        });

    }

    /**
     * Unlike the ads list there is no cap, so every post in the list gets a row.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

}
