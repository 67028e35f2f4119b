/*
 * Shows restaurants as rows with name, category, address, km distance, vote count, a star bar the
 * user cannot change and a Glide image, and filters them by the start of the title.
 * restaurantModelArrayList is the source a search scans, and filteredList is the list rows and the
 * count come from. Calling getFilter().filter(text) builds matches off the UI thread in
 * performFiltering, and publishResults installs them and redraws. filterList replaces the source
 * and the shown list together. Row, direction and rate taps go to the callback with the restaurant
 * bound to that row.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalleno.info.R;
import com.dalleno.info.listener.ListRestaurantClickCallBack;
import com.dalleno.info.model.RestaurantModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RestaurantPopularAdapter extends RecyclerView.Adapter<RestaurantPopularAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<RestaurantModel> restaurantModelArrayList = new ArrayList<>();
    private ListRestaurantClickCallBack itemClickCallBack;
    /**
     * Created once in the constructor; getFilter always hands back this same instance.
     */
    private CustomFilter mFilter;
    private List<RestaurantModel> filteredList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtAddress, txtType, txtdistance;
        public CardView mCardView;
        public ImageView mImgFamousItems, imgDirection, imgRate;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtRate = (TextView) view.findViewById(R.id.txtRate);
            txtType = (TextView) view.findViewById(R.id.txtType);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtdistance = (TextView) view.findViewById(R.id.txtdistance);
            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems = (ImageView) view.findViewById(R.id.itemImage);
            mRatingBar = view.findViewById(R.id.rating_bar);
            imgDirection = (ImageView) view.findViewById(R.id.imgDirection);
            imgRate = (ImageView) view.findViewById(R.id.imgRate);
            linLay = (LinearLayout) view.findViewById(R.id.linLay);
        }
    }

    public RestaurantPopularAdapter(Context context, List<RestaurantModel> restaurantModelArrayList, ListRestaurantClickCallBack itemClickCallBack) {
        this.restaurantModelArrayList = restaurantModelArrayList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
        // filteredList and restaurantModelArrayList both start as the same list passed in. Rows are
        // shown from filteredList, and the filter never changes either list, it swaps filteredList.
        this.filteredList = restaurantModelArrayList;
        mFilter = new CustomFilter(RestaurantPopularAdapter.this);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filling_station_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position counts within filteredList, so after a search it refers to the matches only.
        final RestaurantModel restaurantModel = filteredList.get(position);
        holder.txtName.setText(restaurantModel.getTitle());
        holder.txtType.setText(restaurantModel.getPost_categories());
        holder.txtAddress.setText(restaurantModel.getAddress());
        float num = restaurantModel.getDistance();
        // Two decimals in the default locale, so 0.5f gives "0.50" ahead of the km text.
        String numberAsString = String.format("%.2f", num);
        holder.txtdistance.setText(numberAsString+" "+context.getString(R.string.txt_km));

        // TextUtils.isEmpty treats null and "" alike, and both show the no-rate text inside spaced
        // brackets. A count such as "7" shows as "(7 ", then the votes text, then ")".
        if (TextUtils.isEmpty(restaurantModel.getRatings_users())) {
            holder.txtRate.setText("( "+context.getString(R.string.txt_no_rate)+" )");
        } else {
            holder.txtRate.setText("("+ restaurantModel.getRatings_users()+" "+context.getString(R.string.txt_votes)+")");
        }

        // With no average the bar shows zero. Otherwise the string becomes a float, so "4.0" fills
        // four stars, and a non-numeric string makes parseFloat throw NumberFormatException.
        if (TextUtils.isEmpty(restaurantModel.getRatings_average())) {
            holder.mRatingBar.setRating(0.0f);
            // This listener consumes every touch, leaving the bar display-only. It is set in both
            // branches, so recycled rows never lose it.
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

        // Returning false from both callbacks leaves Glide to place the image or its failure
        // result into the view.
        Glide.with(context).load(restaurantModel.getImage()).listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.mImgFamousItems);

        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is captured at bind time, so the callback gets the restaurant this row
                // showed then.
                itemClickCallBack.clickPosition(restaurantModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(restaurantModel);
            }
        });

        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position here is the filteredList index captured when the row was bound.
                itemClickCallBack.clickRate(restaurantModel,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Being an inner class, it reads the outer restaurantModelArrayList and assigns the outer
     * filteredList. The mAdapter reference serves only to trigger the redraw.
     */
    public class CustomFilter extends Filter {
        private RestaurantPopularAdapter mAdapter;

        private CustomFilter(RestaurantPopularAdapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each run, so the worker never changes the list the rows are read from.
            final List<RestaurantModel> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // No constraint text means every source item is kept.
            if (constraint.length() == 0) {
                filteredList.addAll(restaurantModelArrayList);
            } else {
                // Only the constraint is trimmed, and both sides are lowercased. "  Bur" turns
                // into "bur" and keeps "Burger Spot" but drops "Big Burger". A constraint of only
                // spaces becomes "", which every title starts with.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final RestaurantModel mWords : restaurantModelArrayList) {
                    if (mWords.getTitle().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(mWords);
                    }
                }
            }
            System.out.println("Count Number " + filteredList.size());
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread with performFiltering's result. The assignment below targets
            // the adapter field, since the list named filteredList in performFiltering is local
            // there.
            System.out.println("Count Number 2 " + ((List<RestaurantModel>) results.values).size());
            // Shows the matches and redraws every row from them.
            filteredList = (List<RestaurantModel>) results.values;
            this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Swaps in a new backing list by reference, shows it and redraws every row. The filter reads
     * this list on its next run.
     */
    public void filterList(List<RestaurantModel> mNewList) {
        // Source and shown list become one list again, so all new items appear until a later
        // filter run.
        restaurantModelArrayList = mNewList;
        filteredList = mNewList;
        notifyDataSetChanged();
    }

}
