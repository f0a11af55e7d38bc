package checkpoint;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a typed change only if the field's text with the new input appended parses as an int
 * within min and max.
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;


    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    private boolean isInRange(int a, int b, int c) {
        // True when c is between a and b inclusive, whichever bound is larger, e.g. 10 lies in
        // both (5, 20) and (20, 5).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Joins old text and new input without regard to dstart, so with min 10 a first digit
            // "1" is refused because 1 is below range.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returning "" rejects the input; non-numbers and ints out of range are refused.
        return "";
    }
}
