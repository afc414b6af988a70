/*
 * Stand-in for the Xiaomi game-center SDK delivery report; not the vendor's code. Its setters take
 * the cp order id, the delivery flag and a message, and keep nothing (the billing stand-in reads
 * no report).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiReportOrder {
    public void setCpOrderId(String cpOrderId) {
    }

    public void setDelivery(boolean delivery) {
    }

    public void setErrMsg(String errMsg) {
    }
}
