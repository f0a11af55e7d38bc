/*
 * Checks the phrases TimeAgo builds for the gap between a timestamp and the current clock, from
 * seconds up to years. It covers both the "ago" form and the bare-unit form.
 */
package utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeAgoTest {
    /**
     * Millisecond units: MINUTE is 60,000, HOUR 3,600,000 and DAY 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final TimeAgo timeAgo = new TimeAgo(RuntimeEnvironment.getApplication());

    /**
     * The gap is measured from the clock just before timeAgo runs, so the elapsed time it sees can
     * only be equal to the gap or a few milliseconds more.
     */
    private String ago(long gap) {
        return timeAgo.timeAgo(System.currentTimeMillis() - gap);
    }

    @Test
    public void bandsOfTheRelativePhrase() {
        assertEquals("a few seconds ago", ago(10 * 1000L));
        assertEquals("a minute ago", ago(60 * 1000L));
        assertEquals("5 minutes ago", ago(5 * MINUTE));
        assertEquals("an hour ago", ago(60 * MINUTE));
        assertEquals("3 hours ago", ago(3 * HOUR));
        // Gaps between one and two units are expected to read as the singular phrase, so 30 hours
        // is "a day", 8 days "a week" and 35 days "a month".
        assertEquals("a day ago", ago(30 * HOUR));
        assertEquals("4 days ago", ago(4 * DAY));
        assertEquals("a week ago", ago(8 * DAY));
        assertEquals("3 weeks ago", ago(21 * DAY));
        assertEquals("a month ago", ago(35 * DAY));
        assertEquals("6 months ago", ago(180 * DAY));
        assertEquals("a year ago", ago(400 * DAY));
        assertEquals("3 years ago", ago(3 * 365 * DAY));
    }

    @Test
    public void futureTimesReadLikePastOnes() {
        // A future time is expected to give the same phrase as a past one. The extra second keeps
        // the shrinking gap from dropping below five minutes while the call runs.
        assertEquals("5 minutes ago", timeAgo.timeAgo(System.currentTimeMillis() + 5 * MINUTE + 1000));
    }

    @Test
    public void noSuffixFormUsesSingleUnitWords() {
        long now = System.currentTimeMillis();
        // This form drops "ago" and writes a single unit with the digit 1, so eight days gives "1
        // week" where the other form gives "a week".
        assertEquals("1 hour", timeAgo.timeAgoNoPrefix(now - 60 * MINUTE));
        assertEquals("2 days", timeAgo.timeAgoNoPrefix(now - 2 * DAY));
        assertEquals("1 week", timeAgo.timeAgoNoPrefix(now - 8 * DAY));
    }
}
