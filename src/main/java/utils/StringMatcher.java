package utils;

/**
 * Matching of list items to the letters of an index bar.
 */
public final class StringMatcher {

    private StringMatcher() {
    }

    /** Whether value starts with keyword, ignoring case; "alice" matches "A". */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
