/*
 * Shows at most five stores as cards in a RecyclerView, each with a title, a distance in km and a
 * Glide-loaded image with a spinner over it. onCreateViewHolder inflates a row, and the holder
 * looks up its views once for that row. onBindViewHolder then fills them from the list item at the
 * given position and wires a card tap to the callback with that position. The list is held by
 * reference, so changes to it show only after a notify call from outside.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.R;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.StoreModel;

import java.util.ArrayList;
import java.util.List;

public class PopularStoreAdapter extends RecyclerView.Adapter<PopularStoreAdapter.MyViewHolder> {

    private Context context;
    private List<StoreModel> storeModelArrayList = new ArrayList<>();
    private ItemClickCallBack itemClickCallBack;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDistance;
        public CardView mCardView;
        public ImageView mImgFamousItems;
        public ProgressBar mProgressbar;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtDistance = (TextView) view.findViewById(R.id.txtDistance);
            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems = (ImageView) view.findViewById(R.id.imgFamousItems);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progressbar);
        }
    }

    public PopularStoreAdapter(Context context, List<StoreModel> storeModelArrayList, ItemClickCallBack itemClickCallBack) {
        this.storeModelArrayList = storeModelArrayList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fetured_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final StoreModel storeModel = storeModelArrayList.get(position);
        holder.txtName.setText(storeModel.getTitle());
        float num = storeModel.getDistance();
        // "%.2f" rounds to two decimals in the default locale, so 2.456f gives "2.46", and the km
        // text is added after a space.
        String numberAsString = String.format("%.2f", num);
        holder.txtDistance.setText(numberAsString+" "+context.getString(R.string.txt_km));
        // Shown again on every bind because rows are recycled and an earlier bind may have hidden
        // it. Both callbacks hide it.
        holder.mProgressbar.setVisibility(View.VISIBLE);
        // Each bind starts a new load into the same ImageView. Both callbacks return false, so
        // Glide still puts the image or its failure result on the view itself, and the listener
        // only hides the spinner.
        Glide.with(context).load(storeModel.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.mProgressbar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.mProgressbar.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.mImgFamousItems);


        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at this bind, not looked up again when the tap
                // happens.
                itemClickCallBack.clickPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the row count, so 8 stores give 5 rows and 3 stores give 3. Items past the fifth
        // are never bound.
        if (storeModelArrayList.size() > 5) {
            return 5;
        } else {
            return storeModelArrayList.size();
        }
    }
}
