/*
 * Maps each pill appearance and colour index to drawables, unit numbers and fractional step
 * values, and formats medication schedules as text. It also turns medications into per-day alert
 * rows saved through AlertSet, and builds notification text grouped by patient. createAlerts walks
 * day starts up to the current time inside the medication's duration and asks checkInterval
 * whether each day is due. For due days it calls createDayMedicationAlert, which inserts one alert
 * per time schedule, or one per dose for hour-interval medications. Times move between timestamps,
 * "HHmm" strings and eight-digit yyyyMMdd numbers, and the last two methods parse the stored forms
 * back.
 */
package com.valmenix.mypillbox.manager;

import android.content.Context;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地管理，主要是管理提醒。
 */
public class PillboxManager {

    /**
     * Public, mutable, process-wide table with 13 rows indexed by appearance and 9 columns indexed
     * by colour, read only as [appearance][color]; an index outside 0..12 or 0..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[][] mAppearances = {
            {R.drawable.rectange_w, R.drawable.rectange_p, R.drawable.rectange_r, R.drawable.rectange_o,
                    R.drawable.rectange_y, R.drawable.rectange_g, R.drawable.rectange_b, R.drawable.rectange_pur,
                    R.drawable.rectange_c},
            {R.drawable.round_w, R.drawable.round_p, R.drawable.round_r, R.drawable.round_o,
                    R.drawable.round_y, R.drawable.round_g, R.drawable.round_b, R.drawable.round_pur,
                    R.drawable.round_c},
            {R.drawable.ellipse_w, R.drawable.ellipse_p, R.drawable.ellipse_r, R.drawable.ellipse_o,
                    R.drawable.ellipse_y, R.drawable.ellipse_g, R.drawable.ellipse_b, R.drawable.ellipse_pur,
                    R.drawable.ellipse_c},
            {R.drawable.capsule_w, R.drawable.capsule_p, R.drawable.capsule_r, R.drawable.capsule_o,
                    R.drawable.capsule_y, R.drawable.capsule_g, R.drawable.capsule_b, R.drawable.capsule_pur,
                    R.drawable.capsule_c},
            {R.drawable.liquid_w, R.drawable.liquid_p, R.drawable.liquid_r, R.drawable.liquid_o,
                    R.drawable.liquid_y, R.drawable.liquid_g, R.drawable.liquid_b, R.drawable.liquid_pur,
                    R.drawable.liquid_c},
            {R.drawable.drop_w, R.drawable.drop_p, R.drawable.drop_r, R.drawable.drop_o,
                    R.drawable.drop_y, R.drawable.drop_g, R.drawable.drop_b, R.drawable.drop_pur,
                    R.drawable.drop_c},
            {R.drawable.inhaler_w, R.drawable.inhaler_p, R.drawable.inhaler_r, R.drawable.inhaler_o,
                    R.drawable.inhaler_y, R.drawable.inhaler_g, R.drawable.inhaler_b, R.drawable.inhaler_pur,
                    R.drawable.inhaler_c},
            {R.drawable.plaster_w, R.drawable.plaster_p, R.drawable.plaster_r, R.drawable.plaster_o,
                    R.drawable.plaster_y, R.drawable.plaster_g, R.drawable.plaster_b, R.drawable.plaster_pur,
                    R.drawable.plaster_c},
            {R.drawable.powder_w, R.drawable.powder_p, R.drawable.powder_r, R.drawable.powder_o,
                    R.drawable.powder_y, R.drawable.powder_g, R.drawable.powder_b, R.drawable.powder_pur,
                    R.drawable.powder_c},
            {R.drawable.shot_w, R.drawable.shot_p, R.drawable.shot_r, R.drawable.shot_o,
                    R.drawable.shot_y, R.drawable.shot_g, R.drawable.shot_b, R.drawable.shot_pur,
                    R.drawable.shot_c},
            {R.drawable.trig_w, R.drawable.trig_p, R.drawable.trig_r, R.drawable.trig_o,
                    R.drawable.trig_y, R.drawable.trig_g, R.drawable.trig_b, R.drawable.trig_pur,
                    R.drawable.trig_c},
            {R.drawable.contraception_w, R.drawable.contraception_p, R.drawable.contraception_r, R.drawable.contraception_o,
                    R.drawable.contraception_y, R.drawable.contraception_g, R.drawable.contraception_b, R.drawable.contraception_pur,
                    R.drawable.contraception_c},
            {R.drawable.roundfull_w, R.drawable.roundfull_p, R.drawable.roundfull_r, R.drawable.roundfull_o,
                    R.drawable.roundfull_y, R.drawable.roundfull_g, R.drawable.roundfull_b, R.drawable.roundfull_pur,
                    R.drawable.roundfull_c}
    };

    public static int getForeground(int color, int appearance) {
        // The arguments are colour first but indexed appearance first, so appearance 2 with colour
        // 5 yields R.drawable.ellipse_g.
        return mAppearances[appearance][color];
    }

    public static int getBackground(int appearance) {
        // Only appearances 0-4, 10 and 12 get the bottle drawable; every other value, including
        // out-of-range ones, returns 0 instead of a resource id.
        switch (appearance) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 12:
                return R.drawable.bottle;
            default:
                return 0;
        }
    }

    public static int getUnit(int appearance) {
        // Each appearance maps to a fixed number; 10, 11, 12 and any unlisted value all return 14,
        // the same as appearance 2.
        switch (appearance) {
            case 0:
            case 1:
                return 17;
            case 2:
                return 14;
            case 3:
                return 1;
            case 4:
                return 9;
            case 5:
                return 3;
            case 6:
                return 16;
            case 7:
                return 12;
            case 8:
                return 8;
            case 9:
                return 5;
            case 10:
            case 11:
            case 12:
                return 14;
            default:
                return 14;
        }
    }

    public static double getUnitValue(int appearance) {
        // Appearances 0, 1, 2, 4, 5, 8 and 9 give 0.25 (the float literal widens exactly to
        // double); all others give 1.
        switch (appearance) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 8:
            case 9:
                return 0.25f;
            default:
                return 1;
        }
    }

    /**
     * intervalExtra entries are indices into the weekly or monthly name arrays.
     * INTERVAL_EVERY_X_DAY and INTERVAL_EVERY_X_HOURS read only the first entry, and every other
     * interval gives "".
     */
    public static String getMedicationIntervalString(Context context, MedicationEntity entity) {
        int interval = entity.getInterval();
        List<Integer> intervalExtra = entity.getIntervalExtra();

        String result = "";
        switch (interval) {
            case MedicationEntity.INTERVAL_EVERY_X_DAY:
                // Only the first extra is used, converted to text; an empty extra list throws
                // IndexOutOfBoundsException here and in the hours case.
                result = context.getString(R.string.add_medication_interval_days, intervalExtra.get(0) + "");
                break;
            case MedicationEntity.INTERVAL_WEEKLY:
                String[] intervals = context.getResources().getStringArray(R.array.interval_weeklys);
                // Names are joined with commas and no trailing comma, so extras [0, 2] give
                // names[0] + "," + names[2]; an empty list leaves "", and an extra outside the
                // array throws.
                for (int i = 0; i < intervalExtra.size(); i++) {
                    result += intervals[intervalExtra.get(i)];
                    if (i < intervalExtra.size() - 1) {
                        result += ",";
                    }
                }
                break;
            case MedicationEntity.INTERVAL_MONTHLY:
                intervals = context.getResources().getStringArray(R.array.interval_monthlys);
                for (int i = 0; i < intervalExtra.size(); i++) {
                    result += intervals[intervalExtra.get(i)];
                    if (i < intervalExtra.size() - 1) {
                        result += ",";
                    }
                }
                break;
            case MedicationEntity.INTERVAL_EVERY_X_HOURS:
                result = context.getString(R.string.add_medication_interval_hours, intervalExtra.get(0) + "");
                break;
        }
        // Intervals with no case here, such as one-time, daily or as-needed, return the initial
        // "".
        return result;
    }

