/*
 * Static biorhythm arithmetic: three sine cycles of 23, 28 and 33 days are evaluated from a day
 * count since birth and turned into values, percentages, phase angles, star ratings and two-person
 * compatibility scores. getDiffDays produces the day counts, using offset-adjusted millisecond
 * division from 1970 on and calendar stepping before it. Nothing here keeps state; only Calendar
 * arguments get mutated.
 */
package app.belravan;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Cycle lengths are in days, and daysFromBirth may be fractional. The waves repeat every
 * State.getPeriod() days.
 */
public class BioCalc {

    public static final long DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * Example: PHYSIC at 5.75 days is a quarter of its 23-day cycle, giving sin(π/2) = 1.0.
     */
    public static double getStat(final State state, final double daysFromBirth) {
        // return sine wave [-1.0...1.0]
        return Math.sin(2 * Math.PI * daysFromBirth / state.getPeriod());
    }

    public static double getStatMiddleDay(final State state, final double daysFromBirth) {
        // return sine wave [-1.0...1.0] middle selected day
        return Math.sin(2 * Math.PI * (daysFromBirth + 0.5) / state.getPeriod());
    }

    /**
     * Phase angle within the current cycle, in [0, 360) for non-negative days. Example: EMOTIONAL
     * at 28.5 days gives 0.5/28·360 ≈ 6.4°. Negative days give a negative angle because % keeps
     * the sign.
     */
    public static double getDegree(final State state, final double daysFromBirth) {
        return Math.toDegrees(2 * Math.PI * (daysFromBirth % state.getPeriod()) / state.getPeriod());
    }

    public static double getStatTotal(final double daysFromBirth) {
        // 1.0 - good, 0.5 / -0.5 - mixed, -1.0 - bad
        final State[] states = {State.PHYSIC, State.EMOTIONAL, State.INTELECT};
        // Each cycle votes +1 when its noon value is zero or above and −1 otherwise, so with three
        // votes the count is ±1 or ±3 and the result is ±0.5 or ±1.0.
        int count = 0;
        float value = 0.0f;
        for (int i = 0; i < states.length; i++) {
            if (getStatMiddleDay(states[i], daysFromBirth) < 0.0) {
                count--;
            } else {
                count++;
            }
        }
        if (count == states.length) {
            value = 1.0f;
        } else if (count == -states.length) {
            value = -1.0f;
        } else if (count > 0) {
            value = 0.5f;
        } else if (count < 0) {
            value = -0.5f;
        }
        return value;
    }

    public static double getPercent(final State state, final double daysFromBirth) {
        // return digit [0%...100%]
        return (getStat(state, daysFromBirth) + 1.0) * 50;
    }

    /**
     * 100 minus the gap between the two people's percentages: equal phases give 100, and one at a
     * peak with the other at a trough gives 0.
     */
    public static double getCompatPercent(final BioCalc.State state, final double firstDays, final double secondDays) {
        return 100 - Math.abs(getPercent(state, firstDays) - getPercent(state, secondDays));
    }

    public static double getValue(final State state, final double daysFromBirth) {
        // return digit [-100...100]
        return getStat(state, daysFromBirth) * 100;
    }

    public static float getCompatStatic(final long birthDay, final long currentDay, final State state) {
        // diff is in [0, period). halfPeriod is a float, e.g. 11.5 for PHYSIC. The result falls
        // linearly from 100 at diff 0 to 0 at half a cycle, then rises again. Example: PHYSIC with
        // diff 5 gives 100 - 500/11.5 ≈ 56.5.
        float diff = Math.abs((int) birthDay % state.getPeriod() - (int) currentDay % state.getPeriod());
        float percent = 0;
        final float halfPeriod = state.getPeriod() / 2;
        if (diff < halfPeriod) {
            percent = 100 - (diff * 100 / halfPeriod);
        } else {
            // Past half a cycle the distance beyond the half point is scaled instead, e.g. PHYSIC
            // diff 22 gives 10.5·100/11.5 ≈ 91.3.
            diff -= halfPeriod;
            if (diff > 0) {
                percent = diff * 100 / halfPeriod;
            }
        }
        return percent;
    }

    public static float getFeeling(final double firstDays, final double secondDays) {
        float feeling = (float) (getCompatPercent(State.PHYSIC, firstDays, secondDays) + getCompatPercent(State.EMOTIONAL, firstDays, secondDays)
                + getCompatPercent(State.INTELECT, firstDays, secondDays)) / 3;
        return feeling;
    }

