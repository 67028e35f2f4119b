/*
 * Callback with three FireServiceModel events; only clickRate also carries the item's position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.FireServiceModel;

public interface ListFireClickCallBack {
    public void clickPosition(FireServiceModel data);
    public void clickDitectionPosition(FireServiceModel data);
    public void clickRate(FireServiceModel data, int position);

}
