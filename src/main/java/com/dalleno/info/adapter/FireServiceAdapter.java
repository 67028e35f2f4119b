/*
 * Binds fire stations to item_list_row rows from a list held by reference. Each bind fills the
 * name, station contact, address, a two-decimal distance, a vote count and a rating bar. It then
 * wires three taps: the row reports the model through clickPosition, the direction icon through
 * clickDitectionPosition, and the rate icon through clickRate with the model and its bind-time
 * position. filterList swaps in another list, and positions then index that list.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.listener.ListFireClickCallBack;
import com.dalleno.info.model.FireServiceModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Fire service list. Row taps, direction taps and rate taps are passed to the callback.
 */
public class FireServiceAdapter extends RecyclerView.Adapter<FireServiceAdapter.MyViewHolder> {

    /**
     * The empty list is replaced by the constructor's argument, so it is only a default.
     */
    private List<FireServiceModel> fireServiceModelList = new ArrayList<>();
    private ListFireClickCallBack itemClickCallBack;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public ImageView imgDirection, imgRate;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;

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

    public FireServiceAdapter(Context context, List<FireServiceModel> fireServiceModelList, ListFireClickCallBack itemClickCallBack) {
        this.fireServiceModelList = fireServiceModelList;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;
    }

    @Override
    public FireServiceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_row, parent, false);
        return new FireServiceAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FireServiceAdapter.MyViewHolder holder, final int position) {
        // position is final so the rate listener can keep it; it stays the value from this bind
        // until the row is bound again.
        final FireServiceModel fireServiceModel = fireServiceModelList.get(position);
        holder.txtName.setText(fireServiceModel.getTitle());
        holder.txtType.setText(fireServiceModel.getStation_contact());
        holder.txtAddress.setText(fireServiceModel.getFire_address());
        // Uses the default locale with two decimals, e.g. 3.456f gives "3.46", followed by a space
        // and the txt_km string.
        holder.txtdistance.setText(String.format("%.2f", fireServiceModel.getDistance()) + " " + context.getString(R.string.txt_km));

        // TextUtils.isEmpty treats both null and "" as no votes, so either shows the txt_no_rate
        // text in brackets; a value such as "12" shows "(12" plus a space, the txt_votes string
        // and ")".
        if (TextUtils.isEmpty(fireServiceModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + fireServiceModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
        }

        // The bar only displays: touches are consumed.
        holder.mRatingBar.setRating(TextUtils.isEmpty(fireServiceModel.getRatings_average()) ? 0 : Float.parseFloat(fireServiceModel.getRatings_average()));
        holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        holder.linLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the model object rather than an index, so the receiver needs no
                // access to this list.
                itemClickCallBack.clickPosition(fireServiceModel);
            }
        });

        holder.imgDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickDitectionPosition(fireServiceModel);
            }
        });

        holder.imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickCallBack.clickRate(fireServiceModel, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // No cap here: every entry of the current list becomes a row.
        return fireServiceModelList.size();
    }

    /**
     * Replaces the shown list by reference and rebinds every row.
     */
    public void filterList(List<FireServiceModel> filterdNames) {
        // A null argument would make the next getItemCount throw, since it calls size on this
        // field.
        this.fireServiceModelList = filterdNames;
        notifyDataSetChanged();
    }
}
