package utils;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validation {
    /**
     * Accepts a 10-digit number, optionally led by 0 or by 91, so 10, 11 or 12 digits in all.
     */
    public static final String PHONE_REGEX="^((91)|0?)[0123456789]\\d{9}$";
    /**
     * Pattern.matches requires the whole input to match, so these rules need no anchors. This one
     * allows 2 to 30 letters or spaces.
     */
    private static final String ALPHA_REGEX = "[a-zA-Z ]{2,30}";
    private static final String NUMBER_REGEX = "^[0-9]*$";
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Two letters, a space or hyphen, 1–2 digits, up to two optional space-led letter groups, then
     * a space and 4 digits.
     */
    private static final String VEHICLE_REG_NUMBER_REGEX = "^[A-Za-z]{2}[ -][0-9]{1,2}(?: [A-Za-z])?(?: [A-Za-z]*)? [0-9]{4}$";
    private static final String VEHICLE_REG_NAME_REGEX = "[a-zA-Z0-9 ]+";


    private static final String PHONE_MSG = "Invalid Number";
    private static final String ALPHA_MSG = "Invalid Name";
    private static final String EMAIL_MSG = "Invalid Email";

    private static final String REG_MSG = "Please enter valid vehicle no.";
    private static final String REG_NAME_MSG = "Please enter valid registration name.";
    private static final String REQUIRED_MSG = "Required";
    private static final String REQUIRED_MSG_FEEDBACK= "Please write your feedback";

    // call this method when you need to check email validation
    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
    }

    // call this method when you need to check email validation
    public static boolean isEmailAddress(String editText) {
        return isValid(editText, EMAIL_REGEX);
    }

    // call this method when you need to check phone number validation
    public static boolean isPhoneNumber(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
    }

    // call this method when you need to check phone number validation
    public static boolean isPhoneNumber(String phone) {
       // Every '+' is removed, not just a leading one, so "+91" followed by ten digits passes.
       // phone must not be null.
       return isValid(phone.replaceAll("\\+",""), PHONE_REGEX);
    }

    // call this method when you need to check vehicle number validation
    public static boolean isValidVehicleNumber(EditText editText, boolean required) {
        return isValid(editText, VEHICLE_REG_NUMBER_REGEX, REG_MSG, required);
    }

    // call this method when you need to check registration name validation
    public static boolean isValidRegistrationName(EditText editText, boolean required) {
        return isValid(editText, VEHICLE_REG_NAME_REGEX, REG_NAME_MSG, required);
    }

    // return true if the input field is valid, based on the parameter passed
    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {

        // Input is trimmed before matching, so leading or trailing spaces never fail a rule. A
        // blank optional field returns true with no error set.
        String text = editText.getText().toString().trim();
        // clearing the error, if it was previously set by some other values
        editText.setError(null);

        // text required and editText is blank, so return false
        if ( required && !hasText(editText) ) return false;

        // pattern doesn't match so returning false
        if (required && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        };

        if (!required && text.length()>0 && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        };


        return true;
    }

    // return true if the value is empty or matches the pattern
    private static boolean isValid(String value, String regex) {
        // An empty value counts as valid, so isEmailAddress("") returns true.
        return   (value.length()>0 && !Pattern.matches(regex, value) ?false:true);
    }

    // check the input field has any text or not
    // return true if it contains text otherwise false
    public static boolean hasText(EditText editText) {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }

        return true;
    }
    /**
     * Same check as hasText, but sets the feedback message instead of "Required".
     */
    public static boolean hasTextFeedback(EditText editText) {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG_FEEDBACK);
            return false;
        }

        return true;
    }

    public static boolean isOnlyAlphabet(EditText editText, boolean required) {
        return isValid(editText, ALPHA_REGEX, ALPHA_MSG, required);
    }

    public static boolean isOnlyNumber(EditText editText, boolean required) {
        // Reuses the phone message. NUMBER_REGEX also matches empty text, but hasText already
        // rejects a required blank field.
        return isValid(editText, NUMBER_REGEX, PHONE_MSG, required);
    }
}