    /**
     * Returns a length in milliseconds, taken as the difference of TimeUtil timestamps so month
     * and year lengths follow TimeUtil's arithmetic. Codes 0-5 mean 1-6 days, 6-8 mean 1-3 weeks,
     * 9, 10, 11 mean 1, 3, 6 months, and 12 means one year; any other code uses duringNDays days.
     */
    public static long getDuringTime(long startDay, int during, int duringNDays) {
        long result;
        if (during <= 5) {
            result = TimeUtil.getXDayTimestamp(startDay, during + 1) - startDay;
        } else if (during <= 8) {
            result = TimeUtil.getXWeekTimestamp(startDay, during - 5) - startDay;
        } else if (during == 9) {
            result = TimeUtil.getXMonthTimestamp(startDay, 1) - startDay;
        } else if (during == 10) {
            result = TimeUtil.getXMonthTimestamp(startDay, 3) - startDay;
        } else if (during == 11) {
            result = TimeUtil.getXMonthTimestamp(startDay, 6) - startDay;
        } else if (during == 12) {
            result = TimeUtil.getXYearTimestamp(startDay, 1) - startDay;
        } else if (during == 13) {
            // Chosen so that startDay + result equals exactly Long.MAX_VALUE without overflowing,
            // giving callers an end bound no day can reach.
            result = Long.MAX_VALUE - startDay;
        } else {
            result = TimeUtil.getXDayTimestamp(startDay, duringNDays) - startDay;
        }
        return result;
    }

