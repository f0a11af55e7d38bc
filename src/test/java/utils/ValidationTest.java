/*
 * Exercises the Validation helpers in two forms: plain string checks, and EditText checks that
 * also set the field's error text on failure. The boolean passed with a field marks it as
 * required. A blank required field fails with "Required", while a blank optional one passes with
 * no error set.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /**
     * A real widget under Robolectric, so getError can be read back after a check.
     */
    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void phoneNumbers() {
        assertTrue(Validation.isPhoneNumber("9876543210"));
        // Ten digits pass on their own, with a +91 prefix or with a leading zero. Nine digits, or
        // a letter among the digits, fail.
        assertTrue(Validation.isPhoneNumber("+919876543210"));
        assertTrue(Validation.isPhoneNumber("09876543210"));
        assertFalse(Validation.isPhoneNumber("987654321"));
        assertFalse(Validation.isPhoneNumber("98765x3210"));
        EditText bad = field("12345");
        // With required set, five digits fail the format check and leave "Invalid Number" on the
        // widget.
        assertFalse(Validation.isPhoneNumber(bad, true));
        assertEquals("Invalid Number", bad.getError().toString());
    }

    @Test
    public void emailAddresses() {
        assertTrue(Validation.isEmailAddress("resident@society.example"));
        assertFalse(Validation.isEmailAddress("resident@society"));
        assertFalse(Validation.isEmailAddress("resident.society.example"));
        EditText bad = field("someone@");
        assertFalse(Validation.isEmailAddress(bad, true));
        assertEquals("Invalid Email", bad.getError().toString());
    }

    @Test
    public void requiredAndOptionalFields() {
        // Whitespace alone counts as blank, so the required check reports "Required" instead of an
        // e-mail format error.
        EditText blank = field("   ");
        assertFalse(Validation.isEmailAddress(blank, true));
        assertEquals("Required", blank.getError().toString());

        EditText optional = field("");
        assertTrue(Validation.isEmailAddress(optional, false));
        assertNull(optional.getError());

        // hasTextFeedback takes no required flag: empty text always fails, with its own message.
        EditText feedback = field("");
        assertFalse(Validation.hasTextFeedback(feedback));
        assertEquals("Please write your feedback", feedback.getError().toString());
    }

    @Test
    public void vehicleNumberAndRegistrationName() {
        assertTrue(Validation.isValidVehicleNumber(field("DL 01 AB 1234"), true));
        // Spaces or a hyphen between the parts are accepted, while the same kind of plate written
        // with no separators is rejected.
        assertTrue(Validation.isValidVehicleNumber(field("MH-12 1234"), true));
        EditText bad = field("DL01AB1234");
        assertFalse(Validation.isValidVehicleNumber(bad, true));
        assertEquals("Please enter valid vehicle no.", bad.getError().toString());
        assertTrue(Validation.isValidRegistrationName(field("Asha Rao"), true));
        assertFalse(Validation.isValidRegistrationName(field("Asha_Rao!"), true));
    }

    @Test
    public void namesAndNumbers() {
        assertTrue(Validation.isOnlyAlphabet(field("Asha Rao"), true));
        // A single letter fails, so some minimum length above one is expected besides the
        // letters-only rule.
        assertFalse(Validation.isOnlyAlphabet(field("A"), true));
        assertTrue(Validation.isOnlyNumber(field("42"), true));
        assertFalse(Validation.isOnlyNumber(field("4a"), true));
    }
}
