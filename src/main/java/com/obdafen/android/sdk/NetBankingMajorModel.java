/*
 * Plain holder for one net-banking payment option: card brand, code, emi, logo URL, payment method
 * and payment mode, all stored as strings and exposed through getters and setters.
 */
package com.obdafen.android.sdk;

final class NetBankingMajorModel {

    private String cardBrand;

    private String code;

    private String emi;

    private String logoURL;

    private String paymentMethod;

    private String paymentMode;

    /**
     * Every field stays null until its setter is called.
     */
    public NetBankingMajorModel() {
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCode() {
        return code;
    }

    public String getEmi() {
        return emi;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmi(String emi) {
        this.emi = emi;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
