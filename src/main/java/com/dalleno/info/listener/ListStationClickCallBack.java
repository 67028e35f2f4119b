/*
 * Callback with three FillingStationModel events; only clickRate also carries the item's list
 * position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.FillingStationModel;

public interface ListStationClickCallBack {
    public void clickPosition(FillingStationModel data);
    public void clickDitectionPosition(FillingStationModel data);
    public void clickRate(FillingStationModel data, int position);
}
