/*
 * Backend request /pay/order.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.OrderQueryResult;

/**
 * The order id goes in the param "order", and the result is read as an OrderQueryResult.
 */
public class OrderQueryApi extends BaseApi {
    public OrderQueryApi(String order) {
        super("/pay/order", OrderQueryResult.class);
        params.put("order", order);
    }
}