    public static float getCompatStartDay(final double firstDays, final double secondDays, final State state) {
        // diff is folded into (-period/2, period/2]. Example: EMOTIONAL with 100 and 90 days gives
        // diff 10, so day = (14 - 10)/2 + 100 % 28 = 18.
        float diff = (float) (Math.abs(firstDays - secondDays) % state.getPeriod());
        if (diff > state.getPeriod() / 2) {
            diff -= state.getPeriod();
        }
        // With diff folded into (−period/2, period/2] this half-gap lies in [0, period/2), and the
        // phase of the larger count is added to it.
        float day = (state.getPeriod() / 2 - diff) / 2;
        if (firstDays > secondDays) {
            day += firstDays % state.getPeriod();
        } else {
            day += secondDays % state.getPeriod();
        }
        return day;
    }

    public static float getNoteCompat(final State state, final float days, final float rating) {
        // Rounds the cycle percentage to a whole number, then to the nearest multiple of 5.
        int bioRating = Math.round((float) BioCalc.getPercent(state, days));
        int remainder = bioRating % 5;
        if (remainder < 3) {
            // 42 52 47 -> 2
            bioRating -= remainder;
        } else {
            // 48 58 53 -> 3
            bioRating += 5 - remainder;
        }
        // rating × 20 puts a 0–5 rating on the 0–100 scale. Example: percent 47.4 → 47 → 45,
        // rating 2.5 → 50, result 95.
        return 100 - Math.abs(20 * rating - bioRating);
    }

    public static double getCompatLevel(final double birthDate1, final double birthDate2) {
        // level compatibility [0...100]
        double physic = getCompatPercent(BioCalc.State.PHYSIC, birthDate1, birthDate2);
        double emotional = getCompatPercent(BioCalc.State.EMOTIONAL, birthDate1, birthDate2);
        double intelect = getCompatPercent(BioCalc.State.INTELECT, birthDate1, birthDate2);
        // Product of the three percentages scaled back to [0, 100], so one cycle at 0 forces 0.
        // Example: 90, 80 and 50 give 360000/10000 = 36.
        double total = (physic * emotional * intelect) / (100 * 100);
        return total;
    }

    public enum State {

        PHYSIC(23), EMOTIONAL(28), INTELECT(33);
        /**
         * Stored as float so that getPeriod() / 2 keeps the half, e.g. 11.5 for PHYSIC.
         */
        private float m_period;

        private State(float period) {
            m_period = period;
        }

        public float getPeriod() {
            return m_period;
        }

        public static String getClassName() {
            return State.class.getName();
        }
    }

    public static final long daysBetweenNew(Calendar startDate, Calendar endDate) {
        // Adding each zone offset compares local wall-clock times: noon to noon three days later
        // across a spring-forward change is 71 real hours, which would truncate to 2 days without
        // the offsets.
        long endL = endDate.getTimeInMillis() + endDate.getTimeZone().getOffset(endDate.getTimeInMillis());
        long startL = startDate.getTimeInMillis() + startDate.getTimeZone().getOffset(startDate.getTimeInMillis());
        return (endL - startL) / DAY_IN_MILLISECONDS;
    }

    /**
     * The caller's startDate is advanced up to endDate. endDate is only read.
     */
    public static long daysBetweenOld(Calendar startDate, Calendar endDate) {
        long dayCount = 0;

        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);

        int startMonth = startDate.get(Calendar.MONTH);
        int endMonth = endDate.get(Calendar.MONTH);

        //Handle the years.
        while ((endYear - startYear) * 12 + (endMonth - startMonth) > 12) {
            // On 1 January a whole year's day count is added at once; otherwise only the days left
            // to the next 1 January, e.g. 365 + 1 − 60 = 306 from 1 March in a common year.
            if (startDate.get(Calendar.MONTH) == Calendar.JANUARY && startDate.get(Calendar.DATE) == startDate.getActualMinimum(Calendar.DAY_OF_MONTH)) {
                dayCount += startDate.getActualMaximum(Calendar.DAY_OF_YEAR);
                startDate.add(Calendar.YEAR, 1);
            } else {
                int difInDays = startDate.getActualMaximum(Calendar.DAY_OF_YEAR) + 1 - startDate.get(Calendar.DAY_OF_YEAR);
                startDate.add(Calendar.DAY_OF_YEAR, difInDays);
                dayCount += difInDays;
            }
            startYear = startDate.get(Calendar.YEAR);
        }

