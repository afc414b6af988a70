/*
 * Stand-in for the Xiaomi game-center SDK purchase request; not the vendor's code. Its setters take
 * the cp order id, user info, amount, product code and count, and keep nothing (the billing
 * stand-in answers unpaid whatever is bought).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    public void setCpOrderId(String cpOrderId) {
    }

    public void setCpUserInfo(String cpUserInfo) {
    }

    public void setAmount(int amount) {
    }

    public void setProductCode(String productCode) {
    }

    public void setCount(int count) {
    }
}