    public static String getTimeScheduleTime(String pattern, int timerange) {
        // timerange is an offset applied to today's day start through getXHalfHourTimestamp, then
        // formatted with the caller's pattern.
        long curDayTime = TimeUtil.getDayTimestamp(System.currentTimeMillis());
        long time = TimeUtil.getXHalfHourTimestamp(curDayTime, timerange);
        return TimeUtil.getStringByStamp(time, pattern);
    }

    public static String getTimeScheduleTime(Context context, int timerange) {
        // Same as the overload above, but the pattern comes from the user's saved time format in
        // ShareManager.
        String pattern = ShareManager.getTimeFormat(context);
        long curDayTime = TimeUtil.getDayTimestamp(System.currentTimeMillis());
        long time = TimeUtil.getXHalfHourTimestamp(curDayTime, timerange);
        return TimeUtil.getStringByStamp(time, pattern);
    }

    public static String getTimeScheduleTime(Context context, String time) {
        String pattern = ShareManager.getTimeFormat(context);
        // time must be "HHmm": characters 0-1 are the hour and 2-3 the minute, so "0830" becomes
        // 08:30 on today's date. A shorter string throws StringIndexOutOfBoundsException and
        // non-digits throw NumberFormatException.
        long timestamp = TimeUtil.getTimestamp(System.currentTimeMillis(),
                Integer.parseInt(time.substring(0, 2)),
                Integer.parseInt(time.substring(2, 4)));
        return TimeUtil.getStringByStamp(timestamp, pattern);
    }


    public static String getTimeScheduleTimeList(Context context, MedicationEntity medication) {
        String timeList = "";
        // INTERVAL_ASNEEDED and INTERVAL_EVERY_X_HOURS have no fixed schedule, so they give "".
        if (medication.getInterval() != MedicationEntity.INTERVAL_ASNEEDED && medication.getInterval() != MedicationEntity.INTERVAL_EVERY_X_HOURS) {
            List<TimeScheduleEntity> timeschedules = medication.getTimeSchedules();
            // "##0.##" prints at most two decimals and drops trailing zeros, so counts 2.0, 0.5
            // and 0.25 print as "2", "0.5" and "0.25". With an "HH:mm" format the list reads like
            // "08:30(0.5) ; 20:00(1)".
            DecimalFormat fnum = new DecimalFormat("##0.##");
            for (int i = 0; i < timeschedules.size(); i++) {
                String time2 = timeschedules.get(i).getTime2();
                timeList += PillboxManager.getTimeScheduleTime(context, time2) + "("
                        + fnum.format(timeschedules.get(i).getCount()) + ")";
                if (i < timeschedules.size() - 1) {
                    timeList += " ; ";
                }
            }
        }
        return timeList;
    }

