// Stand-in for the payment gateway SDK's PaymentActivity. Billing services are not rebuilt: no
// payment is taken and it answers unpaid. It hands its report back to the activity that called
// EBSPayment.init, as a new intent to that running activity with the report's JSON in the
// "payment_id" extra: PaymentStatus "Failed". Only a test's own call to setAnswerPaidForTests
// makes it answer "Authorized".
package com.obdafen.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentActivity extends Activity {

    private static boolean answerPaid;

    /** For tests only: whether the payments that follow count as paid. */
    public static void setAnswerPaidForTests(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBSPayment payment = EBSPayment.getInstance();
        if (payment.caller != null) {
            try {
                Intent answer = new Intent(this, payment.caller)
                        .putExtra("payment_id", report(payment, PaymentRequest.getInstance(), answerPaid).toString())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(answer);
            } catch (JSONException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        finish();
    }

    private static JSONObject report(EBSPayment payment, PaymentRequest request, boolean paid)
            throws JSONException, NoSuchAlgorithmException {
        String paymentId = paid ? String.valueOf(System.currentTimeMillis()) : "";
        String status = paid ? "Authorized" : "Failed";
        JSONObject report = new JSONObject();
        report.put("PaymentId", paymentId);
        report.put("TransactionId", paymentId);
        report.put("AccountId", String.valueOf(payment.accountId));
        report.put("MerchantRefNo", text(request.referenceNo));
        report.put("Amount", text(request.transactionAmount));
        report.put("DateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        report.put("Description", text(request.transactionDescription));
        report.put("Mode", payment.mode == Config.Mode.ENV_LIVE ? "LIVE" : "TEST");
        report.put("IsFlagged", "NO");
        report.put("PaymentStatus", status);
        report.put("PaymentMode", "");
        report.put("ResponseMessage", paid ? "Transaction Successful" : "Transaction Failed");
        String[] place = {"Name", request.billingName, "Address", request.billingAddress,
                "City", request.billingCity, "State", request.billingState,
                "PostalCode", request.billingPostalCode, "Country", request.billingCountry,
                "Phone", request.billingPhone};
        for (int i = 0; i < place.length; i += 2) {
            report.put("Billing" + place[i], text(place[i + 1]));
            report.put("Delivery" + place[i], text(place[i + 1]));
        }
        report.put("BillingEmail", text(request.billingEmail));

        // Signed with the merchant's secret key, in the algorithm that init was given.
        String signed = payment.secretKey + "|" + payment.accountId + "|" + request.referenceNo
                + "|" + request.transactionAmount + "|" + paymentId + "|" + status;
        byte[] hash = MessageDigest.getInstance(payment.encryption.digest)
                .digest(signed.getBytes(StandardCharsets.UTF_8));
        report.put("SecureHash", String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash)));
        return report;
    }

    /** The app reads every field as a string, so a detail that was never set comes back empty. */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
