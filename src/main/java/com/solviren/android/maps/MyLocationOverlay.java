/*
 * Shows the device's position on a map. It registers for GPS and network location updates and
 * keeps the latest accepted fix both as a Location and as a GeoPoint in microdegrees. drawFrame
 * then draws a pulsing ring, an icon shadow and an accuracy circle at that point. A network fix is
 * dropped while a GPS fix is recent, and the last network fix is replayed when GPS reports it is
 * out of service or temporarily unavailable. Orientation values rotate a marker view that the
 * constructor adds to the map. Nothing is drawn until startUpdates has run, and destroy nulls
 * mapView and locationManager, so it must be the last call.
 */
package com.solviren.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;

import unnamed.AutoFollowListener;
import unnamed.MapLayoutParams;
import unnamed.MapUtils;
import unnamed.MapViewListener;
import unnamed.MapOverlay;
import unnamed.GeoPoint;
import unnamed.MarkerView;
import unnamed.OrientationListener;

public class MyLocationOverlay extends MapOverlay implements SensorListener, LocationListener
{
	private final SensorEventListener sensorListener = new OrientationListener(this);
	/**
	 * Runnable stored by runWhenLocated until the first accepted fix arrives; only one is kept,
	 * and a later call replaces it.
	 */
	private Runnable pendingAction;
	/**
	 * 0 means the pulse is off, 1 means it is on but pulseStartTime has not been reset yet, and 2
	 * means it is running from pulseStartTime.
	 */
	private int pulseState;
	private boolean followLocation = false;
	/**
	 * Set to true by setFollowLocation; the static setCenterOnFix can clear it so that fixes stop
	 * recentering the map while following stays on.
	 */
	private boolean centerOnFix = false;
	/**
	 * Kept up to date by onStatusChanged for the network provider; the GPS fallback replays the
	 * last network fix only while this is true.
	 */
	private boolean networkAvailable;
	private SensorManager sensorManager = null;
	private LocationManager locationManager = null;
	/**
	 * Last first value received by onSensorChanged; the marker view is rotated by its negation.
	 */
	public float heading = 0.0F;
	private boolean visible = false;
	private MarkerView markerView;
	/**
	 * True from startUpdates until stopUpdates or destroy; while it is false drawFrame draws
	 * nothing.
	 */
	private boolean updatesRunning = false;
	private Location lastLocation = null;
	/**
	 * Latitude and longitude of lastLocation multiplied by one million and truncated to int.
	 */
	private GeoPoint geoPoint = null;
	private MapView mapView;
	private Location lastNetworkLocation = null;
	/**
	 * Wall-clock milliseconds of the last GPS fix. It is reset to 0 by a network fix and by the
	 * GPS fallback, so the next network fix is not filtered.
	 */
	private long lastGpsTime = 0L;
	private Drawable locationIcon = null;
	private Rect iconBounds = new Rect();
	private Paint bitmapPaint = null;
	/**
	 * Reused for every projection call in drawFrame and onLongPress, so no Point is allocated per
	 * frame.
	 */
	private Point scratchPoint = new Point();
	private int iconPadding;
	private Paint accuracyFillPaint;
	private Paint accuracyStrokePaint;