    /**
     * timestamp is expected to be a day start, which createAlerts supplies; the result says
     * whether the medication is due that day. As-needed and unknown intervals stay false.
     */
    public static boolean checkInterval(MedicationEntity medication, long timestamp) {
        boolean showMedication = false;
        int interval = medication.getInterval();
        if (interval == MedicationEntity.INTERVAL_ONE_TIME) {
            //only on the start day
            long startTimestamp = TimeUtil.getDayTimestamp(medication.getStartDay());
            // INTERVAL_ONE_TIME matches only when the timestamp is exactly the start day's day start.
            showMedication = startTimestamp == timestamp;
        } else if (interval == MedicationEntity.INTERVAL_DAILY) {
            //daily
            showMedication = true;
        } else if (interval == MedicationEntity.INTERVAL_EVERY_X_DAY) {
            //every n days
            long startTimestamp = TimeUtil.getDayTimestamp(medication.getStartDay());
            long expectMillis = timestamp - startTimestamp;
            // Whole days since the start day, by truncating division by 86,400,000 ms. Example:
            // with extra 3, a day 6 days after the start gives 6 % 3 == 0 and is due, and 7 days
            // after is not. An extra of 0 makes the remainder throw ArithmeticException.
            long expectDay = expectMillis / (24 * 60 * 60 * 1000);
            showMedication = expectDay % medication.getIntervalExtra().get(0) == 0;
        } else if (interval == MedicationEntity.INTERVAL_WEEKLY) {
            //weekly
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            // Calendar numbers Sunday as 1 through Saturday as 7, in the default time zone.
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Remaps to Monday = 0 … Saturday = 5 and Sunday = 6, the scale the weekly extras use;
            // for example, Wednesday (4) becomes 2.
            if (weekday == Calendar.SUNDAY) {
                weekday = 6;
            } else {
                weekday = weekday - 2;
            }
            List<Integer> intervalsWeekly = medication.getIntervalExtra();
            for (int i : intervalsWeekly) {
                if (weekday == i) {
                    showMedication = true;
                    break;
                }
            }
        } else if (interval == MedicationEntity.INTERVAL_MONTHLY) {
            //monthly
            int expectDay = TimeUtil.getDay(timestamp) - 1;
            // expectDay is TimeUtil.getDay(timestamp) minus one, so an extra i matches when getDay
            // returns i + 1.
            List<Integer> intervalsMonthly = medication.getIntervalExtra();
            for (int i : intervalsMonthly) {
                if (expectDay == i) {
                    showMedication = true;
                    break;
                }
            }
        } else if (interval == MedicationEntity.INTERVAL_EVERY_X_HOURS) {
            // every n hours
            showMedication = true;
        }
        // Daily and every-X-hours medications are due on every day; for the hours case, the dose
        // times are worked out later in createDayMedicationAlert.
        return showMedication;
    }

    public static void createAlerts(Context context, MedicationEntity medication, boolean todayOrPre, long initDay, long curTime) {
        long medicationStartTime = TimeUtil.getDayTimestamp(medication.getStartDay());
        // The duration is measured from the start day's day start, not from the exact start
        // instant, so the due window is [medicationStartTime, medicationStartTime + duration).
        long medicationDuringTime = getDuringTime(medicationStartTime, medication.getDuring(), medication.getDuringExtra());
        // INTERVAL_ASNEEDED never gets alerts, and nothing is created before the medication's start
        // day.
        if (curTime < medicationStartTime || medication.getInterval() == MedicationEntity.INTERVAL_ASNEEDED) {
            return;
        }
        long startTime;
        // With todayOrPre set, the walk starts at today's day start; the next step passes curTime,
        // so at most today is processed. Otherwise it starts at initDay and catches up each day to
        // curTime.
        if (todayOrPre) {
            startTime = TimeUtil.getDayTimestamp(curTime);
        } else {
            startTime = initDay;
        }
        // If startTime falls before the start day, the loop ends at once instead of skipping
        // ahead. With during 0 the window is one day, so only the start day can get alerts.
        while (startTime <= curTime
                && startTime < medicationStartTime + medicationDuringTime
                && startTime >= medicationStartTime) {
            if (checkInterval(medication, startTime)) {
                createDayMedicationAlert(context, medication, startTime);
            }
            // Moves to the next day start through TimeUtil, not by adding a fixed 24 hours.
            startTime = TimeUtil.getXDayTimestamp(startTime, 1);
        }
    }

