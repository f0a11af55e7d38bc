// Stand-in for the payment gateway SDK's PaymentRequest: holds the details of the payment that
// PaymentActivity is asked to take.
package com.obdafen.android.sdk;

public final class PaymentRequest {

    private static PaymentRequest instance;

    String transactionAmount, secureKey, referenceNo, billingEmail, billingPhone, failureId,
            currency, transactionDescription, billingName, billingAddress, billingCity,
            billingPostalCode, billingState, billingCountry;

    int accountId;

    private PaymentRequest() {
    }

    public static synchronized PaymentRequest getInstance() {
        if (instance == null) {
            instance = new PaymentRequest();
        }
        return instance;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public void setBillingEmail(String billingEmail) {
        this.billingEmail = billingEmail;
    }

    public void setBillingPhone(String billingPhone) {
        this.billingPhone = billingPhone;
    }

    public void setFailureid(String failureId) {
        this.failureId = failureId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public void setBillingPostalCode(String billingPostalCode) {
        this.billingPostalCode = billingPostalCode;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public void setBillingCountry(String billingCountry) {
        this.billingCountry = billingCountry;
    }
}
