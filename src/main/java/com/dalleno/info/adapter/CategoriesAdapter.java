/*
 * Renders category tiles in a RecyclerView. Each row shows the category name and an image loaded
 * through Glide, and a tap on the tile reports the row index to ItemClickCallBack. The list is
 * held by reference from the constructor and never changed here, so its size is the item count.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalleno.info.R;
import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.CategoryModel;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    private List<CategoryModel> categoryModelList;
    private ItemClickCallBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCatName;
        public ImageView imgCat;
        public LinearLayout layCat;

        public MyViewHolder(View view) {
            super(view);
            txtCatName =  view.findViewById(R.id.txtCatName);
            imgCat =  view.findViewById(R.id.imgCat);
            layCat =  view.findViewById(R.id.layCat);
        }
    }

    /**
     * Takes an Activity but stores it as a Context, which is the context Glide loads every tile
     * image with.
     */
    public CategoriesAdapter(Activity context, List<CategoryModel> categoryModelList, ItemClickCallBack itemClickCallBack) {
        this.context = context;
        this.itemClickCallBack = itemClickCallBack;
        this.categoryModelList = categoryModelList;
    }

    @Override
    public CategoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoriesAdapter.MyViewHolder holder, final int position) {
        CategoryModel mCategoryModel = categoryModelList.get(position);
        holder.txtCatName.setText(mCategoryModel.getCat_name());

        // Cat_img goes to Glide as a drawable resource id. thumbnail(0.2f) shows a one-fifth-size
        // version while the full image loads.
        Glide.with(context) .load(mCategoryModel.getCat_img())
                .thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imgCat);

        // The listener captures the bind-time position, so the callback receives an index into
        // categoryModelList rather than the model.
        holder.layCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryModelList.size();
    }

}