    public static void createDayMedicationAlert(Context context, MedicationEntity medication, long timestamp) {
        // Here getStartDay() is used as the first dose instant itself, not reduced to a day start.
        if (medication.getInterval() == MedicationEntity.INTERVAL_EVERY_X_HOURS) {
            //every n hours
            long numberOfhoursFromStart = (timestamp - medication.getStartDay()) / (60 * 60 * 1000) +
                    ((timestamp - medication.getStartDay()) % (60 * 60 * 1000) == 0 ? 0 : 1);
            long xhours = medication.getIntervalExtra().get(0);
            // Hours since the first dose are rounded up, and so are the intervals. Example: first
            // dose 08:00, xhours 8, timestamp next midnight: 16 h gives x = 2 and a dose at 00:00.
            // A 17 h gap gives x = 3, the 08:00 dose. An xhours of 0 throws ArithmeticException.
            long x = numberOfhoursFromStart / xhours + (numberOfhoursFromStart % xhours == 0 ? 0 : 1);
            // A timestamp before the start (the start day's midnight) gives the start dose itself:
            // the rounding above would overshoot a negative difference, so x is set to 0.
            if (timestamp < medication.getStartDay()) {
                x = 0;
            }
            // The first dose at or after timestamp; xhours is a long, so the product is computed
            // in long and does not overflow int.
            long startTime = medication.getStartDay() + x * xhours * 60 * 60 * 1000;
            // Emits doses while they fall on the same yyyyMMdd date as timestamp. Starting at
            // 00:00 with an 8-hour interval gives 00:00, 08:00 and 16:00, then stops. An interval
            // that skips the whole day inserts nothing.
            while (TimeUtil.getStringByStamp(startTime, "yyyyMMdd")
                    .equals(TimeUtil.getStringByStamp(timestamp, "yyyyMMdd"))) {
                AlertEntity alertEntity = new AlertEntity();
                alertEntity.setPatientId(medication.getPatientId());
                alertEntity.setMedicationId(medication.getId());
                alertEntity.setName(medication.getName());
                alertEntity.setColor(medication.getColor());
                alertEntity.setType(medication.getType());
                alertEntity.setUnit(medication.getUnit());
                alertEntity.setLeft(medication.getLeft());
                alertEntity.setDoctor(medication.getDoctor());
                alertEntity.setStartTime(medication.getStartDay());
                alertEntity.setInstruction(medication.getInstruction());
                alertEntity.setTakeway(medication.getTakeway());
                alertEntity.setReason(medication.getNotes());
                alertEntity.setDuring(medication.getDuring());
                alertEntity.setDuringExtra(medication.getDuringExtra());
                // Hour-based alerts get a fixed time of -2 plus Time3, the exact dose instant.
                // Schedule-based alerts below copy the schedule's time and never set Time3.
                alertEntity.setTime(-2);
                alertEntity.setTime2(TimeUtil.getStringByStamp(startTime, "HHmm"));
                alertEntity.setTime3(startTime);
                alertEntity.setCount(medication.getCount());
                // Each alert starts with actual time 0 and actual count equal to the planned
                // count.
                alertEntity.setActualTime(0);
                alertEntity.setActualCount(medication.getCount());
                alertEntity.setTimeDay(TimeUtil.getDayTimestamp(timestamp));
                // TimeDay is the day start, and TimeDay2 is the same day as an eight-digit
                // yyyyMMdd number, which getTimestampByTimeday2 parses back.
                alertEntity.setTimeDay2(Long.parseLong(TimeUtil.getStringByStamp(timestamp, "yyyyMMdd")));
                AlertSet.insertAlert(context, alertEntity);
                // Advances by xhours hours in milliseconds.
                startTime += 60 * xhours * 60 * 1000;
            }
        } else {
            List<TimeScheduleEntity> timeSchedules = medication.getTimeSchedules();
            // With no schedules, a due day inserts nothing.
            if (timeSchedules == null || timeSchedules.size() == 0) {
                return;
            }
            // One alert per schedule entry, copying its time, "HHmm" string and count, all dated
            // to timestamp's day.
            for (int i = 0; i < timeSchedules.size(); i++) {
                TimeScheduleEntity timeScheduleEntity = timeSchedules.get(i);
                AlertEntity alertEntity = new AlertEntity();
                alertEntity.setPatientId(medication.getPatientId());
                alertEntity.setMedicationId(medication.getId());
                alertEntity.setName(medication.getName());
                alertEntity.setColor(medication.getColor());
                alertEntity.setType(medication.getType());
                alertEntity.setUnit(medication.getUnit());
                alertEntity.setLeft(medication.getLeft());
                alertEntity.setDoctor(medication.getDoctor());
                alertEntity.setStartTime(medication.getStartDay());
                alertEntity.setInstruction(medication.getInstruction());
                alertEntity.setTakeway(medication.getTakeway());
                alertEntity.setReason(medication.getNotes());
                alertEntity.setDuring(medication.getDuring());
                alertEntity.setDuringExtra(medication.getDuringExtra());
                alertEntity.setTime(timeScheduleEntity.getTime());
                alertEntity.setTime2(timeScheduleEntity.getTime2());
                alertEntity.setCount(timeScheduleEntity.getCount());
                alertEntity.setActualTime(0);
                alertEntity.setActualCount(timeScheduleEntity.getCount());
                alertEntity.setTimeDay(TimeUtil.getDayTimestamp(timestamp));
                alertEntity.setTimeDay2(Long.parseLong(TimeUtil.getStringByStamp(timestamp, "yyyyMMdd")));
                AlertSet.insertAlert(context, alertEntity);
            }

        }
    }

