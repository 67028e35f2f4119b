/*
 * Feeds FilterModel names to a spinner-style list through BaseAdapter. getCount follows the list
 * size, and getView builds each row from custom_spinner_items, showing the name at that position.
 * getItem and getItemId carry no data, so callers must look up the selected entry in their own
 * list by position.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.model.FilterModel;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

    Activity context;
    List<FilterModel> filterModels;
    LayoutInflater inflter;

    public CustomAdapter(Activity context, List<FilterModel> filterModels) {
        this.context = context;
        this.filterModels = filterModels;
        inflter = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return filterModels.size();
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
        txtName.setText(filterModels.get(position).getName());
        return view;
    }
}
