/*
 * Buffers snoozed appointments and alerts in memory and merges them with the ones the database
 * reports as due, so a snoozed item fires again after the configured snooze delay. The setSnooze
 * methods store each item under a "snoozeTimestamp,id" key. The getNotify methods take the
 * database list, append every buffered entry whose key time falls in the current minute, delete
 * those entries so they fire once, and sort the merged list by time. All public entry points are
 * static and synchronized on the class, and they share the two maps of one lazily created
 * instance.
 */
package com.valmenix.mypillbox.manager;

import android.content.Context;

import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlertsManager {

    private static AlertsManager mInstance;
    /**
     * Snoozed appointments keyed "snoozeTimestamp,id"; snoozing the same id again at another time
     * adds a second entry rather than replacing the first.
     */
    private Map<String, AppointEntity> mAppoints = new HashMap<String, AppointEntity>();
    /**
     * Snoozed alerts, keyed the same way as mAppoints.
     */
    private Map<String, AlertEntity> mAlerts = new HashMap<String, AlertEntity>();

    public static synchronized AlertsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlertsManager();
        }
        return mInstance;
    }

    /**
     * Dropping the instance discards every buffered snooze; the next getInstance call starts with
     * empty maps.
     */
    public static void destory() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    private AlertsManager() {
    }

    /**
     * remove the buffered snooze appoint with the given id.
     * 
     * @param id
     *            appoint id
     */
    public static synchronized void removeAppoint(String id) {
        AlertsManager instance = AlertsManager.getInstance();
        Set<String> key = instance.mAppoints.keySet();
        // The break right after the removal ends the loop, so the key set iterator is never used
        // after the map changes; only the first entry with a matching id is removed.
        for (Iterator<String> it = key.iterator(); it.hasNext();) {
            String timeKey = it.next();
            AppointEntity value = instance.mAppoints.get(timeKey);
            // Ids are compared as strings, so an entity id of 42 matches the argument "42".
            String appointId = "" + value.getId();
            if (appointId.equals(id)) {
                instance.mAppoints.remove(timeKey);
                break;
            }
        }
    }

    /**
     * set snooze appoints
     * 
     * @param context
     * @param appoints
     */
    public static synchronized void setSnoozeApponits(Context context,
            List<AppointEntity> appoints) {
        AlertsManager instance = AlertsManager.getInstance();
        // Snooze minutes are turned into milliseconds (60000 per minute) and added to the current
        // minute timestamp; a snooze of 10 puts the target 600000 ms after the current minute.
        long timestamp = ShareManager.getSnoozeTime(context) * 60000L
                + TimeUtil.getMinuteTimestamp(System.currentTimeMillis());
        for (AppointEntity appoint : appoints) {
            // An appointment is buffered only if its own scheduled minute lies after the snooze
            // target, so one already due before the snooze ends is not queued again.
            if (timestamp < TimeUtil.getMinuteTimestamp(appoint.getTimestamp()))
                instance.mAppoints.put(timestamp + "," + appoint.getId(),
                        appoint);
        }
    }

    /**
     * get notify appoints: database and buffer
     * 
     * @param context
     */
    public static synchronized List<AppointEntity> getNotifyAppoints(
            Context context) {
        AlertsManager instance = AlertsManager.getInstance();
        List<AppointEntity> list = AppointmentSet
                .getDowithAppointments(context);
        List<AppointEntity> bufferList = instance
                .getNotifyBufferAppoints();
        // addAll appends to the list returned by AppointmentSet, so buffered entries follow the
        // database ones before sorting.
        list.addAll(bufferList);
        // Collections.sort is stable, so items with equal timestamps keep the database-first
        // order.
        if (list.size() > 0)
            Collections.sort(list, new CompareAppoint());
        return list;
    }

    /**
     * get the buffered appointments which time equal to current time, and
     * remove them from buffer.
     */
    private static List<AppointEntity> getNotifyBufferAppoints() {
        AlertsManager instance = AlertsManager.getInstance();
        long time = System.currentTimeMillis();
        List<AppointEntity> list = new ArrayList<AppointEntity>();
        List<String> timeKeys = new ArrayList<String>();
        Set<String> key = instance.mAppoints.keySet();
        for (Iterator<String> it = key.iterator(); it.hasNext();) {
            String timeKey = it.next();
            // Both times are formatted to the minute, so a key matches whenever its snooze time
            // and now fall in the same calendar minute, whatever the seconds.
            String currentTime = TimeUtil.getStringByStamp(time,
                    "yyyyMMdd HH:mm");
            String snoozeTime = TimeUtil.getStringByStamp(
                    Long.parseLong(timeKey.split(",")[0]), "yyyyMMdd HH:mm");
            if (currentTime.equals(snoozeTime)) {
                // Matching keys are collected and removed after the loop, so the key set is not
                // changed while it is being iterated.
                timeKeys.add(timeKey);
                list.add(instance.mAppoints.get(timeKey));
            }
        }
        // remove the listed appoints from the buffer, so the same snooze
        // appoint is not notified again.
        for (String temp : timeKeys) {
            instance.mAppoints.remove(temp);
        }

        return list;
    }

    /**
     * get notify alerts: database and buffer
     * 
     * @param context
     */
    public static synchronized List<AlertEntity> getNotifyAlerts(
            Context context) {
        // Same merge as getNotifyAppoints: database alerts first, then due buffered ones, sorted
        // by actual time.
        List<AlertEntity> list = AlertSet.getDowithAlerts(context);
        List<AlertEntity> bufferList = getNotifyBufferAlerts();
        list.addAll(bufferList);
        if (list.size() > 0)
            Collections.sort(list, new CompareAlert());
        return list;
    }

    /**
     * get the buffered alerts which time equal to current time, and remove them
     * from buffer.
     */
    private static List<AlertEntity> getNotifyBufferAlerts() {
        AlertsManager instance = AlertsManager.getInstance();
        long time = System.currentTimeMillis();
        List<AlertEntity> list = new ArrayList<AlertEntity>();
        List<String> timeKeys = new ArrayList<String>();
        Set<String> key = instance.mAlerts.keySet();
        for (Iterator<String> it = key.iterator(); it.hasNext();) {
            String timeKey = it.next();
            String currentTime = TimeUtil.getStringByStamp(time,
                    "yyyyMMdd HH:mm");
            String snoozeTime = TimeUtil.getStringByStamp(
                    Long.parseLong(timeKey.split(",")[0]), "yyyyMMdd HH:mm");
            if (currentTime.equals(snoozeTime)) {
                timeKeys.add(timeKey);
                list.add(instance.mAlerts.get(timeKey));
            }
        }
        // remove the listed alerts from the buffer, so the same snooze
        // alert is not notified again.
        for (String temp : timeKeys) {
            instance.mAlerts.remove(temp);
        }

        return list;
    }

    /**
     * set snooze alerts
     * 
     * @param context
     * @param alerts
     */
    public synchronized static void setSnoozeAlerts(Context context,
            List<AlertEntity> alerts) {
        AlertsManager instance = AlertsManager.getInstance();
        // Unlike appointments, the alert target is based on the raw current time and every alert
        // in the list is buffered without a time check; minute formatting in getNotifyBufferAlerts
        // still makes it fire in the target minute.
        long timestamp = ShareManager.getSnoozeTime(context) * 60000L
                + System.currentTimeMillis();
        for (AlertEntity alert : alerts) {
            // Two alerts with the same id snoozed in the same millisecond share a key, so the
            // later put replaces the earlier one.
            instance.mAlerts.put(timestamp + "," + alert.getId(), alert);
        }
    }

    /**
     * Orders alerts by ascending actual time; equal times compare as 0.
     */
    private static class CompareAlert implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            AlertEntity alert1 = (AlertEntity) object1;
            AlertEntity alert2 = (AlertEntity) object2;
            if (alert1.getActualTime() > alert2.getActualTime())
                return 1;
            else if (alert1.getActualTime() < alert2.getActualTime())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Orders appointments by ascending timestamp; equal timestamps compare as 0.
     */
    private static class CompareAppoint implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            AppointEntity appoint1 = (AppointEntity) object1;
            AppointEntity appoint2 = (AppointEntity) object2;
            if (appoint1.getTimestamp() > appoint2.getTimestamp())
                return 1;
            else if (appoint1.getTimestamp() < appoint2.getTimestamp())
                return -1;
            else
                return 0;
        }
    }
}
