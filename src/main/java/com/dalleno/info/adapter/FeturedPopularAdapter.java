/*
 * Lists popular featured places as rating cards. Each card shows a title, category, address,
 * distance, vote count, an average star rating and a remote image. MyViewHolder caches each row's
 * views once, and onBindViewHolder fills them from the list entry at that position. A tap on the
 * card sends the position to the ItemBack listener, while a tap on the rate icon sends the model
 * together with its position. Unlike FeturedAdapter, every entry of the list gets a row.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.R;
import com.dalleno.info.listener.ItemBack;
import com.dalleno.info.model.FeturedModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FeturedPopularAdapter extends RecyclerView.Adapter<FeturedPopularAdapter.MyViewHolder> {
    private List<FeturedModel> feturedModelList = new ArrayList<>();
    /**
     * Receives both card taps and rate-icon taps.
     */
    private ItemBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtType,txtRate,txtAddress,txtdistance;
        public CardView mCardView;
        public ImageView mImgFamousItems;
        public ImageView imgRate;
        MaterialRatingBar mRatingBar;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtRate = view.findViewById(R.id.txtRate);
            txtType = view.findViewById(R.id.txtType);
            txtAddress =view.findViewById(R.id.txtAddress);
            txtdistance =view.findViewById(R.id.txtdistance);

            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems =view.findViewById(R.id.itemImage);
            imgRate=view.findViewById(R.id.imgRate);

            mRatingBar=view.findViewById(R.id.rating_bar);

        }
    }

    /**
     * @param context                   activity context
     * @param feturedModelList          popular list
     * @param itemClickCallBack         object for listener
     */
    public FeturedPopularAdapter(Context context, List<FeturedModel> feturedModelList, ItemBack itemClickCallBack) {
        this.feturedModelList = feturedModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as FillingStationAdapter, so the holder looks up the same view
        // ids.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filling_station_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FeturedModel feturedModel = feturedModelList.get(position);

        holder.txtName.setText(feturedModel.getTitle());
        holder.txtType.setText(feturedModel.getPost_categories());
        holder.txtAddress.setText(feturedModel.getAddress());
        // Formats the distance to two decimals, so 1.2 becomes "1.20" plus the km label.
        holder.txtdistance.setText(String.format("%.2f", feturedModel.getDistance())+" "+context.getString(R.string.txt_km));
        // TextUtils.isEmpty is true for null as well as for an empty string, so either one shows
        // the no-rating label. A count of 12 shows as "(12 " followed by the votes label and ")".
        if (TextUtils.isEmpty(feturedModel.getRatings_users())){
            holder.txtRate.setText("( "+context.getString(R.string.txt_no_rate)+" )");
        }else {
            holder.txtRate.setText("(" + feturedModel.getRatings_users()+" "+context.getString(R.string.txt_votes)+")");
        }

        // An average of "3.5" sets three and a half stars, and a missing average shows zero stars.
        // The text must parse as a float, or parseFloat throws NumberFormatException and binding
        // fails.
        if (TextUtils.isEmpty(feturedModel.getRatings_average())){
            holder.mRatingBar.setRating(0f);
            // In both branches the touch listener returns true. It consumes every touch, so the
            // bar only displays the rating and the user can't change it.
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else {
            holder.mRatingBar.setRating(Float.parseFloat(feturedModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });


        }

        // Both callbacks return false, so Glide handles success and failure itself. This holder
        // has no spinner to hide.
        Glide.with(context).load(feturedModel.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.mImgFamousItems);


        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.clickPosition(position);
            }
        });

        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is passed directly, so the listener doesn't need to look it up by
                // position.
                itemClickCallBack.clickRate(feturedModel,position);
            }
        });
    }

    @Override
    public int getItemCount() {


        // There is no cap here, so each entry gets a row.
        return feturedModelList.size();
    }
}