    public static String getAppointsMsg(Context context, List<AppointEntity> appoints) {
        String msg = "";
        // Groups appointments by patient id, in order of first appearance, through the appointment
        // overload of putUserList.
        List<List<AppointEntity>> appointslist = new ArrayList<>();
        for (int i = 0; i < appoints.size(); i++) {
            AppointEntity appoint = appoints.get(i);
            appointslist = putUserList(appointslist, appoint);
        }

        // Today's start is read once, so every appointment is compared with the same day; today's
        // show as "HH:mm" and others as "MM-dd HH:mm".
        long curDayTime = TimeUtil.getDayTimestamp(System.currentTimeMillis());
        for (int i = 0; i < appointslist.size(); i++) {
            if (i > 0) {
                msg += ",";
            }
            List<AppointEntity> list = appointslist.get(i);
            // Only a group's first entry adds the patient name and msg1; later entries add just
            // ",time". Groups are also separated by commas.
            for (int j = 0; j < list.size(); j++) {
                AppointEntity appoint = list.get(j);
                if (j == 0) {
                    msg += appoint.getPatientName();
                    msg += context.getString(R.string.appoint_noti_msg1);
                    if (curDayTime == TimeUtil.getDayTimestamp(appoint.getTimestamp())) {
                        msg += TimeUtil.getStringByStamp(appoint.getTimestamp(), "HH:mm");
                    } else {
                        msg += TimeUtil.getStringByStamp(appoint.getTimestamp(), "MM-dd HH:mm");
                    }
                } else {
                    msg += ",";
                    if (curDayTime == TimeUtil.getDayTimestamp(appoint.getTimestamp())) {
                        msg += TimeUtil.getStringByStamp(appoint.getTimestamp(), "HH:mm");
                    } else {
                        msg += TimeUtil.getStringByStamp(appoint.getTimestamp(), "MM-dd HH:mm");
                    }
                }
            }
        }
        // msg2 is always appended, so an empty appointment list yields only that string.
        msg += context.getString(R.string.appoint_noti_msg2);

        return msg;
    }

