/*
 * Binds up to the first three FeturedModel entries to ads_list_row rows in a RecyclerView, each
 * with an image loaded by Glide. A row is inflated in onCreateViewHolder, and MyViewHolder finds
 * its views once. onBindViewHolder fills the title, category, address, a two-decimal distance, a
 * vote count and a non-interactive rating bar, then loads the model's image into the itemImage
 * view. Tapping the row calls clickPosition and tapping the direction icon calls
 * clickDitectionPosition on the callback from the constructor, each with the bound model. The list
 * passed in is used directly, not copied.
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

public class AdFireAdapter extends RecyclerView.Adapter<AdFireAdapter.MyViewHolder> {
    /**
     * The constructor always replaces this initial value with its argument, which must be non-null
     * because getItemCount reads its size.
     */
    private List<FeturedModel> list = new ArrayList<>();
    private ListAdsClickCallBack itemClickCallBack;
    /**
     * Source of string resources and the context handed to Glide.
     */
    private Context context;

    /**
     * Keeps references to the row's views so rebinding skips the findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public CardView mCardView;
        public ImageView mImgFamousItems, imgDirection;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtRate = (TextView) view.findViewById(R.id.txtRate);
            txtType = (TextView) view.findViewById(R.id.txtType);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtdistance = (TextView) view.findViewById(R.id.txtdistance);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            // Finds itemImage inside ads_list_row; onBindViewHolder loads the image into it, so
            // the layout must contain that view.
            mImgFamousItems = (ImageView) view.findViewById(R.id.itemImage);
            mRatingBar = (MaterialRatingBar) view.findViewById(R.id.rating_bar);
            imgDirection = (ImageView) view.findViewById(R.id.imgDirection);
            linLay = (LinearLayout) view.findViewById(R.id.linLay);

        }
    }

    public AdFireAdapter(Context context, List<FeturedModel> list, ListAdsClickCallBack itemClickCallBack) {
        this.list = list;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position stays below getItemCount, so only indices 0 to 2 are read.
        final FeturedModel fireServiceModel = list.get(position);
        holder.txtName.setText(fireServiceModel.getTitle());
        holder.txtType.setText(fireServiceModel.getPost_categories());
        holder.txtAddress.setText(fireServiceModel.getAddress());
        // For example a distance of 0.456 is rounded to "0.46" and followed by the txt_km string,
        // using the default locale's separator.
        String distance = String.format("%.2f", fireServiceModel.getDistance()) + " " + context.getString(R.string.txt_km);
        holder.txtdistance.setText(distance);
        // A null or empty count shows the txt_no_rate string in brackets; "20" shows "(20 " plus
        // the txt_votes string plus ")".
        if (TextUtils.isEmpty(fireServiceModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + fireServiceModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
        }
        // The rating bar is display-only, so touches are swallowed
        if (TextUtils.isEmpty(fireServiceModel.getRatings_average())) {
            // Explicit zero clears a rating carried over from the item this holder showed before.
            holder.mRatingBar.setRating(0);
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // Parses the text average, e.g. "2.5" becomes 2.5f. A non-number throws
            // NumberFormatException from parseFloat.
            holder.mRatingBar.setRating(Float.parseFloat(fireServiceModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        // Glide replaces any earlier request on this ImageView, so a fast-scrolled, recycled row
        // does not show an older image. Both listener callbacks return false, which leaves Glide's
        // default success and failure handling in place.
        Glide.with(context)
                .load(fireServiceModel.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })

                .into(holder.mImgFamousItems);
        // Listeners are set on every bind so that a recycled holder reports its current model.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(fireServiceModel);
            }
        });
        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(fireServiceModel);
            }
        });
    }

    /**
     * Limits the list to three rows: 4 items give 3, 1 item gives 1, and an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        if (list.size() > 3) {
            return 3;
        } else {
            return list.size();
        }
    }
}
