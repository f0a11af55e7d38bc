/*
 * Builds a setPurchase request body from product id, price, currency and transaction date, with
 * quantity fixed at 1 by the constructor.
 */
package com.pushwoosh.a;

import com.pushwoosh.internal.network.PushRequest;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ad extends PushRequest<Void> {
    private String a;
    private BigDecimal e;
    private String d;
    private Date b;
    private long c;

    public ad(String productIdentifier, BigDecimal price, String currency, Date transactionDate) {
        this.a = productIdentifier;
        this.b = transactionDate;
        this.e = price;
        this.d = currency;
        this.c = 1;
    }

    @Override
    protected void b(JSONObject data) throws JSONException {
        data.put("productIdentifier", a);
        // Milliseconds divided by 1000 and truncated to whole seconds, so 1500 ms gives 1.
        data.put("transactionDate", b.getTime() / 1000);
        data.put("quantity", c);
        data.put("currency", d);
        data.put("price", e);
    }

    @Override
    public String getMethod() {
        return "setPurchase";
    }
}
