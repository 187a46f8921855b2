/*
 * Shared store for one set of classes and the user's picks among them. setClasses indexes the
 * classes by start time and by day, and the lookups read those indexes. addSelected and
 * removeSelected keep a selected list and map in step with a subscribed list. The getters build
 * maps, status filters and point totals from the subscribed list. collectOverlapping fills a
 * reused list that getMatchedClasses exposes.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.Context;

import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;
import com.selmelia.tutormobile_android.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager class for subscribe list.
 *
 */
public class SubscribeClassManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile SubscribeClassManager instance;

    /**
     * The list last given to setClasses; collectOverlapping scans it.
     */
    private List<SessionSummary> classes;
    /**
     * Keyed by class start time.
     */
    private Map<Long, SessionSummary> classesById;
    /**
     * Keyed by the start time truncated to its day; each value holds that day's classes in input
     * order.
     */
    private Map<Long, List<SessionSummary>> classesByDay;
    /**
     * Classes the user has subscribed to; the getters and getTotalPoints read this list.
     */
    private List<SubscribeClassInfoData> subscribed;
    /**
     * Keyed by start time, so two picks with the same start keep only the later one here, while
     * selectedList keeps both.
     */
    private Map<Long, SubscribeClassInfoData> selectedById;
    private List<SubscribeClassInfoData> selectedList;
    private List<SubscribeClassInfoData> pendingList;
    /**
     * Reused result of collectOverlapping.
     */
    private List<SessionSummary> matchedClasses;

    private Context context;

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static SubscribeClassManager getInstance(Context context) {
        if (null == instance) {
            synchronized (SubscribeClassManager.class) {
                if (null == instance) {
                    instance = new SubscribeClassManager(context);
                }
            }
        }
        return instance;
    }

    private SubscribeClassManager(Context context) {
        this.context = context;
        initLists();
    }

    private void initLists(){
        //time of class as key
        classesById = new HashMap<>();
        classes = new ArrayList<>();
        //key is truncated time of the day
        classesByDay = new HashMap<>();

        subscribed = new ArrayList<>();
        selectedById = new HashMap<>();
        selectedList = new ArrayList<>();
        pendingList = new ArrayList<>();

        matchedClasses = new ArrayList<>();
    }

    /**
     * Add to the selected lists and the subscribed list.
     */
    public void addSelected(SubscribeClassInfoData classInfo) {
        addToSelectedLists(classInfo);
        addToSubscribed(classInfo);
    }

    /**
     * Add to the selected list and map.
     */
    private void addToSelectedLists(SubscribeClassInfoData classInfo) {
        selectedList.add(classInfo);
        // The start time is the key, so removal looks the entry up by the start time of the
        // matched object.
        selectedById.put(classInfo.getStartTime(), classInfo);
    }

    private void addToSubscribed(SubscribeClassInfoData classInfo) {
        subscribed.add(classInfo);
    }

    /**
     * Remove from all selected lists.
     */
    public void removeSelected(SubscribeClassInfoData classInfo) {
        removeFromSelectedList(classInfo);
        removeFromSubscribed(classInfo);
    }

    private void removeFromSubscribed(SubscribeClassInfoData classInfo) {
        SubscribeClassInfoData subscribedClass = findMatching(subscribed, classInfo);
        if (null != subscribedClass) {
            subscribed.remove(subscribedClass);
        }
    }

    /**
     * Finds the class matching the given one in the target list.
     */
    private SubscribeClassInfoData findMatching(List<SubscribeClassInfoData> target,
                                                SubscribeClassInfoData classInfo) {
        // Tries equals first; if that fails, takes the first entry isSameClass accepts. Returns
        // null when neither matches, and callers then leave their lists unchanged.
        if (!target.contains(classInfo)) {
            for (SubscribeClassInfoData info : target) {
                if (isSameClass(classInfo, info)) {
                    return info;
                }
            }
        } else {
            return classInfo;
        }
        return null;
    }

    public static boolean isSameClass(SubscribeClassInfoData classInfo, SubscribeClassInfoData compareTo) {
        return SubscribeClassInfoData.isSameClass(classInfo, compareTo);
    }

    /**
     * Remove from the selected list and map.
     */
    private void removeFromSelectedList(SubscribeClassInfoData classInfo) {
        SubscribeClassInfoData selectedClass = findMatching(selectedList, classInfo);
        if (null != selectedClass) {
            selectedById.remove(selectedClass.getStartTime());
            selectedList.remove(selectedClass);
        }
    }

    public void clearSelections() {
        clearSubscribed();
        clearSelectedLists();
    }

    public void clearSubscribed() {
        subscribed.clear();
    }

    public void clearSelectedLists() {
        selectedList.clear();
        selectedById.clear();
    }

    /**
     * Check if two time periods are overlapped.
     */
    public static boolean overlaps(long start1, long end1, long start2, long end2) {
        // The four checks also catch the case where one period holds the other. Ends count as
        // inside, so 10–20 and 20–30 overlap, and so do 0–100 and 10–20.
        return inRange(start1, start2, end2)
                || inRange(end1, start2, end2)
                || inRange(start2, start1, end1)
                || inRange(end2, start1, end1);
    }

    /**
     * Inclusive at both ends.
     */
    private static boolean inRange(long time, long start, long end) {
        return time >= start && time <= end;
    }

    /**
     * The old indexes are emptied first, so no class from an earlier set can be looked up
     * afterwards.
     */
    public void setClasses(List<SessionSummary> classes) {
        //Clear before building
        clearAll();

        this.classes = classes;
        for (SessionSummary cls : classes) {
            classesById.put(cls.getStartTime(), cls);
            addClassToDay(cls);
        }
    }

    private void addClassToDay(SessionSummary cls) {
        // Classes on the same calendar day share one key, so 09:00 and 18:00 on one day land in
        // the same list.
        long ts = DateUtils.truncateToDay(cls.getStartTime()).getTime();
        if (!classesByDay.containsKey(ts)) {
            List<SessionSummary> classOfDay = new ArrayList<>();
            classesByDay.put(ts,classOfDay);
        }
        getClassesOnDay(ts).add(cls);
    }

    /**
     * Returns null, not an empty list, for a day without classes.
     */
    public List<SessionSummary> getClassesOnDay(long time) {
        return classesByDay.get(DateUtils.truncateToDay(time).getTime());
    }

    /**
     * Looks up by exact start time; any other millisecond returns null.
     */
    public SessionSummary getClassById(long timeOfClass) {
        return null != classesById ? classesById.get(timeOfClass) : null;
    }

    /**
     * Collects the classes overlapping the time period of the given class.
     */
    public boolean collectOverlapping(SubscribeClassInfoData classInfo) {
        // Cleared on each call, so the list reflects only the latest class checked.
        matchedClasses.clear();
        boolean hasMatch = false;
        for (SessionSummary sessionSummary : classes) {
            if (overlaps(classInfo.getStartTime(), classInfo.getEndTime(),
                    sessionSummary.getStartTime(), sessionSummary.getEndTime())) {
                matchedClasses.add(sessionSummary);
                hasMatch = true;
            }
        }
        return hasMatch;
    }

    /**
     * Returns the live list, which the next collectOverlapping call clears and refills.
     */
    public List<SessionSummary> getMatchedClasses() {
        return matchedClasses;
    }

    private void clearAll() {
        classes.clear();
        classesById.clear();
        classesByDay.clear();
    }

    /**
     * Get map version of subscribed list.
     */
    public Map<Long, SubscribeClassInfoData> getSelectedById() {
        // Builds a new map from the subscribed list on every call, not from selectedById; a later
        // entry with the same start time replaces an earlier one.
        Map<Long, SubscribeClassInfoData> subscribeClassInfoDataSparseArray =
                new HashMap<>();

        for (SubscribeClassInfoData info : subscribed) {
            subscribeClassInfoDataSparseArray.put(info.getStartTime(), info);
        }

        return subscribeClassInfoDataSparseArray;
    }

    /**
     * Get subscribed classes of the given status.
     */
    public List<SubscribeClassInfoData> getSelectedByStatus(int status) {
        // Compares the given status with each class's session type; returns a new list, empty when
        // nothing matches.
        List<SubscribeClassInfoData> subscribeClassInfoDataList = new ArrayList<>();
        for (SubscribeClassInfoData info : subscribed) {
            if (status == info.getSessionType()) {
                subscribeClassInfoDataList.add(info);
            }
        }
        return subscribeClassInfoDataList;
    }

    public List<SubscribeClassInfoData> getSubscribed() {
        return subscribed;
    }

    /**
     * Adds usePoints only for session types PointsManager allows. Example: classes of types 1 and
     * 4 using 2 points each give 4 when no secondary contract is loaded, and 2 when one is.
     */
    public double getTotalPoints() {
        double sum = 0;

        for (SubscribeClassInfoData info : subscribed) {
            if (PointsManager.getInstance().isAllowed(info.getSessionType())) {
                sum += info.getUsePoints();
            }
        }
        return sum;
    }
}
