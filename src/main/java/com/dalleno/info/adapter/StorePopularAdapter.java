/*
 * Shows store records as cards in a RecyclerView and narrows them by title prefix on request. The
 * full set lives in storeModelList and the displayed rows in filteredList, which is all
 * onBindViewHolder and getItemCount read. A filter run computes matches from storeModelList off
 * the UI thread, then publishResults installs them as filteredList and refreshes every row.
 * Calling filterList swaps in new data for both lists together, so the next filter run searches
 * that data. Row, direction and rate taps hand the bound record to the callback.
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
import com.dalleno.info.listener.ListStoreClickCallBack;
import com.dalleno.info.model.StoreModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Binds each StoreModel to a filling_station_item_list_row card and forwards row, direction and
 * rate taps to the callback. Rows are read from filteredList, which the filter narrows.
 */
public class StorePopularAdapter extends RecyclerView.Adapter<StorePopularAdapter.MyViewHolder> implements Filterable {
    /**
     * Searched by the filter; replaced by the caller's list in the constructor and in filterList,
     * so this empty initial list is never read.
     */
    private List<StoreModel> storeModelList = new ArrayList<>();
    /**
     * Source of the visible rows; it is the same reference as storeModelList until a filter
     * publishes a separate match list.
     */
    private List<StoreModel> filteredList = new ArrayList<>();
    /**
     * Created once in the constructor; getFilter hands back this same object each time.
     */
    private CustomFilter mFilter;
    private Context context;
    private ListStoreClickCallBack itemClickCallBack;

    /**
     * Keeps the caller's list reference as the data and row source, so later changes to that list
     * appear after the next notify call.
     */
    public StorePopularAdapter(Context context, List<StoreModel> storeModelList, ListStoreClickCallBack itemClickCallBack) {
        this.storeModelList = storeModelList;
        this.filteredList = storeModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
        mFilter = new CustomFilter(this);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // only supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filling_station_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The index refers to filteredList, so while a query is active it counts only matching
        // stores.
        final StoreModel storeModel = filteredList.get(position);
        holder.txtName.setText(storeModel.getTitle());
        holder.txtType.setText(storeModel.getPost_categories());
        holder.txtAddress.setText(storeModel.getAddress());
        // Distance is formatted with two decimals in the default locale and followed by the km
        // string, e.g. 2.005 shows as "2.01" or "2,01".
        holder.txtdistance.setText(String.format("%.2f", storeModel.getDistance()) + " " + context.getString(R.string.txt_km));
        // TextUtils.isEmpty covers null and "", both showing the no-rate text; e.g. "7" shows as
        // "(7 " plus the votes text and ")".
        if (TextUtils.isEmpty(storeModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + storeModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
        }
        // An empty average gives 0 stars; otherwise the text must be a float, e.g. "3" gives 3
        // stars, or parseFloat throws NumberFormatException.
        if (TextUtils.isEmpty(storeModel.getRatings_average())) {
            holder.mRatingBar.setRating(0.0f);
            // The listener returns true so every touch is consumed and the rating stays read-only
            // for the user.
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            holder.mRatingBar.setRating(Float.parseFloat(storeModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        // Returning false from both callbacks leaves error handling and setting the drawable to
        // Glide's default behavior on the holder's image view.
        Glide.with(context).load(storeModel.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.mImgFamousItems);
        // Rebinding replaces the previous listeners of a recycled holder, so each tap refers to
        // the record bound last.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(storeModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(storeModel);
            }
        });
        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound and counts within filteredList.
                itemClickCallBack.clickRate(storeModel, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counting filteredList keeps the row count in step with the list onBindViewHolder
        // indexes.
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Holds the row's views found once at inflation, so each bind only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public CardView mCardView;
        public ImageView mImgFamousItems,imgDirection,imgRate;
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
            mImgFamousItems = (ImageView) view.findViewById(R.id.itemImage);
            mRatingBar = (MaterialRatingBar) view.findViewById(R.id.rating_bar);
            imgDirection = (ImageView) view.findViewById(R.id.imgDirection);
            imgRate = (ImageView) view.findViewById(R.id.imgRate);
            linLay = (LinearLayout) view.findViewById(R.id.linLay);
        }
    }


    /**
     * Replaces the displayed list with the given one and redraws every row; the filter reads it on
     * its next run.
     */
    public void filterList(List<StoreModel> filterdNames) {
        this.storeModelList = filterdNames;
        // With both fields on one list, an empty query afterwards restores this list exactly.
        this.filteredList = filterdNames;
        notifyDataSetChanged();
    }

    /**
     * Filters storeModelList by title prefix into a new list, which then becomes filteredList.
     */
    public class CustomFilter extends Filter {
        private StorePopularAdapter mAdapter;

        /**
         * Only the enclosing adapter constructs it, passing itself so publishResults can refresh
         * it.
         */
        private CustomFilter(StorePopularAdapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each run, so the worker never changes the list the rows are read from.
            final List<StoreModel> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // The empty check runs on the untrimmed query, so "  " trims to "" and, as every title
            // starts with "", keeps all records. A null constraint fails here with
            // NullPointerException.
            if (constraint.length() == 0) {
                filteredList.addAll(storeModelList);
            } else {
                // Query and title are both lowercased in the default locale; e.g. "AL " becomes
                // "al", matching "Al Noor" but not "Salam". Titles must be non-null.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final StoreModel mWords : storeModelList) {
                    if (mWords.getTitle().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(mWords);
                    }
                }
            }

            // Writes the match count to standard output.
            System.out.println("Count Number " + filteredList.size());
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        /**
         * Runs on the UI thread; shows the matches and refreshes every row of the bound adapter.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 " + ((List<StoreModel>) results.values).size());
            // This is the outer field, not the local list from performFiltering; the full list is
            // left as it was for later searches.
            filteredList = (List<StoreModel>) results.values;
            this.mAdapter.notifyDataSetChanged();
        }
    }
}