        //Handle the months.
        while ((endMonth - startMonth) % 12 > 1) {
            // Counts the days actually advanced: a month added to the 31st may end on the 28th.
            long before = startDate.getTimeInMillis();
            startDate.add(Calendar.MONTH, 1);
            dayCount += Math.round((startDate.getTimeInMillis() - before) / (double) DAY_IN_MILLISECONDS);
            startMonth = startDate.get(Calendar.MONTH);
        }

        // Handle the days.
        while (startDate.before(endDate)) {
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            dayCount++;
        }

        return dayCount;
    }

    public static long getDiffDays(final Calendar date1, final Calendar date2) {
        long differenceValue = 0;
        int coefficient = 1;
        GregorianCalendar oCal1970 = new GregorianCalendar(1970, Calendar.JANUARY, 1);
        Calendar sDate;
        Calendar eDate;
        // The dates are cloned in ascending order so the callers' Calendars are untouched by
        // clearCalendar and daysBetweenOld; coefficient restores the sign, so a later date1 gives
        // a negative count.
        if (date1.before(date2) || date1.equals(date2)) {
            sDate = (Calendar) date1.clone();
            eDate = (Calendar) date2.clone();
        } else {
            coefficient = -1;
            sDate = (Calendar) date2.clone();
            eDate = (Calendar) date1.clone();
        }

        clearCalendar(sDate);
        clearCalendar(eDate);

        // Pre-1970 ranges use calendar stepping; a range that crosses 1970 is split at 1 January
        // 1970 and the two parts are added.
        if (sDate.before(oCal1970)) {
            if (eDate.before(oCal1970) || eDate.equals(oCal1970)) {
                differenceValue = daysBetweenOld(sDate, eDate);
            } else {
                differenceValue = daysBetweenOld(sDate, oCal1970) + daysBetweenNew(oCal1970, eDate);
            }
        } else {
            differenceValue = daysBetweenNew(sDate, eDate);
        }
        return differenceValue * coefficient;
    }

    public static final int getDiffYears(final Calendar cal1, final Calendar cal2) {
        Calendar sDate = (Calendar) cal1.clone();
        Calendar eDate = (Calendar) cal2.clone();

        clearCalendar(sDate);
        clearCalendar(eDate);

        int iYears = eDate.get(Calendar.YEAR) - sDate.get(Calendar.YEAR);
        // Subtracts a year while the anniversary in the end year is still ahead. Example: born 15
        // June 1990, on 14 June 2020 this gives 29, and on 15 June the noon end date is not before
        // the midnight anniversary, so 30.
        if (eDate.before(new GregorianCalendar(eDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH)))) {
            iYears--;
        }
        return iYears;
    }

    public static void clearCalendar(Calendar in) {
        // Noon leaves twelve hours either side, so an hour of zone or DST shift cannot move the
        // instant into a neighbouring date.
        in.set(Calendar.HOUR_OF_DAY, 12);
        in.set(Calendar.MINUTE, 00);
        in.set(Calendar.SECOND, 00);
        in.set(Calendar.MILLISECOND, 00);
    }

    public static float calcCompatNote(float diff1, float diff2) {
        // Both arguments are on the 0–5 rating scale, and each point of difference costs 20.
        // Example: 4.5 and 3 give 100 − 30 = 70.
        return 100 - Math.abs(diff1 - diff2) * 100 / 5;
    }

    public static float calcRatio(State state, float days) {
        // Rating [0-5] by the phase of the cycle, rounded to half
        float degree = (float) BioCalc.getDegree(state, days);
        float star;
        // The three ranges follow the sine: rising from 2.5 to 5 up to the peak at 90°, falling to
        // 0 at the trough at 270°, and rising back to 2.5 at 360°.
        if (degree >= 0 && degree <= 90) {
            // calc star 2.5-5
            star = (90 + degree) / 36;
        } else if (degree >= 270 && degree <= 360) {
            // calc star 0-2.5
            star = (degree - 270) / 36;
        } else {
            // calc star 5-0
            star = (270 - degree) / 36;
        }

        // Rounds to the nearest half by the first decimal: 0–2 down, 3–7 to .5, 8–9 up. Examples:
        // 100° → 4.72 → 4.5; 30° → 3.33 → 3.5.
        int firstDecimal = (int) (star * 10) % 10;
        float res = (int) star;
        if (firstDecimal > 2 && firstDecimal < 8) {
            res += 0.5;
        } else if (firstDecimal > 7) {
            res += 1;
        }
        return res;
    }
}
