/*
 * Pages a list of image URLs. instantiateItem inflates pager_image_item, loads the URL with Glide
 * and adds the page to the container. It returns the page itself as the key that isViewFromObject
 * and destroyItem use.
 */
package com.dalleno.info.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalleno.info.R;

import java.util.ArrayList;

/**
 * One page per image URL, for the menu and picture viewer.
 */
public class MyAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images;

    public MyAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.pager_image_item, view, false);
        ImageView img = page.findViewById(R.id.img);
        Glide.with(context).load(images.get(position)).into(img);
        // The page is both the added child and the returned key, which is why isViewFromObject
        // compares by equals and destroyItem can cast the key back to a View.
        view.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
