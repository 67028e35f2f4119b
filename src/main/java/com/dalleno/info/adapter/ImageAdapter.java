/*
 * Binds a list of local image paths to thumbnail rows. Each row loads its file through Glide. The
 * image and its delete button share one listener, which sends the row's bind-time position to
 * ClickCallBack.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalleno.info.R;
import com.dalleno.info.listener.ClickCallBack;

import java.io.File;
import java.util.List;

/**
 * Thumbnails of the pictures picked on an add screen. Tapping one reports its position, and the
 * screen then removes it.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    private Activity context;
    /**
     * Held by reference; getItemCount reads its size each time, so the caller's removals show once
     * the caller notifies the adapter.
     */
    private List<String> imageList;
    private ClickCallBack clickCallBack;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemImage, delete_button;

        public MyViewHolder(View view) {
            super(view);
            itemImage = view.findViewById(R.id.itemImage);
            delete_button = view.findViewById(R.id.delete_button);
        }
    }

    public ImageAdapter(Activity context, List<String> imageList, ClickCallBack clickCallBack) {
        this.context = context;
        this.imageList = imageList;
        this.clickCallBack = clickCallBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Entries are local file paths.
        Glide.with(context).load(new File(imageList.get(position))).into(holder.itemImage);
        // One listener serves both views, so a tap on the picture acts exactly like a tap on its
        // delete button.
        View.OnClickListener remove = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value from this bind, not a live lookup, so it stays fixed until
                // the row is rebound.
                clickCallBack.clickPosition(position);
            }
        };
        holder.itemImage.setOnClickListener(remove);
        holder.delete_button.setOnClickListener(remove);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
