package unnamed;

import android.util.Log;

import com.solviren.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

public final class AssetUpdater extends Thread {
    private final String[] assetNames = new String[]{"logo_hdpi.png", "logo_mdpi.png", "navteqlogo_hdpi.png", "navteqlogo_mdpi.png", "osmlogo_hdpi.png", "osmlogo_mdpi.png"};
    private long cutoffTime;
    private MapView mapView;

    public AssetUpdater(MapView mapView) {
        this.mapView = mapView;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -14);
        this.cutoffTime = cal.getTimeInMillis();
    }

    public final void run() {
        Exception e;
        try {
            InputStream is = null;
            for (String assetName : this.assetNames) {
                File assetFile = new File(new StringBuilder(String.valueOf(this.mapView.getContext().getCacheDir().getAbsoluteFile())).append(File.separator).append(assetName).toString());
                if (assetFile.lastModified() < this.cutoffTime) {
                    FileOutputStream out = null;
                    InputStream is2 = null;
                    try {
                        out = new FileOutputStream(assetFile);
                        is2 = MapUtils.executeAsStream(new StringBuilder("http://content.mqcdn.com/mobile/android/").append(assetName).toString(), null);
                        byte[] b = new byte[1024];
                        while (true) {
                            int read = is2.read(b);
                            if (read <= 0) {
                                break;
                            }
                            out.write(b, 0, read);
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e2) {
                            }
                        }
                        if (is2 != null) {
                            try {
                                is2.close();
                            } catch (Exception e3) {
                            }
                        }
                    } catch (Exception ex) {
                        Log.w("mq.android.maps.assetupdater", "unable to update assets", ex);
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e4) {
                            }
                        }
                        if (is2 != null) {
                            try {
                                is2.close();
                            } catch (Exception e5) {
                            }
                        }
                    } catch (Throwable th) {
                        is = is2;
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e6) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e7) {
                            }
                        }
                        throw th;
                    }
                }
            }
        } catch (Exception e8) {
            e = e8;
            Log.w("mq.android.maps.assetupdater", "unable to update assets", e);
        }
    }
}
