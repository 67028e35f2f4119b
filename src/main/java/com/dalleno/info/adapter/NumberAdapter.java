/*
 * Binds a list of number strings, held by reference, to number_list_row rows. A tapped row sends
 * its bind-time position to ItemClickCallBack. The Activity argument is not stored.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.listener.ItemClickCallBack;

import java.util.List;

/**
 * Control-room numbers of a fire station, one per row. A tap reports the row's position.
 */
public class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.MyViewHolder> {

    /**
     * Kept by reference; the caller owns it and any change to it.
     */
    private List<String> numberList;
    private ItemClickCallBack itemClickCallBack;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNumber;
        public LinearLayout linLay;

        public MyViewHolder(View view) {
            super(view);
            txtNumber = view.findViewById(R.id.txtNumber);
            linLay = view.findViewById(R.id.linLay);
        }
    }

    public NumberAdapter(Activity context, List<String> numberList, ItemClickCallBack itemClickCallBack) {
        this.numberList = numberList;
        this.itemClickCallBack = itemClickCallBack;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.number_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // trim affects only the text shown: an entry of "  12345 " appears as "12345", while the
        // list, and anything read from it by position, keeps the spaces.
        holder.txtNumber.setText(numberList.get(position).trim());
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports an index, not the number, so the receiver must read the entry from the
                // same list to get the number.
                itemClickCallBack.clickPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return numberList.size();
    }
}
