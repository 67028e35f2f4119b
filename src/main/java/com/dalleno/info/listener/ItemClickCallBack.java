/*
 * Callback that hands a clicked item's integer position to its implementer.
 */
package com.dalleno.info.listener;

public interface ItemClickCallBack {
    public void clickPosition(int position);
}
