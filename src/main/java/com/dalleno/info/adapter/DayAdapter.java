/*
 * Supplies DayModel names to a spinner-style list through BaseAdapter, reading the caller's list
 * by reference. getView inflates custom_spinner_items on each call and sets its text to the day
 * name at that position. getItem and getItemId return no data, so a selection must be mapped back
 * to dayModels by position.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.model.DayModel;

import java.util.List;

public class DayAdapter extends BaseAdapter {

    Activity context;
    List<DayModel> dayModels;
    LayoutInflater inflter;

    public DayAdapter(Activity context, List<DayModel> dayModels) {
        this.context = context;
        this.dayModels = dayModels;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        // dayModels must not be null; its size sets how many entries the spinner offers.
        return dayModels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflter.inflate(R.layout.custom_spinner_items, null);
        TextView txtName = (TextView) view.findViewById(R.id.textView);
        txtName.setText(dayModels.get(position).getName());
        return view;
    }
}
