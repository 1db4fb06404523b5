/*
 * Turns a birth date into a localized phrase for the time from it to today. Each private method
 * zeroes the time of day on both the current and birth Calendars, so only calendar days count.
 * getMessageFromBirth uses the years-months-days form. The other two build a years-only phrase and
 * an elapsed-days phrase. Word forms come from plural resources chosen by the computed count.
 */
package jp.zalderio.howoldareyou;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SpeechMessage {

    private Context context = null;

    /**
     * Taken from the context at construction and used for every plural lookup.
     */
    Resources res;

    public SpeechMessage(Context context) {
        this.context = context;
        res = this.context.getResources();
    }

    public String getMessageFromBirth(Date birthDate) {
        return getYearMonthDayFromBirth(birthDate);
    }


    private String getYearMonthDayFromBirth(Date birthDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日HH時mm分ss秒");
        Calendar nowCal = Calendar.getInstance();
        L.d("[現在時刻]:" + fmt.format(nowCal.getTime()));
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthDate);
        L.d("[誕生日時]:" + fmt.format(birthCal.getTime()));

        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);

        birthCal.set(Calendar.HOUR_OF_DAY, 0);
        birthCal.set(Calendar.MINUTE, 0);
        birthCal.set(Calendar.SECOND, 0);
        birthCal.set(Calendar.MILLISECOND, 0);

        int[] calType = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE};
        int[] timeDiff = new int[calType.length];

        // When the birth day is not before today, meaning the same day or later, all three counts
        // stay 0.
        if (birthCal.before(nowCal)) {
            // 小さい単位から差を求め、マイナスなら上の単位から繰り下げる
            for (int cnt = calType.length - 1; cnt >= 0; cnt--) {
                // Trace: born 20 Jan, today 5 Mar of a non-leap year. Day step: 5-20=-15, so
                // nowCal moves to 5 Feb and the count becomes -15+28=13. Month step now reads Feb:
                // 1-0=1. Year step: 0. Result: 0 years, 1 month, 13 days. Each borrow lowers
                // nowCal before the next larger unit is read, which is why units run smallest
                // first.
                timeDiff[cnt] = nowCal.get(calType[cnt]) - birthCal.get(calType[cnt]);

                if (timeDiff[cnt] < 0) {
                    // Month borrow example: birth in November (10), now in March (2). 2-10=-8, the
                    // year steps back one, and getActualMaximum(MONTH)=11 gives -8+12=4 months.
                    nowCal.add(calType[cnt - 1], -1);
                    int unitDays = nowCal.getActualMaximum(calType[cnt]);
                    // Day borrows add the length of the month before today's, for example 28 for
                    // February, or the birth day when it is later, so days count from that month's
                    // end. Month borrows add getActualMaximum(MONTH)+1, that is 11+1=12.
                    timeDiff[cnt] += (calType[cnt] == Calendar.DATE)
                            ? Math.max(unitDays, birthCal.get(Calendar.DATE)) : (unitDays + 1);
                }
            }
        }

        // 年、月、日をそれぞれ取得
        String result = res.getQuantityString(R.plurals.speech_yearmonthday_from_birth_year, timeDiff[0], timeDiff[0]);
        // Each count is both the plural selector and the format argument, so each unit's wording
        // agrees with its number.
        result += res.getQuantityString(R.plurals.speech_yearmonthday_from_birth_month, timeDiff[1], timeDiff[1]);
        result += res.getQuantityString(R.plurals.speech_yearmonthday_from_birth_day, timeDiff[2], timeDiff[2]);
        return result;

    }

    /**
     * Uses the same borrowing as above but keeps only the year count. Its day borrow adds the
     * month length alone, which cannot change the years.
     */
    private String getYearsFromBirth(Date birthDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日HH時mm分ss秒");
        Calendar nowCal = Calendar.getInstance();
        L.d("[現在時刻]:" + fmt.format(nowCal.getTime()));
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthDate);
        L.d("[誕生日時]:" + fmt.format(birthCal.getTime()));

        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);

        birthCal.set(Calendar.HOUR_OF_DAY, 0);
        birthCal.set(Calendar.MINUTE, 0);
        birthCal.set(Calendar.SECOND, 0);
        birthCal.set(Calendar.MILLISECOND, 0);

        int[] calType = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE};
        int[] timeDiff = new int[calType.length];

        if (birthCal.before(nowCal)) {
            for (int cnt = calType.length - 1; cnt >= 0; cnt--) {
                timeDiff[cnt] = nowCal.get(calType[cnt]) - birthCal.get(calType[cnt]);

                if (timeDiff[cnt] < 0) {
                    nowCal.add(calType[cnt - 1], -1);
                    int unitDays = nowCal.getActualMaximum(calType[cnt]);
                    timeDiff[cnt] += (calType[cnt] == Calendar.DATE) ? unitDays : (unitDays + 1);
                }
            }
        }

        return res.getQuantityString(R.plurals.speech_years_from_birth, timeDiff[0], timeDiff[0]);

    }

    private String getDaysFromBirth(Date birthDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日HH時mm分ss秒");
        Calendar nowCal = Calendar.getInstance();
        L.d("[現在時刻]:" + fmt.format(nowCal.getTime()));
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(birthDate);
        L.d("[誕生日時]:" + fmt.format(birthCal.getTime()));

        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);

        birthCal.set(Calendar.HOUR_OF_DAY, 0);
        birthCal.set(Calendar.MINUTE, 0);
        birthCal.set(Calendar.SECOND, 0);
        birthCal.set(Calendar.MILLISECOND, 0);

        // 86,400,000 ms per day, small enough to compute as int before it is widened to long.
        long dayMilli = 1000 * 60 * 60 * 24;

        // Integer division truncates. Midnights exactly 10 days apart give 864,000,000 /
        // 86,400,000 = 10.
        int dayDiff = (int) ((nowCal.getTimeInMillis() - birthCal.getTimeInMillis()) / dayMilli);
        // 経過日数がマイナスの場合は0日とする
        if (dayDiff < 0) {
            dayDiff = 0;
        }

        // 0日比較
        if (dayDiff == 0) {
            return context.getString(R.string.speech_days_from_birth_0);
        } else {
            return res.getQuantityString(R.plurals.speech_days_from_birth, dayDiff, dayDiff);
        }
    }
}
