/*
 * Callback passing a FeturedModel through clickPosition or clickDitectionPosition.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.FeturedModel;

public interface ListAdsClickCallBack {
    public void clickPosition(FeturedModel data);
    public void clickDitectionPosition(FeturedModel data);
}
