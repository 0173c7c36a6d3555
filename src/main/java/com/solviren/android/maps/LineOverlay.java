/*
 * Draws a line through geographic points as one Path stroked with outlinePaint. The first draw
 * registers a LineOverlayRedrawer with the map view; while simplification is enabled it also
 * starts a background HandlerThread with a LineSimplificationHandler and posts a
 * LinePointsUpdater. Simplified points later stored through setSimplifiedPoints replace the full
 * list once non-empty. Each draw culls the whole line by its bounding box, then adds only segments
 * with at least one end in view. destroy clears the state and quits the thread; draw must not run
 * after it, as it dereferences outlinePaint.
 */
package com.solviren.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.GeoPoint;
import unnamed.LineOverlayRedrawer;
import unnamed.LinePointsUpdater;
import unnamed.LineSimplificationHandler;
import unnamed.MapOverlay;
import unnamed.MapUtils;
import unnamed.MapViewListener;
import unnamed.Projection;

/**
 * A LineOverlay is a sequential set of points that define a line art object on the map.
 */
public class LineOverlay
    extends MapOverlay
{
    //=============================================================================================
    // PRIVATE INSTANCE VARIABLES
    //=============================================================================================
    
    private ArrayList<Point> points;
    /**
     * Full list as passed to the constructor; draw falls back to it whenever simplification is off
     * or has not produced points yet.
     */
    private List<GeoPoint> geoPoints;
    private Paint fillPaint;

    /**
     * Computed once in the constructor from geoPoints; draw turns it into a screen rectangle for
     * the quick visibility test.
     */
    private BoundingBox boundingBox;
    private int simplifyThreshold = 9;
    /**
     * volatile so a list stored from another thread through setSimplifiedPoints is seen by draw.
     */
    private volatile List<GeoPoint> simplifiedPoints;
    private boolean simplifying = false;
    /**
     * When true, draw starts the simplifier thread and prefers simplifiedPoints; destroy sets it
     * to false.
     */
    private boolean simplifyEnabled = true;
    private Paint outlinePaint;
    private boolean updateQueued = false;
    /**
     * Null until the first draw, which creates a LineOverlayRedrawer and adds it to the map view,
     * so it is registered once per overlay.
     */
    private MapViewListener viewChangeListener = null;
    /**
     * Created lazily by draw together with simplifierHandler, which runs on this thread's looper;
     * destroy quits the looper.
     */
    private HandlerThread simplifierThread = null;
    private LineSimplificationHandler simplifierHandler = null;
    /**
     * Reused across draws; draw resets it before adding segments.
     */
    private Path path = new Path();

    public LineOverlay(List<GeoPoint> geoPoints, Paint outlinePaint)
    {
        this.geoPoints = geoPoints;
        this.outlinePaint = outlinePaint;
        boundingBox = getBoundingBox(geoPoints);
    }

    //=============================================================================================
    // STATIC ACCESSORS
    //=============================================================================================

    public static int getSimplifyThreshold(LineOverlay overlay)
    {
        return overlay.simplifyThreshold;
    }

    public static LineSimplificationHandler getSimplifierHandler(LineOverlay overlay)
    {
        return overlay.simplifierHandler;
    }

    public static ArrayList getPoints(LineOverlay overlay)
    {
        return null;
    }

    public static List getGeoPoints(LineOverlay overlay)
    {
        return null;
    }

    /**
     * Stores the list in the volatile field and returns it unchanged; draw uses it once it holds
     * at least one point.
     */
    public static List setSimplifiedPoints(LineOverlay overlay, List simplifiedPoints)
    {
        overlay.simplifiedPoints = simplifiedPoints;
        return simplifiedPoints;
    }

    public static boolean isSimplifyEnabled(LineOverlay overlay)
    {
        return overlay.simplifyEnabled;
    }

    /**
     * The box around the points: upperLeft is (max lat, min lon) and lowerRight (min lat, max lon).
     */
    static BoundingBox getBoundingBox(List<GeoPoint> points)
    {
        // The start box is inverted, so the first point sets every edge. For points (lat 10, lon
        // 20) and (lat 30, lon 5) in E6 units, the loop gives upperLeft (30, 5) and lowerRight
        // (10, 20). An empty list returns the inverted box unchanged.
        BoundingBox box = new BoundingBox(new GeoPoint(-90000000, 180000000),
                                          new GeoPoint(90000000, -180000000));
        for (GeoPoint point : points)
        {
            box.upperLeft.latitudeE6   = Math.max(box.upperLeft.latitudeE6, point.latitudeE6);
            box.upperLeft.longitudeE6  = Math.min(box.upperLeft.longitudeE6, point.longitudeE6);
            box.lowerRight.latitudeE6  = Math.min(box.lowerRight.latitudeE6, point.latitudeE6);
            box.lowerRight.longitudeE6 = Math.max(box.lowerRight.longitudeE6, point.longitudeE6);
        }
        return box;
    }

    //=============================================================================================
    // PUBLIC CALLBACK METHODS
    //=============================================================================================
    
    @Override
    public final void destroy()
    {
        geoPoints = null;
        points = null;
        simplifiedPoints = null;
        boundingBox = null;
        path = null;

        outlinePaint = null;
        fillPaint = null;
        // Simplification is switched off so a later draw does not start a new simplifier thread.
        simplifyEnabled = false;

        // Pending messages with what 0 are dropped and the handler's pool emptied before the
        // reference is released.
        if (simplifierHandler != null)
        {
            simplifierHandler.removeMessages(0);
            simplifierHandler.pool.clear();
            simplifierHandler = null;
        }

        if (simplifierThread != null)
        {
            // getLooper returns null when the thread is not alive; otherwise quitting the looper
            // ends the thread's message loop.
            Looper looper = simplifierThread.getLooper();
            if (looper != null)
            {
                looper.quit();
            }
            simplifierThread = null;
        }
    }  
    
    @Override
    public final void draw(Canvas canvas,
                            MapView mapView,
                            boolean shadow)
    {
        // The full point list is drawn until simplified points are there.
        List<GeoPoint> drawnPoints = geoPoints;

        if (viewChangeListener == null)
        {
            viewChangeListener = new LineOverlayRedrawer(this);
            mapView.addListener(viewChangeListener);
        }

        Projection projection = mapView.getProjection();
        
        Rect  canvasBounds    = canvas.getClipBounds();
        Rect  lineBounds      = MapUtils.createRectFromBoundingBox (boundingBox, mapView);
        
        // The cast comes before the division, so a stroke width of 5.5 gives inset 2; widening by
        // half the stroke keeps a thick line just outside the view from being culled.
        int inset = (int)outlinePaint.getStrokeWidth() / 2;
        lineBounds.inset (-inset, -inset);
        // Geographic box of the clip rectangle, used below to test each point's visibility.
        BoundingBox bbox = MapUtils.createBoundingBoxFromRect (canvasBounds, mapView);

        if (simplifyEnabled)
        {
            // Either reference missing causes a new thread and handler to be built, with the
            // handler bound to the new thread's looper.
            if (simplifierHandler == null ||
                simplifierThread == null)
            {
                // Start the background thread that runs the line simplification.
                simplifierThread = new HandlerThread("simplifier",
                                                     1);
                simplifierThread.start();
                simplifierHandler = new LineSimplificationHandler(this,
                                                                  mapView,
                                                                  simplifierThread.getLooper());
            }

            // On the first simplifying draw the field becomes an empty list, so the updater is
            // posted only once, and this draw still uses the full list.
            if (simplifiedPoints == null)
            {
                simplifiedPoints = new ArrayList<GeoPoint>();
                mapView.post(new LinePointsUpdater(this, projection));
            }
            else
            {
                // An empty list means no simplified points have arrived yet, so the full list is
                // kept.
                if (simplifiedPoints.size() != 0)
                {
                    drawnPoints = simplifiedPoints;
                }
            }
        }
        else
        {
            drawnPoints = geoPoints;
        }

        // Skips all path work when the widened line box misses the clip rectangle.
        if (Rect.intersects(lineBounds, canvasBounds))
        {
            System.currentTimeMillis();
            GeoPoint currentGeoPoint  = null;
            GeoPoint nextGeoPoint     = null;

            Point currentScreenPoint  = null;

            // Without the reset, segments from earlier draws would stay in the reused path.
            path.reset();

            // A segment i to i+1 is added when point i is visible, or when point i is hidden and
            // point i+1 visible; segments with both ends hidden are skipped. For A hidden, B
            // visible, C hidden, step 0 adds B to A, step 1 adds B to C, and step 2 adds nothing
            // because C has no successor.
            for (int i = 0; i < drawnPoints.size(); i++)
            {
                currentGeoPoint = drawnPoints.get(i);
                if (!bbox.contains (currentGeoPoint))
                {
                    // The current point is not visible in this view.
                    // If the next point is visible, then draw the line segment.
                    if (i + 1 < drawnPoints.size()) 
                    {
                        currentScreenPoint = projection.toScreen (currentGeoPoint, currentScreenPoint);
                        GeoPoint nextPoint = drawnPoints.get(i + 1);
                        if (bbox.contains (nextPoint))
                        {
                            // The next point is visible, so this must be the starting
                            // point of a line that is clipped at the screen edge.
                            Point nextPt = projection.toScreen(nextPoint, null);
                            // Drawn from the visible point back to the hidden one; the direction
                            // does not change the stroke.
                            addSegment (nextPt, currentScreenPoint);
                        }
                    }
                }
                else 
                {
                    // The current point is visible in this area, so draw the
                    // segment to the next point if there is one.
                    currentScreenPoint = projection.toScreen (currentGeoPoint, currentScreenPoint);
                    
                    if (drawnPoints.size()  > (i + 1))
                    {
                        nextGeoPoint = drawnPoints.get (i + 1);
                    }
                    else
                    {
                        nextGeoPoint = null;
                    }

                    if (nextGeoPoint != null)
                    {
                        addSegment (currentScreenPoint, projection.toScreen (nextGeoPoint, null));
                    }
                }
            }
            
            // This happens, for example, when the view lies inside one long segment whose two ends
            // are both off screen, so the visibility pass found nothing.
            if (path.isEmpty ())
            {
                // No segment was added for the visible area; add every segment instead.
                for (int i = 0; i < drawnPoints.size(); i++)
                {
                    GeoPoint point1 = null;
                    GeoPoint point2 = null;
                    
                    currentGeoPoint = drawnPoints.get (i);
                    point1 = currentGeoPoint;
                    if (drawnPoints.size()> (i + 1))
                    {
                        point2 = drawnPoints.get (i + 1);
                    }
                    else
                        point2 = null;

                    if (point2 != null)
                    {
                        Point p1 = projection.toScreen (point1, null);
                        Point p2 = projection.toScreen(point2, null);
                        addSegment (p1, p2);
                    }
                }
            }
                
            System.currentTimeMillis();

            canvas.drawPath (path, outlinePaint);
        }        
    }

    /**
     * All three touch callbacks return false, so the line never consumes input.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event, MapView mapView)
    {
        return false;
    }

    @Override
    public final boolean onLongPress(GeoPoint p, MapView mapView)
    {
        return false;
    }

    @Override
    public final boolean onTap(MotionEvent e, MapView mapView)
    {
        return false;
    }

    /**
     * Each segment starts its own contour with moveTo, so neighbouring segments are not joined and
     * the path holds one contour per segment.
     */
    private void addSegment (Point pt1, Point pt2)
    {
        path.moveTo((float)pt1.x,
                    (float)pt1.y);
        path.lineTo((float)pt2.x,
                    (float)pt2.y);
    }
}
