package com.belnotix.commons.util;

public final class TimeFormatUtils {
    private static final long[] UNIT_MILLIS = {24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L};
    private static final String[] UNIT_NAMES = {"d", "h", "m", "s"};

    /**
     * The time in days, hours, minutes and seconds, from the largest unit that is not zero and with
     * at most the given number of units, e.g. "2h 5m 30s".
     */
    public static String formatTime(long millis, int parts) {
        StringBuilder builder = new StringBuilder();
        int shown = 0;
        // At most parts units are written; with 0 parts the result is empty.
        for (int i = 0; i < UNIT_MILLIS.length && shown < parts; i++) {
            long value = millis / UNIT_MILLIS[i];
            millis %= UNIT_MILLIS[i];
            // Leading zero units are skipped, later zeros are kept and seconds are always reached,
            // so 0 gives "0s" and 3 600 000 with 2 parts gives "1h 0m".
            if (value > 0 || shown > 0 || i == UNIT_MILLIS.length - 1) {
                if (shown > 0) {
                    builder.append(' ');
                }
                builder.append(value).append(UNIT_NAMES[i]);
                shown++;
            }
        }
        return builder.toString();
    }
}
