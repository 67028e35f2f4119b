/*
 * Shows bank listings in a RecyclerView with a title-prefix search. The caller's list is kept both
 * as bankModelArrayList, the source the filter reads, and as filteredList, the list rows are bound
 * from. getFilter hands out one CustomFilter; its worker-thread pass builds a new list of matches,
 * and its UI-thread publish swaps that list into filteredList before rebinding. filterList
 * replaces both lists at once. Taps on a row, the direction icon or the rate icon report the bound
 * BankModel through ListBankClickCallBack, and the rate tap also passes the row position.
 */
package com.dalleno.info.adapter;

import android.content.Context;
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

import com.dalleno.info.R;
import com.dalleno.info.listener.ListBankClickCallBack;
import com.dalleno.info.model.BankModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.MyViewHolder> implements Filterable {

    /**
     * The source list the filter searches. The constructor replaces this initial empty ArrayList
     * with the caller's list.
     */
    private List<BankModel> bankModelArrayList = new ArrayList<>();
    private ListBankClickCallBack itemClickCallBack;
    /**
     * Created once in the constructor, so every getFilter call returns the same instance.
     */
    private CustomFilter mFilter;
    private List<BankModel> filteredList ;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public ImageView imgDirection, imgRate;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;

        /**
         * Child views are looked up once per inflated item_list_row and reused by every bind of
         * that holder.
         */
        public MyViewHolder(View view) {
            super(view);
            txtName =  view.findViewById(R.id.txtName);
            txtRate =  view.findViewById(R.id.txtRate);
            txtType =  view.findViewById(R.id.txtType);
            txtAddress =  view.findViewById(R.id.txtAddress);
            txtdistance =  view.findViewById(R.id.txtdistance);
            imgDirection =  view.findViewById(R.id.imgDirection);
            imgRate =  view.findViewById(R.id.imgRate);
            linLay =  view.findViewById(R.id.linLay);
            mRatingBar =  view.findViewById(R.id.rating_bar);
        }
    }

    public BankAdapter(Context context, List<BankModel> bankModelArrayList, ListBankClickCallBack itemClickCallBack) {
        this.bankModelArrayList = bankModelArrayList;
        this.itemClickCallBack = itemClickCallBack;
        // Rows are shown from filteredList; it starts as the very list passed in, and the filter
        // never changes either list, it only swaps in a new filteredList.
        this.filteredList = bankModelArrayList;
        this.context = context;
        mFilter = new CustomFilter(BankAdapter.this);
    }

    @Override
    public BankAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_row, parent, false);
        return new BankAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BankAdapter.MyViewHolder holder, final int position) {
        // Rows are read from filteredList; the filter and filterList swap that reference to change
        // what is shown.
        final BankModel bankModel = filteredList.get(position);
        holder.txtName.setText(bankModel.getTitle());
        holder.txtType.setText(bankModel.getPost_categories());
        holder.txtAddress.setText(bankModel.getBank_address());

        // Uses the same two-decimal, default-locale format as the other listing rows, e.g. 0.8
        // gives "0.80 " plus the km label.
        holder.txtdistance.setText(String.format("%.2f",bankModel.getDistance()) + " " + context.getString(R.string.txt_km));

        // A null or empty vote count shows the no-rate label; otherwise "5" shows "(5 ", the votes
        // label and ")".
        if (TextUtils.isEmpty(bankModel.getRatings_users())){
            holder.txtRate.setText("( "+context.getString(R.string.txt_no_rate)+" )");
        } else {
            holder.txtRate.setText("("+bankModel.getRatings_users()+" "+context.getString(R.string.txt_votes)+")");
        }

        // Each branch sets both the rating and a touch listener, so a recycled row is reset. The
        // listener returns true so the stars cannot be changed by touch. A non-empty average must
        // parse as a float.
        if (TextUtils.isEmpty(bankModel.getRatings_average())){
            holder.mRatingBar.setRating(0);
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            holder.mRatingBar.setRating(Float.parseFloat(bankModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }

        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(bankModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(bankModel);
            }
        });

        // position is the index in filteredList at bind time, so after a search it can differ from
        // the item's index in the full list.
        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickRate(bankModel, position);
            }
        });

    }

    /**
     * Counts the shown rows, not the source list, e.g. three matches out of twenty banks gives 3.
     */
    @Override
    public int getItemCount() {
        return filteredList.size();
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /*Start Custome Filter*/
    public class CustomFilter extends Filter {
        /**
         * The adapter notified after results are published; it is the outer instance passed in by
         * the constructor.
         */
        private BankAdapter mAdapter;
        private CustomFilter(BankAdapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A new list each run, so the worker never changes the list the rows are read from.
            final List<BankModel> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty constraint copies every item. Otherwise the constraint is lowercased and
            // trimmed, and an item is kept when its title, lowercased but not trimmed, starts with
            // it. For example, "ab " becomes "ab", which matches "Abc Bank" but not "Bank Ab".
            // Every title must be non-null.
            if (constraint.length() == 0) {
                filteredList.addAll(bankModelArrayList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final BankModel mWords : bankModelArrayList) {
                    if (mWords.getTitle().toLowerCase().startsWith(filterPattern)) {
                        filteredList.add(mWords);

                    }
                }
            }
            System.out.println("Count Number " + filteredList.size());
            // count mirrors the list size, but publishResults reads only values.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        /**
         * Receives the results of performFiltering. It assigns the outer filteredList field, not
         * the local of the same name in performFiltering, and then rebinds every row.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            System.out.println("Count Number 2 " + ((List<BankModel>)results.values).size());
            filteredList = (List<BankModel>) results.values;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shown list by reference and rebinds every row; the filter reads this list on its
     * next run.
     */
    public void filterList(List<BankModel> filterdNames) {
        this.bankModelArrayList = filterdNames;
        this.filteredList = filterdNames;
        notifyDataSetChanged();
    }
}