    /**
     * Adds appoint to the first non-empty group whose first entry has the same patient id, or else
     * opens a new group at the end. The list passed in is modified and returned. Grouping scans
     * linearly over the existing groups.
     */
    private static List<List<AppointEntity>> putUserList(List<List<AppointEntity>> appointslist, AppointEntity appoint) {
        boolean isAdded = false;
        for (int i = 0; i < appointslist.size(); i++) {
            List<AppointEntity> appoints = appointslist.get(i);
            if (appoints == null || appoints.size() <= 0) {
                continue;
            }
            if (appoints.get(0).getPatientId() == appoint.getPatientId()) {
                appoints.add(appoint);
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            List<AppointEntity> appoints = new ArrayList<>();
            appoints.add(appoint);
            appointslist.add(appoints);
        }
        return appointslist;
    }

    public static String getAlertsMsg(Context context, List<AlertEntity> alerts) {
        String msg = "";
        // Same grouping as for appointments, through the AlertEntity overload, chosen by the
        // list's static element type.
        List<List<AlertEntity>> alertslist = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            AlertEntity alert = alerts.get(i);
            alertslist = putUserList(alertslist, alert);
        }

        for (int i = 0; i < alertslist.size(); i++) {
            if (i > 0) {
                msg += ",";
            }
            List<AlertEntity> list = alertslist.get(i);
            for (int j = 0; j < list.size(); j++) {
                AlertEntity alert = list.get(j);
                // Output looks like Name + alert text + med1 + "," + med2, then "," and the next
                // patient. An empty alert list gives "" with no fixed suffix, unlike
                // getAppointsMsg.
                if (j == 0) {
                    msg += alert.getPatientName();
                    msg += context.getString(R.string.alert_noti_msg);
                    msg += alert.getName();
                } else {
                    msg += ",";
                    msg += alert.getName();
                }
            }
        }
        return msg;
    }

    /**
     * Same first-entry patient-id matching as the appointment overload; it mutates and returns the
     * list it is given.
     */
    private static List<List<AlertEntity>> putUserList(List<List<AlertEntity>> alertslist, AlertEntity alert) {
        boolean isAdded = false;
        for (int i = 0; i < alertslist.size(); i++) {
            List<AlertEntity> alerts = alertslist.get(i);
            if (alerts == null || alerts.size() <= 0) {
                continue;
            }
            if (alerts.get(0).getPatientId() == alert.getPatientId()) {
                alerts.add(alert);
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            List<AlertEntity> alerts = new ArrayList<>();
            alerts.add(alert);
            alertslist.add(alerts);
        }
        return alertslist;
    }

    /**
     * alertTime is "HHmm" on today's date.
     */
    public static String getWidgetLeftTime(Context context, String alertTime) {
        int hour = 0;
        int min = 0;
        long alertTimestamp = TimeUtil.getTimestamp(System.currentTimeMillis(),
                Integer.parseInt(alertTime.substring(0, 2)),
                Integer.parseInt(alertTime.substring(2, 4)));
        // One minute is added because the divisions below truncate. Example: alert "0900" at
        // 08:55:30 leaves 5 min 30 s after the extra minute, shown as 5 minutes instead of 4.
        alertTimestamp += 60 * 1000;

        long curTimestamp = System.currentTimeMillis();
        // Example: alert "0900" at 07:29:10 gives 1 h 31 min 50 s after the extra minute, so hour
        // 1 and min 31.
        hour = (int) ((alertTimestamp - curTimestamp) / 1000 / 60 / 60);
        min = (int) ((alertTimestamp - curTimestamp) / 1000 / 60 % 60);

        String leftTime = context.getString(R.string.widget_left_time);
        // Hours are shown only when positive, minutes when not negative. Once more than a minute
        // past the alert, Java's truncating division makes min negative, so only the prefix text
        // is returned.
        if (hour > 0) {
            leftTime += " " + hour;
            leftTime += context.getString(R.string.widget_hour);
        }
        if (min >= 0) {
            leftTime += " " + min;
            leftTime += context.getString(R.string.widget_min);
        }
        return leftTime;
    }

    /**
     * timeday2 must be an eight-digit yyyyMMdd number. Its digits become year, month minus one and
     * day, so an MM of 11 is passed as month 10.
     */
    public static long getTimestampByTimeday2(long timeday2) {
        String timeday = timeday2 + "";
        return TimeUtil.getTimestamp(0, Integer.parseInt(timeday.substring(0, 4)),
                Integer.parseInt(timeday.substring(4, 6)) - 1, Integer.parseInt(timeday.substring(6, 8)));
    }

    /**
     * Adds the "HHmm" time2 to the day from timeday2, reversing how createDayMedicationAlert
     * stores TimeDay2 and Time2.
     */
    public static long getTimestampByTime2(long timeday2, String time2) {
        long daytimestamp = getTimestampByTimeday2(timeday2);
        return TimeUtil.getTimestamp(daytimestamp, Integer.parseInt(time2.substring(0, 2)),
                Integer.parseInt(time2.substring(2, 4)));
    }

}
