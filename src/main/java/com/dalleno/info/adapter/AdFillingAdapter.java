/*
 * Shows up to three FeturedModel entries in a RecyclerView as ads_item_list_row cards, each with a
 * remote image. onCreateViewHolder inflates a card and MyViewHolder caches its views.
 * onBindViewHolder writes the title, service, address, distance, vote count and a read-only
 * rating, and starts a Glide load of the model's image into the card. Two click targets report the
 * bound model to the ListAdsClickCallBack passed to the constructor: the card body and the
 * direction icon. The caller's list is held as given, so its contents decide what each bind shows.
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

public class AdFillingAdapter extends RecyclerView.Adapter<AdFillingAdapter.MyViewHolder> {
    /**
     * Replaced by the constructor argument; that list must be non-null since getItemCount calls
     * size() on it.
     */
    private List<FeturedModel> list = new ArrayList<>();
    private ListAdsClickCallBack itemClickCallBack;
    /**
     * Resolves string resources and serves as the Glide context for image loads.
     */
    private Context context;

    /**
     * Holds the card's child views, looked up once at inflation and reused on every later bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName,txtRate,txtType,txtAddress,txtdistance;
        public CardView mCardView;
        public ImageView mImgFamousItems ,imgDirection;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;
        public MyViewHolder(View view) {
            super(view);
            txtName=(TextView)view.findViewById(R.id.txtName);
            txtRate=(TextView)view.findViewById(R.id.txtRate);
            txtType=(TextView)view.findViewById(R.id.txtType);
            txtAddress=(TextView)view.findViewById(R.id.txtAddress);
            txtdistance=(TextView)view.findViewById(R.id.txtdistance);
            mCardView=(CardView)view.findViewById(R.id.card_view);
            mImgFamousItems=(ImageView) view.findViewById(R.id.itemImage);
            mRatingBar=(MaterialRatingBar)view.findViewById(R.id.rating_bar);
            imgDirection=(ImageView)view.findViewById(R.id.imgDirection);
            linLay=(LinearLayout)view.findViewById(R.id.linLay);

        }
    }


    public AdFillingAdapter(Context context, List<FeturedModel> list, ListAdsClickCallBack itemClickCallBack) {
        this.list=list;
        this.itemClickCallBack=itemClickCallBack;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position is below getItemCount, so at most the first three list entries are ever read.
        final FeturedModel stationModel = list.get(position);
        holder.txtName.setText(stationModel.getTitle());
        // Here the second text line shows the model's service rather than its category.
        holder.txtType.setText(stationModel.getService());
        holder.txtAddress.setText(stationModel.getAddress());
        // For example a distance of 2 becomes "2.00" followed by the txt_km string, with the default
        // locale's decimal separator.
        String distance=String.format ("%.2f", stationModel.getDistance())+" "+context.getString(R.string.txt_km);
        holder.txtdistance.setText(distance);
        // Null and "" both fall into the first branch and show the txt_no_rate string in brackets;
        // "7" would show "(7 " plus the txt_votes string plus ")".
        if (TextUtils.isEmpty(stationModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + stationModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
        }

        // The rating bar is display-only, so touches are swallowed
        if(TextUtils.isEmpty(stationModel.getRatings_average())){
            // Setting zero explicitly clears any rating left on a recycled card.
            holder.mRatingBar.setRating(0);
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        else {
            // The rating is parsed from text, e.g. "3" becomes 3.0f. Non-numeric text throws
            // NumberFormatException and aborts the bind.
            holder.mRatingBar.setRating(Float.parseFloat(stationModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }



        // Loading into the ImageView through Glide replaces any request still pending on a
        // recycled view. Both listener methods return false, so Glide carries on with its default
        // handling of both success and failure.
        Glide.with(context)
                .load(stationModel.getImage())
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

        // Rebinding each time ties the click to the model captured at this bind, even after the
        // holder is reused.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(stationModel);
            }
        });
        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(stationModel);
            }
        });
    }

    /**
     * Never reports more than three rows: 5 items give 3, and 0 items give 0.
     */
    @Override
    public int getItemCount() {
        if(list.size()>3){
            return 3;
        }
        else {
            return list.size();
        }
    }
}
