/*
 * Measures named time spans in wall-clock milliseconds. start records a start time under an id,
 * end records the end time and returns the span, and later calls read or print what was stored. A
 * zero start or end time stands for a missing entry. getDefault shares one instance, and other
 * instances can be created independently.
 */
package com.belnotix.commons.util;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;

public class ProcessingTimeRecorder {

    private ObjectMap<String, Long> startTimes;
    private ObjectMap<String, Long> endTimes;

    private static final ProcessingTimeRecorder defaultInstance = new ProcessingTimeRecorder();

    public ProcessingTimeRecorder() {
        startTimes = new ObjectMap<>();
        endTimes = new ObjectMap<>();
    }

    public static ProcessingTimeRecorder getDefault() {
        return defaultInstance;
    }

    public void start(String id) {
        startTimes.put(id, System.currentTimeMillis());
    }

    /**
     * Returns 0 when the id was never started; for example, a start at 1000 and an end at 1250
     * gives 250. Calling end again overwrites the end time.
     */
    public long end(String id) {
        long endTime = System.currentTimeMillis();
        long startTime = getStartTime(id);
        endTimes.put(id, endTime);

        return startTime > 0 ? (endTime - startTime) : 0;
    }

    public long getStartTime(String id) {
        Long startTime = startTimes.get(id);
        return startTime != null ? startTime : 0;
    }

    public long getEndTime(String id) {
        Long endTime = endTimes.get(id);
        return endTime != null ? endTime : 0;
    }

    public long getProcessDuration(String id) {
        long startTime = getStartTime(id);
        // Without an end time the duration is 0, as without a start time.
        return startTime > 0 && getEndTime(id) > 0 ? (getEndTime(id) - startTime) : 0;
    }

    /**
     * Walks only started ids, so an id ended without a start is not printed, and unfinished ones
     * show their start time only.
     */
    public void printProcessDurations() {
        Iterator<ObjectMap.Entry<String, Long>> iterator = startTimes.entries().iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, Long> entry = iterator.next();
            String id = entry.key;
            long startTime = entry.value;
            long endTime = getEndTime(id);

            long duration = endTime - startTime;
            if (endTime > 0) {
                System.out.println(String.format("%s: %d (start: %d, end: %d)", id, duration, startTime, endTime));
            }
            else {
                System.out.println(String.format("%s: started at: %d", id, startTime));
            }
        }
    }
}
