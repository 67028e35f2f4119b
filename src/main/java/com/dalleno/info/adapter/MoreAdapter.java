package com.dalleno.info.adapter;

import android.app.Activity;

import com.dalleno.info.listener.ItemClickCallBack;
import com.dalleno.info.model.CategoryModel;

import java.util.List;

/**
 * The vertical category list of the drawer and the More screen: the same rows and taps as the
 * category tiles.
 */
public class MoreAdapter extends CategoriesAdapter {

    public MoreAdapter(Activity context, List<CategoryModel> categoryModelList, ItemClickCallBack itemClickCallBack) {
        super(context, categoryModelList, itemClickCallBack);
    }
}
