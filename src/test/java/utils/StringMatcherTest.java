/*
 * Checks that StringMatcher.match is a case-insensitive prefix test of the second argument against
 * the first, false when the prefix is longer than the text or the text is null.
 */
package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringMatcherTest {

    @Test
    public void matchesAPrefixIgnoringCase() {
        assertTrue(StringMatcher.match("alice", "A"));
        assertTrue(StringMatcher.match("Bob", "bo"));
        assertFalse(StringMatcher.match("Bob", "A"));
        assertFalse(StringMatcher.match("B", "Bob"));
        assertFalse(StringMatcher.match(null, "A"));
    }
}
