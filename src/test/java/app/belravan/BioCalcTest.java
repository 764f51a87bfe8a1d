/*
 * Checks BioCalc's arithmetic without Android. It compares day differences with java.time, checks
 * the three cycle values at known points and the sign of the daily total, and checks the
 * compatibility percentage against the phase gap.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BioCalcTest {

    /**
     * Months here count from 1 and are converted to Calendar's months, which count from 0; the
     * minutes are fixed at 30.
     */
    private static Calendar day(int year, int month, int dayOfMonth, int hour) {
        return new GregorianCalendar(year, month - 1, dayOfMonth, hour, 30);
    }

    @Test
    public void dayCountsMatchTheCalendarBeforeAcrossAndAfter1970WithSign() {
        // Each row holds a start date and an end date. The rows cover spans inside 1969, across
        // the 1970 boundary, the leap days of 1960 and 2000, a zero span and spans of several
        // decades.
        int[][] pairs = {
                {1969, 1, 31, 1969, 12, 31}, {1950, 1, 31, 1950, 3, 1}, {1960, 2, 28, 1960, 3, 1},
                {1950, 6, 15, 1969, 2, 1}, {1969, 12, 25, 1970, 1, 5}, {1935, 10, 30, 2026, 12, 16},
                {1970, 1, 1, 1970, 1, 1}, {1990, 5, 17, 2026, 3, 29}, {2000, 2, 29, 2000, 3, 1},
        };
        for (int[] p : pairs) {
            long expected = ChronoUnit.DAYS.between(LocalDate.of(p[0], p[1], p[2]), LocalDate.of(p[3], p[4], p[5]));
            // Times of day are ignored: a late start and an early end still count whole days.
            Calendar start = day(p[0], p[1], p[2], 23);
            Calendar end = day(p[3], p[4], p[5], 1);
            assertEquals(java.util.Arrays.toString(p), expected, BioCalc.getDiffDays(start, end));
            // Swapping the arguments must negate the count; for example, the 1969-12-25 to
            // 1970-01-05 pair gives 11 one way and -11 the other.
            assertEquals(java.util.Arrays.toString(p), -expected, BioCalc.getDiffDays(end, start));
        }
    }

    @Test
    public void valuesFollowTheThreeCycles() {
        assertEquals(0.0, BioCalc.getValue(BioCalc.State.PHYSIC, 0), 1e-9);
        // A quarter of the 23-day cycle is its peak, so the value is 100. Three quarters of 28 is
        // the trough, -100, and 330 days is exactly ten 33-day cycles, which gives 0 again.
        assertEquals(100.0, BioCalc.getValue(BioCalc.State.PHYSIC, 23 / 4.0), 1e-9);
        assertEquals(-100.0, BioCalc.getValue(BioCalc.State.EMOTIONAL, 28 * 3 / 4.0), 1e-9);
        assertEquals(0.0, BioCalc.getValue(BioCalc.State.INTELECT, 33 * 10), 1e-9);
        // The level bar takes the middle of each day: all three up, all down, or mixed.
        assertEquals(1.0, BioCalc.getStatTotal(1), 0);
        assertEquals(-1.0, BioCalc.getStatTotal(-3), 0);
        assertEquals(0.5, BioCalc.getStatTotal(12), 0);
        assertEquals(-0.5, BioCalc.getStatTotal(15), 0);
    }

    @Test
    public void compatibilityFallsWithThePhaseGapAndRisesPastHalfACycle() {
        assertEquals(100f, BioCalc.getCompatStatic(1000, 1000, BioCalc.State.PHYSIC), 1e-4f);
        assertEquals(100f, BioCalc.getCompatStatic(1000, 1000 + 23, BioCalc.State.PHYSIC), 1e-4f);
        assertEquals(100 - 500 / 11.5f, BioCalc.getCompatStatic(5, 10, BioCalc.State.PHYSIC), 1e-4f);
        assertEquals(0f, BioCalc.getCompatStatic(0, 14, BioCalc.State.EMOTIONAL), 1e-4f);
        // A gap of 20 days in a 23-day cycle is as near as a gap of 3.
        assertEquals(BioCalc.getCompatStatic(0, 3, BioCalc.State.PHYSIC),
                BioCalc.getCompatStatic(0, 20, BioCalc.State.PHYSIC), 1e-4f);
    }
}
