/*
 * Loads images by URL into ImageViews through a memory cache, a file cache keyed by the URL's
 * hash, and the network. displayImage serves a memory hit at once; otherwise it shows a
 * placeholder and hands a DownloadTask to a two-thread pool, which calls loadBitmap and posts the
 * result back to the UI thread. pendingViews maps each view to the last URL requested for it, and
 * isRequestStale compares requests against that map so that a view rebound to another URL skips
 * the older result.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.zalvodex.remaxpros.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	public MemoryCache memoryCache;
	public CacheDirectory diskCache;
	/**
	 * Weakly keyed so that discarded views drop out; wrapped as synchronized because worker
	 * threads read it while the UI thread writes it.
	 */
	private Map<ImageView, String> pendingViews;
	private ExecutorService executor;
	
	/**
	 * Makes two passes over the file: the first reads only the dimensions, the second decodes with
	 * a power-of-two sample size. A missing or unreadable file yields null.
	 */
	static private Bitmap decodeFile(File file) {
		Bitmap myBitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			int maxSize = 180;
			int scale = 1;
			// Halves while both halved sides stay at least 180: 1000x800 becomes 500x400, then
			// 250x200, then stops because 125 < 180, so scale is 4.
			do {
				if(originalWidth / 2 < maxSize) {
					break;
				}
				if(originalHeight / 2 < maxSize) {
					break;
				}
				originalWidth /= 2;
				originalHeight /= 2;
				scale *= 2;
			} while(true);
			BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
			sampledOptions.inSampleSize = scale;
			in = new FileInputStream(file);
			myBitmap = BitmapFactory.decodeStream(in, null, sampledOptions);
			in.close();
		} catch(IOException ioexception) {
			myBitmap = null;
		}
		return myBitmap;
	}
	
	/**
	 * A read or write error ends the copy and is passed on, so the caller drops the partial file.
	 * Neither stream is closed here.
	 */
	private static void copyStream(InputStream instream, OutputStream os) {
		try {
			byte buffer[] = new byte[1024];
			do {
				int count = instream.read(buffer, 0, 1024);
				if(count != -1) {
					os.write(buffer, 0, count);
				} else {
					break;
				}
			} while(true);
		} catch(Exception exception) {
			throw new RuntimeException(exception);
		}
	}
	
	@SuppressWarnings("unused")
	Bitmap loadBitmap(String url) {
		// The cache file name is the URL's hashCode in decimal, so URLs with equal hashes share
		// one file.
		String fileName = String.valueOf(url.hashCode());
		File f = new File(diskCache.directory, fileName);
		Bitmap bitmap = decodeFile(f);
		// Null means no usable cached file, so the image is downloaded into that file and then
		// decoded from the file, which applies the same downsampling.
		if(bitmap == null) {
			InputStream is = null;
			OutputStream os = null;
			try {
				Log.w("Downloading", url);
				URL imageUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
				// Connect timeout is 8 s and read timeout is 10 s.
				con.setConnectTimeout(8000);
				con.setReadTimeout(10000);
				con.setInstanceFollowRedirects(true);
				InputStream error = con.getErrorStream();
				is = con.getInputStream();
				os = new FileOutputStream(f);
				copyStream(is, os);
				os.close();
				bitmap = decodeFile(f);
			} catch(Throwable ex) {
				ex.printStackTrace();
				// a failed download leaves no partial file in the disk cache
				f.delete();
				// When memory runs out, the memory cache is emptied to release its bitmaps.
				if(ex instanceof OutOfMemoryError) {
					memoryCache.clear();
				}
				bitmap = null;
			} finally {
				try {
					if(is != null) is.close();
					if(os != null) os.close();
				} catch(IOException exception) { }
			}
		}
		return bitmap;
	}
	
	public ImageLoader(Context context) {
		memoryCache = new MemoryCache();
		pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		diskCache = new CacheDirectory(context);
		executor = Executors.newFixedThreadPool(2);
	}
	
	/**
	 * Sets images directly, so it must run on the UI thread. The view is bound to the URL first,
	 * which makes any earlier request still in flight for this view stale.
	 */
	public final void displayImage(String url, ImageView imageView, ListingsViewSwitcher callback) {
		pendingViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if(callback != null) {
				callback.showContent();
			}
		} else {
			ImageRequest request = new ImageRequest(this, url, imageView, callback);
			executor.submit(new DownloadTask(this, request));
			imageView.setImageResource(R.drawable.image_bg);
		}
	}
	
	/**
	 * A request is stale when its view has no recorded URL or a URL other than the request's.
	 */
	final boolean isRequestStale(ImageRequest request) {
		String currentViewUrl = pendingViews.get(request.view);
		return currentViewUrl == null || !currentViewUrl.equals(request.url);
	}
}
