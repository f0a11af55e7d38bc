package checkpoint;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a typed change only if the field's text with the new input put in place parses as an int
 * within min and max, or as the start of such an int.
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

    private boolean canGrowIntoRange(long value, boolean negative) {
        long lo = Math.min(min, max), hi = Math.max(min, max);
        if (negative) {
            long t = -lo;
            lo = -hi;
            hi = t;
            value = -value;
        }
        long from = value, to = value;
        while (to < hi) {
            from = from * 10;
            to = to * 10 + 9;
            if (from <= hi && to >= lo)
                return true;
        }
        return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Deleting text is always allowed.
            if (start == end)
                return null;
            // Puts the new input between dstart and dend, so with min 10 a first digit "1" is
            // kept because more digits can still bring it into range.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input) || canGrowIntoRange(input, result.startsWith("-")))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returning "" rejects the input; non-numbers and ints that cannot reach the range are refused.
        return "";
    }
}
