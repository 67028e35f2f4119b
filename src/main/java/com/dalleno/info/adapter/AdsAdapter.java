/*
 * Binds featured listings into a RecyclerView of at most three cards. Each card shows a title,
 * category, address, distance, vote count, read-only star rating and an image loaded by Glide. The
 * caller supplies the list and a ListAdsClickCallBack. The adapter only reads the list, and taps
 * on a row or its direction icon hand the bound FeturedModel back through that callback. The
 * context passed in resolves the label strings and is the context Glide loads with.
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

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.MyViewHolder> {

    private List<FeturedModel> list = new ArrayList<>();
    private ListAdsClickCallBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public CardView mCardView;
        public ImageView imgDirection,mImgFamousItems;
        LinearLayout linLay;
        MaterialRatingBar mRatingBar;

        /**
         * Looks up each child once per inflated row so later binds reuse the fields. An id missing
         * from ads_item_list_row would leave its field null.
         */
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
     * Keeps the caller's list by reference instead of copying it, so later changes to it show once
     * the caller notifies the adapter.
     */
    public AdsAdapter(Context context, List<FeturedModel> list, ListAdsClickCallBack itemClickCallBack) {
        this.list = list;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public AdsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the parent supplies layout params while RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_item_list_row, parent, false);
        return new AdsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdsAdapter.MyViewHolder holder, final int position) {
        final FeturedModel restaurantModel = list.get(position);
        holder.txtName.setText(restaurantModel.getTitle());
        holder.txtType.setText(restaurantModel.getPost_categories());
        holder.txtAddress.setText(restaurantModel.getAddress());

        // Formats to two decimals in the default locale and appends the km label, e.g. a distance
        // of 1.5 becomes "1.50 " followed by that label.
        holder.txtdistance.setText(String.format("%.2f",restaurantModel.getDistance()) + " " + context.getString(R.string.txt_km));

        // A null or empty vote count shows the no-rate label in parentheses; otherwise a count of
        // "12" gives "(12 ", the votes label and ")".
        if (TextUtils.isEmpty(restaurantModel.getRatings_users())){
            holder.txtRate.setText("( "+context.getString(R.string.txt_no_rate)+" )");
        } else {
            holder.txtRate.setText("("+restaurantModel.getRatings_users()+" "+context.getString(R.string.txt_votes)+")");
        }

        // Both branches set a rating and a touch listener, so a recycled row never keeps the
        // previous item's stars. A null or empty average shows zero stars; otherwise the string
        // must parse as a float, e.g. "3.5" shows three and a half stars.
        if (TextUtils.isEmpty(restaurantModel.getRatings_average())){
            holder.mRatingBar.setRating(0);
            // Returning true consumes every touch, which makes the bar display-only.
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            holder.mRatingBar.setRating(Float.parseFloat(restaurantModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        // Both listener methods return false, so Glide still sets the loaded image on the target
        // and handles failures as it would without a listener.
        Glide.with(context)
                .load(restaurantModel.getImage())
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

        // The listeners capture the bound model, so a tap reports the item this row showed at bind
        // time rather than a position.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(restaurantModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(restaurantModel);
            }
        });

    }

    /**
     * The cap applies only to the count, so with five items only positions 0 to 2 are bound, and
     * with two items both are.
     */
    @Override
    public int getItemCount() {

        // Show at most three ads
        if (list.size()>3){
            return 3;
        } else {
            return list.size();
        }
    }

}
