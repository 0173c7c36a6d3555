/*
 * Refreshes a fixed list of image files in the map view's cache directory on a background thread.
 * The cutoff is fixed when the thread is constructed, fourteen days earlier. Each file modified
 * before that time is overwritten with bytes streamed from a remote address built from the file's
 * name. A failure on one file is logged, and the loop moves on to the next name.
 */
package unnamed;

import android.util.Log;

import com.solviren.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

public final class AssetUpdater extends Thread {
    private final String[] assetNames = new String[]{"logo_hdpi.png", "logo_mdpi.png", "navteqlogo_hdpi.png", "navteqlogo_mdpi.png", "osmlogo_hdpi.png", "osmlogo_mdpi.png"};
    /**
     * Milliseconds since the epoch. A file that does not exist reports a lastModified of 0, which
     * is below this cutoff, so a missing file is always downloaded.
     */
    private long cutoffTime;
    private MapView mapView;

    public AssetUpdater(MapView mapView) {
        this.mapView = mapView;
        Calendar cal = Calendar.getInstance();
        // Moves the calendar back fourteen days. For example, if the thread is built on the 20th,
        // any file last modified before the same time of day on the 6th is refreshed.
        cal.add(Calendar.DAY_OF_MONTH, -14);
        this.cutoffTime = cal.getTimeInMillis();
    }

    public final void run() {
        try {
            for (String assetName : this.assetNames) {
                // The path is the cache directory's absolute path, then the platform separator,
                // then the asset name.
                File assetFile = new File(new StringBuilder(String.valueOf(this.mapView.getContext().getCacheDir().getAbsoluteFile())).append(File.separator).append(assetName).toString());
                if (assetFile.lastModified() < this.cutoffTime) {
                    FileOutputStream out = null;
                    InputStream in = null;
                    try {
                        // Opening the output stream truncates the existing file before any
                        // downloaded bytes arrive.
                        out = new FileOutputStream(assetFile);
                        in = MapUtils.executeAsStream(new StringBuilder("http://content.mqcdn.com/mobile/android/").append(assetName).toString(), null);
                        // Copies in 1024-byte chunks until read returns 0 or -1.
                        byte[] b = new byte[1024];
                        while (true) {
                            int read = in.read(b);
                            if (read <= 0) {
                                break;
                            }
                            out.write(b, 0, read);
                        }
                        // Both streams are closed on success and again in each catch branch.
                        // Errors from close are swallowed so they cannot replace the outcome of
                        // the copy.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ex) {
                        // A failed download or write is logged, and the loop goes on to the next
                        // asset name.
                        Log.w("mq.android.maps.assetupdater", "unable to update assets", ex);
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Throwable th) {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                        // Only non-Exception throwables reach this branch, and they are rethrown
                        // after the streams are closed, so they leave run.
                        throw th;
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-file try, such as resolving the cache directory.
            Log.w("mq.android.maps.assetupdater", "unable to update assets", e);
        }
    }
}
