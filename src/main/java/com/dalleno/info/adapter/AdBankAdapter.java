/*
 * Feeds a RecyclerView with at most the first three FeturedModel entries of a caller-supplied
 * list, each shown as an ads_list_row. onCreateViewHolder inflates a row and MyViewHolder looks up
 * its child views once; onBindViewHolder then fills in the title, category, address, a two-decimal
 * distance, a vote count and a read-only rating. It also wires two click targets. A tap on the row
 * and a tap on the direction icon both pass the bound model to the ListAdsClickCallBack given at
 * construction. The list is stored as passed, not copied.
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
import com.dalleno.info.listener.ListAdsClickCallBack;
import com.dalleno.info.model.FeturedModel;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class AdBankAdapter extends RecyclerView.Adapter<AdBankAdapter.MyViewHolder> {
    /**
     * The constructor overwrites this initial list with its argument, which must not be null
     * because getItemCount reads its size.
     */
    private List<FeturedModel> list = new ArrayList<>();
    private ListAdsClickCallBack itemClickCallBack;
    /**
     * Used only to resolve string resources while binding.
     */
    private Context context;

    /**
     * Caches the findViewById lookups, so a recycled row is rebound without searching its view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtRate, txtType, txtAddress, txtdistance;
        public ImageView imgDirection;
        MaterialRatingBar mRatingBar;
        LinearLayout linLay;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtRate = (TextView) view.findViewById(R.id.txtRate);
            txtType = (TextView) view.findViewById(R.id.txtType);
            txtAddress = (TextView) view.findViewById(R.id.txtAddress);
            txtdistance = (TextView) view.findViewById(R.id.txtdistance);
            mRatingBar = (MaterialRatingBar) view.findViewById(R.id.rating_bar);
            imgDirection = (ImageView) view.findViewById(R.id.imgDirection);
            linLay = (LinearLayout) view.findViewById(R.id.linLay);

        }
    }

    public AdBankAdapter(Context context, List<FeturedModel> list, ListAdsClickCallBack itemClickCallBack) {
        this.list = list;
        this.itemClickCallBack = itemClickCallBack;
        this.context = context;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so position is 0 to 2 here.
        final FeturedModel bankModel = list.get(position);
        holder.txtName.setText(bankModel.getTitle());
        holder.txtType.setText(bankModel.getPost_categories());
        holder.txtAddress.setText(bankModel.getAddress());
        // For example a distance of 1.5 becomes "1.50" followed by the txt_km string. The default
        // locale decides the decimal separator.
        String distance = String.format("%.2f", bankModel.getDistance()) + " " + context.getString(R.string.txt_km);
        holder.txtdistance.setText(distance);

        // TextUtils.isEmpty treats null and "" alike. Either one shows the txt_no_rate string in
        // spaced brackets; a count such as "12" shows "(12 " plus the txt_votes string plus ")".
        if (TextUtils.isEmpty(bankModel.getRatings_users())) {
            holder.txtRate.setText("( " + context.getString(R.string.txt_no_rate) + " )");
        } else {
            holder.txtRate.setText("(" + bankModel.getRatings_users() + " " + context.getString(R.string.txt_votes) + ")");
       }
        // The rating bar is display-only, so touches are swallowed
        if (TextUtils.isEmpty(bankModel.getRatings_average())) {
            // With no average the bar is reset to zero, so a recycled row keeps no stars from its
            // previous item.
            holder.mRatingBar.setRating(0);
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // The average arrives as text, so a value such as "4.5" is parsed to 4.5f. Text that
            // is not a number makes parseFloat throw NumberFormatException during binding.
            holder.mRatingBar.setRating(Float.parseFloat(bankModel.getRatings_average()));
            holder.mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }
        // Listeners are replaced on every bind, so a reused holder reports the model it now shows
        // and not one from an earlier position.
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
    }

    /**
     * Caps the row count at three. Ten items give 3 rows, two items give 2, and an empty list
     * gives 0.
     */
    @Override
    public int getItemCount() {
        if (list.size() > 3) {
            return 3;
        } else {
            return list.size();
        }
    }
}
