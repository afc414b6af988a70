/*
 * The backend's state of an order: status 11 once it is paid.
 */
package com.talbeto.common.apis.entity;

public class OrderQueryResult {
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
