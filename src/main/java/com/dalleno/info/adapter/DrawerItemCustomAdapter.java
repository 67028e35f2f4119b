/*
 * Backs a list of drawer entries, each shown as an icon beside a name. The constructor keeps the
 * array and the layout id, and getView builds each row from the array entry at the same index.
 */
package com.dalleno.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleno.info.R;
import com.dalleno.info.model.DataModel;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {
    Context mContext;
    int layoutResourceId;
    DataModel data[] = null;

    /**
     * @param mContext   activity context
     * @param resource   layout resource
     * @param objects    data model pass
     */
    public DrawerItemCustomAdapter(Context mContext, int resource, DataModel[] objects) {
        super(mContext, resource, objects);
        this.layoutResourceId = resource;
        this.mContext = mContext;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mContext must be an Activity, because the inflater is taken from it through a cast; any
        // other Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A new row is inflated on every call and convertView is not reused. Attaching the row is
        // left to the parent.
        View rowView = inflater.inflate(layoutResourceId, parent, false);
        ImageView imageView = rowView.findViewById(R.id.imageViewIcon);
        TextView textView = rowView.findViewById(R.id.textViewName);
        DataModel objectItem = data[position];
        imageView.setImageResource(objectItem.icon);
        textView.setText(objectItem.name);

        return rowView;
    }
}
