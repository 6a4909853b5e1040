package unnamed;

import java.util.Formatter;

/** Time labels for the video screens. */
public class TimeFormatUtils {
    /** mm:ss, or h:mm:ss from an hour up, in whole seconds (the milliseconds are cut off). */
    public static String formatTime(StringBuilder builder, Formatter formatter, long timeMs) {
        long totalSeconds = timeMs / 1000;
        // For example, 3,725,400 ms is 3725 s and gives "1:02:05"; 65,000 ms gives "01:05".
        long seconds = totalSeconds % 60, minutes = (totalSeconds / 60) % 60, hours = totalSeconds / 3600;
        // The formatter is expected to write into builder, so it is emptied first. Otherwise the
        // earlier label would lead the result.
        builder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }
}
