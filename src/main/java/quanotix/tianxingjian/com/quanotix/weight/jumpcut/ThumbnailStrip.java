package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A horizontal strip of square frame thumbnails, one per frameInterval milliseconds, loaded off
 * the main thread.
 */
class ThumbnailStrip {
    public static boolean DEBUG = false;
    private FrameLoadTask loadTask;
    private List<Bitmap> bitmaps;


    private Rect bounds;
    private Paint paint;

    private volatile boolean cancelled;
    private Object doneLock = new Object();
    private long duration;
    private long startTime;
    private ThumbnailListener listener;
    private int frameHeight;
    private Object lock = new Object();
    private long durationOverride;
    private int frameInterval;

    ThumbnailStrip() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect();
    }

    private void setWidth(int width) {
        int left = bounds.left;
        int top = bounds.top;
        int bottom = bounds.bottom;
        setBounds(left, top, width + left, bottom);
    }

    /**
     * Recycles every bitmap and drops the list; a running load sees the null list and aborts
     * instead of adding. doneLock keeps it from running while the load adds to or pads the list.
     */
    void release() {
        cancelled = true;
        synchronized (doneLock) {
            if (bitmaps != null) {
                for (Bitmap bitmap : bitmaps) {
                    bitmap.recycle();
                }

                bitmaps.clear();
                bitmaps = null;
            }
        }
    }

    void offset(int x, int y) {
        setBounds(bounds.left + x, bounds.top + y, bounds.right + x, bounds.bottom + y);
    }


    /**
     * Wakes the load task if it is waiting for a non-zero height; lock is nulled after the first
     * wait, so later calls skip this. It is read once, as the task may null it meanwhile.
     */
    void setBounds(int l, int t, int r, int b) {
        bounds.set(l, t, r, b);

        Object heightLock = lock;
        if (heightLock != null) {
            synchronized (heightLock) {
                heightLock.notify();
            }
        }
    }


    void setStartTime(long time) {
        startTime = time;
    }


    /**
     * Bitmaps are laid edge to edge from the left bound; this assumes bitmaps is non-null, so
     * calling after release throws.
     */
    void draw(Canvas canvas) {
        int left = bounds.left;
        int top = bounds.top;

        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, left, top, paint);
            left += bitmap.getWidth();
        }
    }

    /**
     * Cancels any previous load, blocks until it reports finished and then frees its bitmaps, so
     * two tasks never fill the same list and none adds to a freed one. A task cancelled before it
     * started never runs, and is not waited for.
     */
    void startLoad(String path) {
        // cancel previous unfinished task
        if (loadTask != null) {

            if (DEBUG) Log.i("Frame", "frame cancel");

            // A running task stops at its next frame; this is set first, so a task woken from its
            // wait for a height by the cancel never scales a frame to that zero height.
            cancelled = true;
            if (!loadTask.isFinished()) {
                loadTask.cancel(true);
            }

            // The checks are repeated under doneLock so a notify sent before wait is not missed,
            // and a task that starts after them finds itself cancelled.
            synchronized (doneLock) {
                if (loadTask.started && !loadTask.isFinished()) {
                    try {
                        doneLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // do clean
            release();
        }

        cancelled = false;

        if (bitmaps == null) {
            bitmaps = new CopyOnWriteArrayList<>();
        }

        loadTask = new FrameLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    void setListener(ThumbnailListener l) {
        this.listener = l;
    }

    Rect getBounds() {
        return bounds;
    }

    void setDurationOverride(long durationOverride) {
        this.durationOverride = durationOverride;
    }


    /**
     * Maps a time in milliseconds to an x offset; e.g. 4500 of 9000 ms across 300 px gives 150.
     */
    int timeToX(long time) {
        int width = bounds.width();
        if (width > 0) {
            // With duration 0 the float division gives infinity or NaN, and the int cast yields
            // Integer.MAX_VALUE or 0.
            return (int) ((float) time / duration * width);
        }
        return 0;
    }

    long getDuration() {
        return duration;
    }

    interface ThumbnailListener {
        void onLoadStart();
        void onFrameAdded();
    }

    class FrameLoadTask extends AsyncTask<String, Object, Void> {
        private volatile boolean finished = false;
        private boolean started = false;
        private boolean aborted = false;

        public boolean isFinished() {
            return finished;
        }

        /**
         * Runs on a pool thread: reads duration, waits for a height, then adds square thumbnails
         * as they decode.
         */
        protected Void extractFrames(String... params) {

            MediaMetadataRetriever retriever;
            String path = params[0];

            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
            } catch (Exception e) {
                // An unreadable source ends the task; it is marked finished so a later startLoad
                // does not wait for it.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                finished = true;
                synchronized (doneLock) {
                    doneLock.notify();
                }
                return null;
            }

            // Long.MAX_VALUE is treated as unset, the same as zero or negative.
            if (durationOverride > 0 && durationOverride < Long.MAX_VALUE) {
                duration = durationOverride;
            }
            else {
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    duration = Long.parseLong(durationStr);
                } catch (Exception e) {
                    duration = 0;
                }
            }

            // Clips longer than 9 seconds get one frame per 3 s, others one per second.
            frameInterval = duration > 9000 ? 3000 : 1000;

            int stripHeight = bounds.height();
            if (stripHeight == 0) {
                // wait util set bound
                synchronized (lock) {
                    try {
                        // Waits until setBounds gives a height; one set before this wait starts is
                        // seen here and not waited for.
                        while (bounds.height() == 0) {
                            lock.wait();
                        }
                        stripHeight = bounds.height();
                        lock = null;
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            // Rounds up: 10000 ms at 3000 ms intervals gives 4 frames.
            int expectedCount = (int) (duration / frameInterval);
            if (duration % frameInterval != 0) {
                expectedCount += 1;
            }

            frameHeight = stripHeight;
            // Each frame is a square of the strip height, so the width is count times height.
            setWidth(expectedCount * frameHeight);

            if (DEBUG) Log.i("Frame", "frame count " + expectedCount);

            if (listener != null) {
                listener.onLoadStart();
            }

            for (long pos = startTime;
                 pos < startTime + duration;
                 pos += frameInterval) {
                // getFrameAtTime takes microseconds, hence the factor 1000.
                Bitmap frame = retriever.getFrameAtTime(pos * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

                if (frame == null) continue;

                int width = frame.getWidth();
                int height = frame.getHeight();
                int x = 0, y = 0;
                int side = 0;

                // Centre-crop to a square using the shorter side; e.g. 1920x1080 crops x = 420,
                // side 1080.
                if (width > height) {
                    x = (width - height) / 2;
                    side = height;
                } else if (height > width) {
                    y = (height - width) / 2;
                    side = width;
                }


                if (cancelled) {
                    frame.recycle();
                    break;
                }

                if (width != height) {
                    Bitmap square = Bitmap.createBitmap(frame, x, y, side, side);
                    frame.recycle();
                    frame = square;
                }

                Bitmap scaled = Bitmap.createScaledBitmap(frame, stripHeight, stripHeight, false);
                frame.recycle();

                // A null list means release ran meanwhile; the scaled bitmap is then not stored.
                synchronized (doneLock) {
                    if (bitmaps == null) {
                        scaled.recycle();
                        aborted = true;
                        break;
                    }

                    bitmaps.add(scaled);
                }
                if (listener != null) {
                    listener.onFrameAdded();
                }
            }

            try {
                retriever.release();
            } catch (Exception ignored) {
            }

            if (aborted || cancelled) {
                finished = true;
                synchronized (doneLock) {
                    doneLock.notify();
                }
                return null;
            }

            // release waits for doneLock, so the list is padded whole or, once freed, not at all.
            synchronized (doneLock) {
                if (DEBUG && bitmaps != null) Log.i("Frame", "frame size " + bitmaps.size());

                // fill if less; a null list means release ran after the check above
                if (bitmaps != null && bitmaps.size() > 0) {
                    // Pads with the last frame so the strip reaches expectedCount; the same Bitmap
                    // instance is added repeatedly, so release recycles it more than once.
                    int n = expectedCount - bitmaps.size();
                    Bitmap last = bitmaps.get(bitmaps.size() - 1);
                    for (int i = 0; i < n; i++) {
                        bitmaps.add(last);
                        if (listener != null) {
                            listener.onFrameAdded();
                        }
                    }
                }
            }

            finished = true;
            synchronized (doneLock) {
                doneLock.notify();
            }
            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            synchronized (doneLock) {
                started = true;
                if (isCancelled()) {
                    finished = true;
                    return null;
                }
            }
            return extractFrames(params);
        }
    }
}
