// Stand-in for the payment gateway SDK's EBSPayment: keeps the merchant settings and opens
// PaymentActivity for the PaymentRequest; the answer goes back to the activity that called init.
package com.obdafen.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class EBSPayment {

    private static EBSPayment instance;

    Class<?> caller;
    int accountId;
    String secretKey;
    Config.Mode mode;
    Config.Encryption encryption;

    private EBSPayment() {
    }

    public static synchronized EBSPayment getInstance() {
        if (instance == null) {
            instance = new EBSPayment();
        }
        return instance;
    }

    public void init(Context context, int accountId, String secretKey, Config.Mode mode,
                     Config.Encryption encryption, String hostName) {
        this.caller = context.getClass();
        this.accountId = accountId;
        this.secretKey = secretKey;
        this.mode = mode;
        this.encryption = encryption;
        Intent intent = new Intent(context, PaymentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
