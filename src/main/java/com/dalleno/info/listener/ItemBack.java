/*
 * Callback with two events: a position click, and clickRate carrying a FeturedModel with its
 * position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.FeturedModel;

public interface ItemBack {
    void clickPosition(int position);
    void clickRate(FeturedModel postModel, int position);
}
