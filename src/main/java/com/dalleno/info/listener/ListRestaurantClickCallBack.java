/*
 * Callback with three RestaurantModel events; only clickRate also carries the item's position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.RestaurantModel;

public interface ListRestaurantClickCallBack {
    public void clickPosition(RestaurantModel data);
    public void clickDitectionPosition(RestaurantModel data);
    public void clickRate(RestaurantModel data, int position);
}
