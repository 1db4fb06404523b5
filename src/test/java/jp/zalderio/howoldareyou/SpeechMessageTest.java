/*
 * Checks SpeechMessage's spoken age against java.time's Period by pulling the numbers out of the
 * message and comparing them, in order, with the years, months and days.
 */
package jp.zalderio.howoldareyou;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The counting rules behind the spoken age. Today can't be set, so each birth date is placed to
 * need its borrow on most days (days 1 to 27 of a month); Period gives the expected age.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechMessageTest {

    private final LocalDate today = LocalDate.now();

    @Test
    public void dayBorrowLendsTheLengthOfTheMonthBeforeToday() {
        // If today is the 10th and last month had 30 days, Period gives 0 months and 12 days: 2
        // left after the 28th plus 10.
        assertAge(today.minusMonths(1).withDayOfMonth(28));
    }

    /** Shows its fault on the days that follow a short month (today's month after Feb, Apr, Jun, Sep, Nov). */
    @Test
    public void dayBorrowCountsFromTheEndOfAMonthShorterThanTheBirthDay() {
        // Starts two months back so that at least one whole month lies between birth and today,
        // then walks back to the nearest 31-day month, making the birth day the 31st.
        YearMonth month = YearMonth.from(today).minusMonths(2);
        while (month.lengthOfMonth() < 31) {
            month = month.minusMonths(1);
        }
        assertAge(month.atEndOfMonth());
    }

    @Test
    public void monthBorrowLendsTwelveMonths() {
        // A year back on the 28th, Period borrows a month to give 0 years and 11 months.
        assertAge(today.minusYears(1).withDayOfMonth(28));
    }

    private void assertAge(LocalDate birth) {
        Period expected = Period.between(birth, today);
        String spoken = new SpeechMessage(RuntimeEnvironment.getApplication()).getMessageFromBirth(
                Date.from(birth.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // Takes every integer in the message, with its sign, in order; the message must hold
        // exactly three.
        int[] age = Pattern.compile("-?\\d+").matcher(spoken).results()
                .mapToInt(number -> Integer.parseInt(number.group())).toArray();
        assertArrayEquals(new int[] {expected.getYears(), expected.getMonths(), expected.getDays()}, age);
    }
}
