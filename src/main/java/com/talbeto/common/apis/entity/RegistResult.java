/*
 * The backend's login answer: the app's user id, its token and the registration gift.
 */
package com.talbeto.common.apis.entity;

/**
 * LoginApi reads the answer's result into this type, so ResponseResult.getData holds an instance
 * of it.
 */
public class RegistResult {
    private String id;
    private String atoken;
    /**
     * Left null when the answer has no "gift" field.
     */
    private Gift gift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtoken() {
        return atoken;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    /**
     * Nested object of the answer's "gift" field. money stays null when the field is absent.
     */
    public static class Gift {
        private Integer money;

        public Integer getMoney() {
            return money;
        }

        public void setMoney(Integer money) {
            this.money = money;
        }
    }
}
