/*
 * Callback with three StoreModel events; only clickRate also carries the item's position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.StoreModel;

public interface ListStoreClickCallBack {
    public void clickPosition(StoreModel data);
    public void clickDitectionPosition(StoreModel data);
    public void clickRate(StoreModel data, int position);

}
