/*
 * Stand-in for the Tapjoy SDK's TJGetCurrencyBalanceListener: the answer to
 * Tapjoy.getCurrencyBalance.
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);
}
