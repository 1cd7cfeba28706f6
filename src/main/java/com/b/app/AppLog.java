package com.b.app;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's log; messages are String.format patterns.
 */
public class AppLog {

    public static final String TAG = "AppLog";

    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void log(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Records named markers with the thread and time of each, and logs them all at finish. Only
     * used while enabled.
     */
    public static class MarkerLog {
        public static boolean enabled = false;

        private final List<Marker> markers = new ArrayList<>();
        private boolean finished = false;

        public synchronized void add(String name, long threadId) {
            if (finished) {
                throw new IllegalStateException("Marker added to finished log");
            }
            markers.add(new Marker(name, threadId, SystemClock.elapsedRealtime()));
        }

        /**
         * Logs the total time under the header, then each marker with the time since the one
         * before it.
         */
        public synchronized void finish(String header) {
            finished = true;
            if (markers.isEmpty()) {
                return;
            }
            long previous = markers.get(0).time;
            log("(%-4d ms) %s", markers.get(markers.size() - 1).time - previous, header);
            for (Marker marker : markers) {
                log("(+%-4d) [%2d] %s", marker.time - previous, marker.thread, marker.name);
                previous = marker.time;
            }
        }

        private static class Marker {
            final String name;
            final long thread;
            final long time;

            Marker(String name, long thread, long time) {
                this.name = name;
                this.thread = thread;
                this.time = time;
            }
        }
    }
}
