package com.belnotix.commons.util;

import com.badlogic.gdx.utils.aa;

import java.util.Iterator;

/**
 * Records wall-clock start and end times per id; starting the same id again overwrites its start
 * time.
 */
public class ProcessingTimeRecorder {

    private aa<String, Long> startTimes;
    private aa<String, Long> endTimes;

    private static final ProcessingTimeRecorder defaultInstance = new ProcessingTimeRecorder();

    public ProcessingTimeRecorder() {
        startTimes = new aa<>();
        endTimes = new aa<>();
    }

    public static ProcessingTimeRecorder getDefault() {
        return defaultInstance;
    }

    public void start(String id) {
        startTimes.a(id, System.currentTimeMillis());
    }

    public long end(String id) {
        long endTime = System.currentTimeMillis();
        long startTime = getStartTime(id);
        endTimes.a(id, endTime);

        // Ending an id that never started returns 0, but its end time is still recorded.
        return startTime > 0 ? (endTime - startTime) : 0;
    }

    public long getStartTime(String id) {
        Long startTime = startTimes.a(id);
        return startTime != null ? startTime : 0;
    }

    public long getEndTime(String id) {
        Long endTime = endTimes.a(id);
        return endTime != null ? endTime : 0;
    }

    public long getProcessDuration(String id) {
        long startTime = getStartTime(id);
        // Without an end time this gives a negative value, since the end reads as 0.
        return startTime > 0 ? (getEndTime(id) - startTime) : 0;
    }

    public void printProcessDurations() {
        Iterator iterator = startTimes.c().b();
        while (iterator.hasNext()) {
            aa.b_2 entry = (aa.b_2) iterator.next();
            String id = (String) entry.a;
            long startTime = (Long) entry.b;
            long endTime = getEndTime(id);

            long duration = endTime - startTime;
            // Ids started but not yet ended print only their start time.
            if (endTime > 0) {
                System.out.println(String.format("%s: %d (start: %d, end: %d)", id, duration, startTime, endTime));
            }
            else {
                System.out.println(String.format("%s: started at: %d", id, startTime));
            }
        }
    }
}
