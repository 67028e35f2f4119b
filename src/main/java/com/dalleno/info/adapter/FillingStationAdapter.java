/*
 * Lists filling stations as rating cards and lets the user narrow them by a typed prefix of the
 * station title. Rows are read from filteredList. The filter scans stationModelList on a worker
 * thread, then swaps filteredList for its result on the UI thread and rebinds. filterList replaces
 * both lists at once from outside. Each row reports taps to the ListStationClickCallBack: the row
 * body and the direction icon pass the station model, and the rate icon passes the model with its
 * position.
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
import com.dalleno.info.listener.ListStationClickCallBack;
import com.dalleno.info.model.FillingStationModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FillingStationAdapter extends RecyclerView.Adapter<FillingStationAdapter.MyViewHolder> implements Filterable {

    /**
     * The full list the filter matches against; the caller's list is kept by reference.
     */
    private List<FillingStationModel> stationModelList = new ArrayList<>();
    private ListStationClickCallBack itemClickCallBack;
    private Context context;

    /**
     * Holds what the rows show. It is either the same list as stationModelList or a filter result.
     */
    private List<FillingStationModel> filteredList;
    /**
     * One filter serves the adapter for its whole lifetime and is returned by getFilter.
     */
    private CustomFilter mFilter;


    /**
     * Because this is an inner class, it reads stationModelList and writes filteredList of the
     * adapter that created it, besides holding mAdapter.
     */
    public class CustomFilter extends Filter {
        private FillingStationAdapter mAdapter;
        private CustomFilter(FillingStationAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each run, so the worker never changes the list the rows are read from.
            final List<FillingStationModel> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty constraint restores every station. A blank one, such as a single space,
            // takes the else branch and trims to an empty pattern. Every title starts with the
            // empty string, so it also matches all. A null constraint throws NullPointerException
            // here.
            if (constraint.length() == 0) {
                filteredList.addAll(stationModelList);
            } else {
                // Matching is a case-insensitive prefix test on the title. Typing "Ma" gives "ma",
                // which matches "Main Road" but not "Old Main". Lowercasing uses the default
                // locale.
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final FillingStationModel mWords : stationModelList) {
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

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 " + ((List<FillingStationModel>) results.values).size());
            // Shows the matches and rebinds every row from them.
            filteredList = (List<FillingStationModel>) results.values;
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtType, txtAddress, txtdistance,txtRate;
        public CardView mCardView;
        public ImageView mImgFamousItems,imgDirection,imgRate;
        LinearLayout linLay;
        MaterialRatingBar mRatingBar;


        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtType = view.findViewById(R.id.txtType);
            mCardView = view.findViewById(R.id.card_view);
            mImgFamousItems = view.findViewById(R.id.itemImage);
            imgDirection = view.findViewById(R.id.imgDirection);
            linLay = view.findViewById(R.id.linLay);
            txtAddress = view.findViewById(R.id.txtAddress);
            txtdistance = view.findViewById(R.id.txtdistance);
            txtRate=view.findViewById(R.id.txtRate);
            imgRate=view.findViewById(R.id.imgRate);

            mRatingBar=view.findViewById(R.id.rating_bar);



        }
    }

    /**
     * @param context             activity context
     * @param stationModelList    station list
     * @param itemClickCallBack   listener
     */
    public FillingStationAdapter(Context context, List<FillingStationModel> stationModelList, ListStationClickCallBack itemClickCallBack) {
        this.stationModelList = stationModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;

        // Rows are shown from filteredList, which starts as the same list; the filter swaps in a
        // new one and never changes stationModelList.
        filteredList = stationModelList;
        mFilter = new CustomFilter(FillingStationAdapter.this);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filling_station_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes filteredList, not stationModelList, so after a filter it counts only
        // the matching stations.
        final FillingStationModel stationModel = filteredList.get(position);
        holder.txtName.setText(stationModel.getTitle());
        holder.txtType.setText(stationModel.getService());
        holder.txtAddress.setText(stationModel.getAddress());
        // Formats the distance to two decimals, so 7 becomes "7.00" plus the km label.
        holder.txtdistance.setText(String.format("%.2f", stationModel.getDistance()) + " " + context.getString(R.string.txt_km));

        // A null or empty vote count shows the no-rating label. Otherwise a count of 5 shows as
        // "(5 " plus the votes label and ")".
        if (TextUtils.isEmpty(stationModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + stationModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
        }

        // An empty average shows zero stars. Otherwise the text must parse as a float, so "4.0"
        // gives four stars and non-numeric text makes parseFloat throw NumberFormatException.
        if (TextUtils.isEmpty(stationModel.getRatings_average())) {
            holder.mRatingBar.setRating(0f);
            // Both branches install a listener that consumes every touch, so the rating bar is
            // display-only.
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            holder.mRatingBar.setRating(Float.parseFloat(stationModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });


        }


        // The image comes from getNews_image. Both callbacks return false, so Glide handles the
        // result itself.
        Glide.with(context).load(stationModel.getNews_image()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.mImgFamousItems);

        // The row body reports the station model rather than a position, so the callback gets the
        // right station even after filtering has changed the indexes.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickCallBack.clickPosition(stationModel);
            }
        });


        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The direction icon also passes the model, not a position.
                itemClickCallBack.clickDitectionPosition(stationModel);
            }
        });

        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here position is the index in filteredList at bind time. If a filter leaves 2 of
                // 10 stations, tapping the rate icon on the second one gives 1.
                itemClickCallBack.clickRate(stationModel,position);
            }
        });

    }

    @Override
    public int getItemCount() {


        // The count follows the list last set by the constructor, the filter or filterList.
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Returns the same CustomFilter instance on each call.
        return mFilter;
    }

    /**
     * Replaces the bound list with the caller's list, kept by reference, and rebinds all rows. The
     * filter reads this list on its next run.
     */
    public void filterList(List<FillingStationModel> filterdNames) {
        // Both fields point at the caller's list. A later empty-constraint filter therefore
        // restores this list rather than the one given to the constructor.
        this.stationModelList = filterdNames;
        this.filteredList = filterdNames;
        notifyDataSetChanged();
    }

}
