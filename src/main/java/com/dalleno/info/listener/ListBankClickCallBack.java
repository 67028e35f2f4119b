/*
 * Callback with three BankModel events; only clickRate also carries the item's position.
 */
package com.dalleno.info.listener;

import com.dalleno.info.model.BankModel;

public interface ListBankClickCallBack {
    public void clickPosition(BankModel data);
    public void clickDitectionPosition(BankModel data);
    public void clickRate(BankModel data, int position);
}
