package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads each incoming SMS and hands the one-time password in it to the listener that an open OTP
 * dialog has bound.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The first run of 4 to 8 digits standing on its own.
     */
    private static final Pattern OTP = Pattern.compile("\\b\\d{4,8}\\b");
    private static SmsListener listener;

    public interface SmsListener {
        void messageReceived(String otp);
    }

    public static void bindListener(SmsListener smsListener) {
        listener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = intent.getExtras() == null ? null : (Object[]) intent.getExtras().get("pdus");
        if (listener == null || pdus == null) {
            return;
        }
        // A long message arrives in parts; the code may straddle two of them.
        StringBuilder text = new StringBuilder();
        for (Object pdu : pdus) {
            text.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
        }
        String otp = findOtp(text.toString());
        if (otp != null) {
            listener.messageReceived(otp);
        }
    }

    static String findOtp(String text) {
        Matcher matcher = OTP.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
