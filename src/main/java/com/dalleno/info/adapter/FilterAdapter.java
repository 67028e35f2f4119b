/*
 * Shows a list of filter categories by name and reports which one was tapped. onCreateViewHolder
 * inflates the category row and MyViewHolder keeps its views. onBindViewHolder sets the name and a
 * tap handler on the row layout that sends the position to the ItemClickCallBack.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.FilterModel;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private List<FilterModel> filterModels;
    private ItemClickCallBack itemClickCallBack;
    /**
     * Held as a Context, although the constructor only accepts an Activity.
     */
    private Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCatName;
        public ImageView imgCat;
        public LinearLayout layCat;

        public MyViewHolder(View view) {
            super(view);
            txtCatName = view.findViewById(R.id.txtCatName);
            imgCat = view.findViewById(R.id.imgCat);
            layCat = view.findViewById(R.id.layCat);
        }
    }

    /**
     * @param context            activity context
     * @param filterModels       category list
     * @param itemClickCallBack  listener
     */
    public FilterAdapter(Activity context, List<FilterModel> filterModels, ItemClickCallBack itemClickCallBack) {
        this.context = context;
        this.itemClickCallBack = itemClickCallBack;
        this.filterModels = filterModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FilterModel filterModel = filterModels.get(position);
        holder.txtCatName.setText(filterModel.getName());

        holder.layCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position fixed at bind time, an index into filterModels. A tap
                // anywhere in layCat triggers it.
                itemClickCallBack.clickPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return filterModels.size();
    }
}
