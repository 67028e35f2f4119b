/*
 * Lists bank names as single-choice rows, drawing a filled radio icon for an entry whose isSelect
 * is 1 and an empty one otherwise. A row tap passes only the row index to ClickCallBack. The
 * adapter never changes isSelect itself, so a new selection shows only after the caller updates
 * the models and notifies the adapter.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.listener.ClickCallBack;
import com.dalleno.info.model.FilterModel;

import java.util.ArrayList;
import java.util.List;

public class BankNameAdapter extends RecyclerView.Adapter<BankNameAdapter.MyViewHolder> {

    private List<FilterModel> bankModelArrayList = new ArrayList<>();
    private ClickCallBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtType;
        public ImageView imgSelect;
        LinearLayout linLay;

        public MyViewHolder(View view) {
            super(view);
            txtType =  view.findViewById(R.id.txtType);
            imgSelect =  view.findViewById(R.id.imgSelect);
            linLay =  view.findViewById(R.id.linLay);
        }
    }

    public BankNameAdapter(Context context, List<FilterModel> bankModelArrayList, ClickCallBack itemClickCallBack) {
        this.bankModelArrayList = bankModelArrayList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public BankNameAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bank_name_list_row, parent, false);
        return new BankNameAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BankNameAdapter.MyViewHolder holder, final int position) {
        FilterModel bankModel = bankModelArrayList.get(position);
        holder.txtType.setText(bankModel.getName());

        // Any value other than 1, such as 0 or 2, shows the empty radio. Setting the icon in both
        // branches resets recycled rows.
        if (bankModel.getIsSelect() == 1){
            holder.imgSelect.setImageResource(R.drawable.ic_radio_fill);
        } else {
            holder.imgSelect.setImageResource(R.drawable.ic_radio);
        }

        // position is captured at bind time and is an index into the list passed to the
        // constructor.
        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickPosition(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return bankModelArrayList.size();
    }
}
