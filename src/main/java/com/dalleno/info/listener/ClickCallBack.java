/*
 * Callback that hands a clicked item's integer position to its implementer.
 */
package com.dalleno.info.listener;

public interface ClickCallBack {
    public void clickPosition(int position);
}
