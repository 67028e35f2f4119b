/*
 * Lists featured items as rows with a title and a Glide-loaded image, in list order with no cap or
 * filter. The holder looks up its views once per inflated row. onBindViewHolder fills them and
 * sends taps on the info area to the callback with the bound position. The list is held by
 * reference, so changes to it appear only after an outside notify call.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.FeturedModel;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    private Context context;
    private List<FeturedModel> feturedModelList = new ArrayList<>();
    private ItemClickCallBack itemClickCallBack;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public CardView mCardView;
        public ImageView mImgFamousItems;
        public LinearLayout layItemInfo;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems = (ImageView) view.findViewById(R.id.itemImage);
            layItemInfo = (LinearLayout) view.findViewById(R.id.layItemInfo);
        }
    }

    public SearchAdapter(Context context, List<FeturedModel> feturedModelList, ItemClickCallBack itemClickCallBack) {
        this.feturedModelList = feturedModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes feturedModelList directly, and getItemCount returns its full size, so
        // every bound index is in range.
        final FeturedModel feturedModel = feturedModelList.get(position);
        holder.txtName.setText(feturedModel.getTitle());
        // Both callbacks return false, so Glide still puts the image or its failure result into
        // the view, and the listener adds nothing else.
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

        // Only layItemInfo gets a click listener; the card and image get none here.
        holder.layItemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the position captured when this row was bound.
                itemClickCallBack.clickPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feturedModelList.size();
    }
}
