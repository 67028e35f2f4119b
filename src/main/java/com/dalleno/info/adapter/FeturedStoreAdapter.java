/*
 * Shows up to five featured stores as cards with a title, a distance in km and a remote image,
 * built the same way as in FeturedAdapter. onCreateViewHolder inflates the shared featured row
 * layout and MyViewHolder keeps its views. onBindViewHolder fills them from the list entry at that
 * position. A card tap reports that position to the ItemClickCallBack. The list is kept by
 * reference, so the caller must notify the adapter after changing it.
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
import com.dalleno.info.model.FeturedModel;

import java.util.ArrayList;
import java.util.List;

public class FeturedStoreAdapter extends RecyclerView.Adapter<FeturedStoreAdapter.MyViewHolder>  {

    /**
     * The constructor replaces this empty list with its argument, which is held by reference and
     * not copied.
     */
    private List<FeturedModel> feturedModelList = new ArrayList<>();
    private ItemClickCallBack itemClickCallBack;
    /**
     * Needed for the km string resource and to scope Glide loads.
     */
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtDistance;
        public CardView mCardView;
        public ImageView mImgFamousItems;
        public ProgressBar mProgressbar;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtDistance = view.findViewById(R.id.txtDistance);
            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems =view.findViewById(R.id.imgFamousItems);
            mProgressbar =view.findViewById(R.id.progressbar);

        }
    }

    /**
     * @param context               activity context
     * @param feturedModelList      feature list
     * @param itemClickCallBack     listener
     */
    public FeturedStoreAdapter(Context context, List<FeturedModel> feturedModelList, ItemClickCallBack itemClickCallBack) {
        this.feturedModelList = feturedModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as FeturedAdapter, so the holder expects the same view ids.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fetured_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FeturedModel feturedModel = feturedModelList.get(position);
        holder.txtName.setText(feturedModel.getTitle());
        // Shows the distance to two decimals, so 0.5 becomes "0.50" plus the km label. The
        // decimal separator follows the default locale.
        holder.txtDistance.setText(String.format("%.2f", feturedModel.getDistance())+" "+context.getString(R.string.txt_km));
        // Made visible before every load because a recycled holder may still have it hidden from
        // the row it showed before.
        holder.mProgressbar.setVisibility(View.VISIBLE);
        Glide.with(context).load(feturedModel.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // The spinner is hidden after a failed load too. Returning false lets Glide handle
                // the error.
                holder.mProgressbar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false leaves Glide to set the image into mImgFamousItems.
                holder.mProgressbar.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.mImgFamousItems);

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time, as an index into feturedModelList.
                itemClickCallBack.clickPosition(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // At most five rows are shown. With 12 stores the first 5 show, and with 2 stores both
        // show.
        if (feturedModelList.size() > 5) {
            return 5;
        } else {
            return feturedModelList.size();
        }

    }
}