	/**
	 * The pulse cycle repeats every pulsePeriod ms; the ring shows during the first pulseDuration
	 * ms and grows to pulseMaxRadius pixels.
	 */
	private int accuracyColor = -11460275;
	private int iconGravity = 3;
	private int pulsePeriod = 2000;
	private double pulseDuration = 500.0D;
	private double pulseMaxRadius = 50.0D;
	private MapViewListener activeListener = null;
	private MapViewListener followListener = new AutoFollowListener(this);
	private long pulseStartTime;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.mapView = mapView;
		// Converts 10 dp to pixels with rounding; at a density of 1.5 this gives (int)(0.5 + 15) =
		// 15.
		iconPadding = (int)(0.5F + 10F * context.getResources().getDisplayMetrics().density);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		// "sensor" and "location" are the string values of Context.SENSOR_SERVICE and
		// Context.LOCATION_SERVICE.
		sensorManager = (SensorManager)context.getSystemService("sensor");
		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		locationManager = (LocationManager)context.getSystemService("location");
		locationIcon = MapUtils.getDrawable(context, "location_marker_purple");
		accuracyFillPaint = new Paint();
		accuracyFillPaint.setColor(accuracyColor);
		accuracyFillPaint.setAlpha(30);
		accuracyFillPaint.setAntiAlias(true);
		accuracyFillPaint.setStyle(android.graphics.Paint.Style.FILL);
		// The stroke paint copies the fill paint's color and anti-aliasing, then gets its own
		// alpha, width and style.
		accuracyStrokePaint = new Paint(accuracyFillPaint);
		accuracyStrokePaint.setAlpha(60);
		accuracyStrokePaint.setStrokeWidth(2.0F);
		accuracyStrokePaint.setStyle(android.graphics.Paint.Style.STROKE);
		// The marker starts invisible; onSensorChanged only sets its rotation.
		markerView = new MarkerView(mapView.getContext());
		markerView.setVisibility(View.INVISIBLE);
		MapLayoutParams params = new MapLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 40, 40, 3);
		mapView.addView(markerView, params);
		// The pulse starts enabled, and the first drawn frame moves pulseStartTime to that frame's
		// time.
		pulseState = 1;
		pulseStartTime = new Date().getTime();
	}

	public final Location getLastLocation()
	{
		return lastLocation;
	}

	public final GeoPoint getGeoPoint()
	{
		return geoPoint;
	}

	public final boolean isCompassAvailable()
	{
		return false;
	}

	public final boolean isFollowLocation()
	{
		return followLocation;
	}

	public final boolean isListening()
	{
		return updatesRunning;
	}

	public final void onPause()
	{
	}

	@Override
	public final void destroy()
	{
		// Location updates are removed only if they are running; the references are dropped in
		// every case.
		if (updatesRunning)
		{
			Log.d("com.solviren.android.maps.mylocationoverlay", "MyLocationOverlay.destroy()");
			stopUpdates();
			updatesRunning = false;
		}
		locationManager = null;
		sensorManager = null;
		lastLocation = null;
		geoPoint = null;
		if (markerView != null)
		{
			markerView.destroyDrawingCache();
			markerView = null;
		}
		mapView = null;
	}

	public final void setAccuracyFillPaint(Paint paint)
	{
		accuracyFillPaint = paint;
	}

	public final void setAccuracyStrokePaint(Paint paint)
	{
		accuracyStrokePaint = paint;
	}

	public final void setPulseEnabled(boolean enabled)
	{
		if (enabled)
			pulseState = 1;
		else
			pulseState = 0;
	}

	public final void setLocationIcon(Drawable icon, int gravity)
	{
		locationIcon = icon;
		iconGravity = 3;
	}

	/**
	 * Turning follow on adds followListener to the map and centers on the current geoPoint at
	 * once. Turning it off removes whichever listener was last made active. Either call sets
	 * centerOnFix to true.
	 */
	public final void setFollowLocation(boolean follow)
	{
		followLocation = follow;
		centerOnFix = true;
		if (follow)
		{
			activeListener = followListener;
			if (activeListener != null)
				mapView.addListener(activeListener);
			mapView.getMapController().setCenter(geoPoint);
		} else
		{
			mapView.removeListener(activeListener);
		}
	}

	/**
	 * Returns true when updates are off or there is no fix, and also when a pulse ring was drawn
	 * and its area invalidated; otherwise it returns false. The icon shadow and accuracy circle
	 * are drawn after the result is chosen, whichever branch ran, as long as a fix exists and
	 * locationIcon is set.
	 */
	@Override
	public final boolean drawFrame(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		boolean result;
		if (updatesRunning && lastLocation != null)
		{
			// With both paints null no ring is drawn, but the icon part below still runs.
			if (accuracyFillPaint == null && accuracyStrokePaint == null)
			{
				result = false;
			} else
			{
				if (pulseState == 1)
				{
					pulseStartTime = when;
					pulseState = 2;
				}
				// Position within the current pulse cycle
				long cycleTime = (when - pulseStartTime) % (long)pulsePeriod;
				if (pulseState == 2 && (double)cycleTime < pulseDuration)
				{
					// The radius grows linearly up to pulseMaxRadius: at cycleTime = 250, 250 / 500 * 50
					// = 25 px.
					Double pulseRadius = Double.valueOf((double)cycleTime / pulseDuration * pulseMaxRadius);
					// A radius under 5 px is skipped; with the defaults that covers cycleTime
					// below 50 ms, since 50 / 500 * 50 = 5.
					if (pulseRadius.doubleValue() < 5D)
					{
						result = false;
					} else
					{
						android.graphics.Point point = mapView.getProjection().toScreen(geoPoint, scratchPoint);
						// Pulse fades out as it grows
						Double pulseAlpha = Double.valueOf(255D - (double)cycleTime / pulseDuration * 255D);
						// At cycleTime = 250 the alpha is 127. The paints are shared with the accuracy
						// circle drawn below, so each gets its own alpha back after the ring.
						if (accuracyFillPaint != null)
						{
							int alpha = accuracyFillPaint.getAlpha();
							accuracyFillPaint.setAlpha(pulseAlpha.intValue());
							canvas.drawCircle(point.x, point.y, pulseRadius.longValue(), accuracyFillPaint);
							accuracyFillPaint.setAlpha(alpha);
						}
						if (accuracyStrokePaint != null)
						{
							int alpha = accuracyStrokePaint.getAlpha();
							accuracyStrokePaint.setAlpha(pulseAlpha.intValue());
							canvas.drawCircle(point.x, point.y, pulseRadius.longValue(), accuracyStrokePaint);
							accuracyStrokePaint.setAlpha(alpha);
						}
						// Redraws only the ring's square plus a 3 px margin: radius 25 gives halfSide =
						// 28, a 56 x 56 rect.
						int halfSide = Double.valueOf(pulseRadius.doubleValue() + 3D).intValue();
						mapView.invalidate(new Rect(point.x - halfSide, point.y - halfSide, point.x + halfSide, halfSide + point.y));
						result = true;
					}
				} else
				{
					// Outside the pulse window, or with the pulse off, the base overlay's draw is
					// used instead.
					draw(canvas, mapView, shadow);
					result = false;
				}
			}
			Location location = lastLocation;
			if (locationIcon != null)
			{
				android.graphics.Point iconPoint = mapView.getProjection().toScreen(geoPoint, scratchPoint);
				alignDrawable(locationIcon, iconGravity);
				iconBounds.set(locationIcon.getBounds());
				iconBounds.offset(iconPoint.x, iconPoint.y);
				// The bounds grow by half the padding on each side; -15 >> 1 is -8, so a padding
				// of 15 widens each edge by 8 px.
				iconBounds.inset(-iconPadding >> 1, -iconPadding >> 1);
				drawShadow(canvas, locationIcon, iconPoint.x, iconPoint.y, false);
				// Accuracy is converted from meters to pixels at the current zoom; the circle is
				// drawn only when its radius exceeds 10 px.
				float accuracyRadius = mapView.getProjection().metersToPixels(location.getAccuracy());
				if (accuracyRadius > 10F)
				{
					if (accuracyFillPaint != null)
						canvas.drawCircle(iconPoint.x, iconPoint.y, accuracyRadius, accuracyFillPaint);
					if (accuracyStrokePaint != null)
						canvas.drawCircle(iconPoint.x, iconPoint.y, accuracyRadius, accuracyStrokePaint);
				}
			}
		} else
		{
			result = true;
		}
		return result;
	}

	@Override
	public final boolean onLongPress(GeoPoint p, MapView mapView)
	{
		// The press is tested against the padded icon bounds set by the last drawFrame, but the
		// method always returns false.
		android.graphics.Point point = mapView.getProjection().toScreen(p, scratchPoint);
		iconBounds.contains(point.x, point.y);
		return false;
	}

	public final void stopUpdates()
	{
		// removeUpdates drops this listener from every provider it was registered with.
		locationManager.removeUpdates(this);
		updatesRunning = false;
	}

	/**
	 * Registers this listener with the gps and network providers, where they exist, with a minimum
	 * time and distance of 0, so every update is delivered. Registration happens even when a
	 * provider is disabled. Returns true if either present provider is enabled: for example, gps
	 * present but off and network present and on gives true.
	 */
	public final boolean startUpdates()
	{
		updatesRunning = true;
		List<String> providers = locationManager.getAllProviders();
		boolean enabled;
		if (providers.contains("gps"))
		{
			enabled = locationManager.isProviderEnabled("gps");
			locationManager.requestLocationUpdates("gps", 0L, 0.0F, this);
		} else
		{
			enabled = false;
		}
		if (providers.contains("network"))
		{
			if (locationManager.isProviderEnabled("network"))
				enabled = true;
			locationManager.requestLocationUpdates("network", 0L, 0.0F, this);
		}
		return enabled;
	}

	/**
	 * With a fix already known, the runnable starts on a new thread and true is returned.
	 * Otherwise it is stored and false is returned, and onLocationChanged starts it on its own
	 * thread at the first accepted fix.
	 */
	public final boolean runWhenLocated(Runnable runnable)
	{
		if (lastLocation != null)
		{
			(new Thread(runnable)).start();
			return true;
		} else
		{
			pendingAction = runnable;
			return false;
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy)
	{
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			boolean accepted = true;
			long now = System.currentTimeMillis();
			String provider = location.getProvider();
			if ("gps".equals(provider))
			{
				lastGpsTime = System.currentTimeMillis();
			} else
			if ("network".equals(provider))
			{
				// Ignore a network fix that arrives shortly after a GPS fix
				if (now - lastGpsTime <= 0x2710L)
					accepted = false;
				if (lastNetworkLocation == null)
					lastNetworkLocation = new Location(location);
				else
					lastNetworkLocation.set(location);
				lastGpsTime = 0L;
			} else
			{
				// Fixes from any other provider are ignored.
				accepted = false;
			}
			if (accepted)
			{
				// Degrees are scaled to microdegrees and truncated, so 12.5 becomes 12500000.
				int latitudeE6 = (int)(1000000D * location.getLatitude());
				geoPoint = new GeoPoint(latitudeE6, (int)(1000000D * location.getLongitude()));
				// The first accepted fix is copied into a new Location and releases the pending
				// action once; later fixes overwrite that copy in place.
				if (lastLocation == null)
				{
					lastLocation = new Location(location);
					if (pendingAction != null)
					{
						(new Thread(pendingAction)).start();
						pendingAction = null;
					}
				}
				lastLocation.set(location);
			}
			// Recentering happens on every update, even a rejected one, using the last accepted
			// geoPoint.
			if (followLocation && centerOnFix)
				mapView.getMapController().setCenter(geoPoint);
			mapView.invalidate();
		}
		catch (Exception exception)
		{
			// Any exception is logged and not rethrown, so one bad update does not stop later
			// callbacks.
			Log.e("com.solviren.android.maps.mylocationoverlay", (new StringBuilder()).append("Error occurred in onLocationChanged: ").append(exception.getMessage()).toString());
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	/**
	 * Reacts only when the first value changes. A failure, such as a null markerView after
	 * destroy, is logged and swallowed.
	 */
	@Override
	public void onSensorChanged(int sensor, float values[])
	{
		try
		{
			if (values[0] != heading)
			{
				heading = values[0];
				markerView.setRotation(-heading);
			}
		}
		catch (Exception exception)
		{
			Log.w("com.solviren.android.maps.mylocationoverlay", (new StringBuilder()).append("Error caught in onSensorChanged(): ").append(exception.getMessage()).toString());
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		if ("gps".equals(provider))
		{
			switch (status)
			{
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				// GPS lost: fall back to the last network fix
				if (lastNetworkLocation != null && networkAvailable)
				{
					// lastGpsTime is cleared first so the replayed network fix passes the 10000 ms
					// filter in onLocationChanged.
					lastGpsTime = 0L;
					onLocationChanged(lastNetworkLocation);
				}
				break;
			default:
				break;
			}
		} else
		if ("network".equals(provider))
			switch (status)
			{
			case LocationProvider.OUT_OF_SERVICE:
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				networkAvailable = false;
				break;

			case LocationProvider.AVAILABLE:
				networkAvailable = true;
				break;

			default:
				break;
			}
	}

	/**
	 * These static methods expose and change private state from outside an instance.
	 */
	public static Location getLastLocation(MyLocationOverlay overlay)
	{
		return overlay.lastLocation;
	}

	public static GeoPoint getGeoPoint(MyLocationOverlay overlay)
	{
		return overlay.geoPoint;
	}

	public static boolean isFollowLocation(MyLocationOverlay overlay)
	{
		return overlay.followLocation;
	}

	/**
	 * Returns the value it was given.
	 */
	public static boolean setCenterOnFix(MyLocationOverlay overlay, boolean centerOnFix)
	{
		overlay.centerOnFix = centerOnFix;
		return centerOnFix;
	}

	public static boolean isCenterOnFix(MyLocationOverlay overlay)
	{
		return overlay.centerOnFix;
	}
}
