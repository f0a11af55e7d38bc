/*
 * Feeds SmsReceiver hand-built SMS_RECEIVED intents and checks which codes reach the listener
 * registered through bindListener.
 */
package receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** A GSM SMS-DELIVER from 9876543210 whose text is in UCS-2. */
    private static byte[] pdu(String text) {
        // The text is encoded as UTF-16 big-endian, so each of these characters takes two bytes.
        // The last header byte is that byte count, which caps a part at 127 such characters (254
        // bytes). For example, "Your visitor has arrived." has 25 characters and gives 50 body
        // bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0x00, 0x08,
                0x42, 0x50, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private void receive(String... parts) {
        // Each part becomes its own PDU in the "pdus" extra of a single intent, which is handed
        // straight to onReceive.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(parts[i]);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", pdus);
        new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
    }

    @After
    public void unbind() {
        // The listener is set through a static method, so it is cleared after each test.
        SmsReceiver.bindListener(null);
    }

    @Test
    public void handsTheListenerTheCodeOfAMessageInParts() {
        final List<String> otps = new ArrayList<>();
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String otp) {
                otps.add(otp);
            }
        });
        // The six digits span both parts, so "482913" appears only when the two parts are read as
        // one text. The ten-digit number in the same text is not taken. The second message, which
        // has no code, adds nothing.
        receive("Hello from 9876543210, 4829", "13 is your OTP to register.");
        receive("Your visitor has arrived.");
        assertEquals("[482913]", otps.toString());
    }
}
