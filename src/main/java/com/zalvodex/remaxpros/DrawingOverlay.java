/*
 * Lets the user draw a freehand outline on the map and turns it into a search area. Touch events
 * are converted through the map projection into GeoPoints and appended to the shared list
 * MapHelper.polygonPoints. draw projects that list back to screen coordinates on each frame.
 * Lifting the finger closes the shape, stores MapHelper.buildPolygonString() in
 * MapHelper.pendingPolygon and starts a search through MapViewActivity.runSearch. Nothing in this
 * class sets drawingFinished back to false, so once an outline is done, later touches go to the
 * superclass and a new drawing needs a new overlay.
 */
package com.zalvodex.remaxpros;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solviren.android.maps.MapView;

import java.util.ArrayList;

import unnamed.GeoPoint;
import unnamed.MapEventListener;
import unnamed.MapHelper;
import unnamed.MapOverlay;
import unnamed.MobileServicesApi;
import unnamed.Projection;

public class DrawingOverlay extends MapOverlay  {
    /**
     * Fetched on the first touch while drawing and reused for every later touch conversion.
     */
    private Projection          touchProjection = null;
    private Path                path;
    private float               lastX;
    private float               lastY;
    /**
     * Screen position of ACTION_DOWN; ACTION_UP draws a line back to it to close the touch path.
     */
    private float               downX;
    private float               downY;
    private View                view;
    private Paint               paint;
    private Context             context;
    /**
     * Becomes true on ACTION_UP; from then on draw closes the polygon and touches are no longer
     * recorded.
     */
    private boolean             drawingFinished = false;

    public DrawingOverlay(View mapView) {

    	view = mapView;
        context = mapView.getContext();
        view.setClickable(true);
        view.setBackgroundColor(Color.TRANSPARENT);
        lastX = 0f;
        lastY = 0f;
        downX = 0f;
        downY = 0f;

    	// Replaces the shared point list, so creating an overlay discards any outline drawn
    	// before.
    	MapHelper.polygonPoints =  new ArrayList<GeoPoint>();
    	
    	Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
    	path = new Path();
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(7.25f);
        // Alpha 185 of 255 keeps the red stroke partly see-through over the map.
        paint.setAlpha(185);
        paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.65f, 7, 4.5f));
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Only the non-shadow pass draws.
        if (!shadow) {    	      
            Projection projection = mapView.getProjection();                
            Point screenPoint = new Point();
            Point nextScreenPoint = new Point();

            try {
            	// Works on a shallow copy, so points appended by touch handling during the loop do
            	// not change the list being walked.
            	ArrayList<GeoPoint> polygonPointsClone = (ArrayList<GeoPoint>)MapHelper.polygonPoints.clone();

            	synchronized (polygonPointsClone) {
	            	// A single point gives no segment, so nothing is drawn until there are at
	            	// least two.
	            	if(polygonPointsClone.size() > 1) {
	            		path.reset();
	            		int count = polygonPointsClone.size();
	            		// Each point except the last starts a new subpath at itself and adds a
	            		// quad whose control point equals its start, which draws a straight line
	            		// to the next point. For points A, B and C this gives A to B and B to C;
	            		// the last index adds C back to A only after drawing is finished, which
	            		// closes the shape.
	            		for(int i=0; i<count; i++) {
	            			projection.toScreen(polygonPointsClone.get(i), screenPoint);
	            			
	            			if(i == count-1) {
	            				projection.toScreen(polygonPointsClone.get(0), nextScreenPoint);

	            				if(drawingFinished) {
	            					path.lineTo(nextScreenPoint.x, nextScreenPoint.y);
	            				}
	            			} else {
	            				projection.toScreen(polygonPointsClone.get(i+1), nextScreenPoint);
	            				path.moveTo(screenPoint.x, screenPoint.y);
	            				path.quadTo(screenPoint.x, screenPoint.y, nextScreenPoint.x, nextScreenPoint.y);
	            			}
	            		}
	            		
	            		if(!path.isEmpty()) {
		            		canvas.drawPath(path, paint);
	            		}
	            	}
            	}
            } catch(Exception e) {
            	Log.e("ERR_DRAWING_LAYER", e.toString());
            	Log.e("ERR_DRAWING_LAYER", e.toString());
            	Log.e("ERR_DRAWING_LAYER", e.toString());
            	Log.e("ERR_DRAWING_LAYER", e.toString());
            }

            // The superclass draw runs after the outline, even when building the outline threw.
            super.draw(canvas, mapView, shadow);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event, MapView mapView) {
      /*
       * We are gonna push the user's touch events in our line so that he can see what he is drawing on the map
       * in real time.
       */
      float x = event.getX();
      float y = event.getY();

      // After drawing ends the event goes to the superclass, false is returned and no point is
      // recorded.
      if(drawingFinished) {
    	  super.onTouchEvent(event, mapView);
    	  return false;
      } else {
		  if(touchProjection == null) {
			  touchProjection = mapView.getProjection();
		  }	  
		
		  int numberOfHistoricalEvents = event.getHistorySize();
		  int numberOfPointers = event.getPointerCount();
			
		  // Batched intermediate samples are added first, oldest first, for every pointer, so fast
		  // strokes keep their detail; the current positions follow.
		  for (int i = 0; i < numberOfHistoricalEvents; i++) {
			  for (int j = 0; j < numberOfPointers; j++) {
			      float historicalX = event.getHistoricalX(j, i);
			      float historicalY = event.getHistoricalY(j, i);
			
			      GeoPoint historicalGeoPoint = touchProjection.toGeoPoint((int) historicalX, (int) historicalY);
			
			      MapHelper.polygonPoints.add(historicalGeoPoint);
			  }
		  }
		
		  for (int i = 0; i < numberOfPointers; i++) {
			  float pointerX = event.getX(i);
			  float pointerY = event.getY(i);
			  GeoPoint geoPoint = touchProjection.toGeoPoint((int) pointerX, (int) pointerY);
			  MapHelper.polygonPoints.add(geoPoint);
		  }
		
		  GeoPoint primaryGeoPoint = touchProjection.toGeoPoint((int) x, (int) y);
		  MapHelper.polygonPoints.add(primaryGeoPoint);
	    
          switch(event.getAction()) {
        	  case MotionEvent.ACTION_DOWN:
        		  drawingFinished = false;
        		  // Starting a stroke drops the points just added for this event along with all
        		  // older ones, so the list holds only points from the MOVE and UP events that
        		  // follow.
        		  MapHelper.polygonPoints = new ArrayList<GeoPoint>();
                  path.reset();
                  path.moveTo(x, y);
                  lastX = x;
                  lastY = y;
                  downX = x;
                  downY = y;
                  view.postInvalidate();
                  break;
                  
        	  case MotionEvent.ACTION_MOVE:
        		  float dx = Math.abs(x - lastX);
                  float dy = Math.abs(y - lastY);
                  // Moves under 4 pixels on both axes are ignored. Otherwise the path curves
                  // toward the midpoint, with the previous point as control: going from (100,100)
                  // to (106,101) adds a quad to (103,100.5).
                  if (dx >= 4 || dy >= 4) {
                	  path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                	  lastX = x;
                	  lastY = y;
                  }
                  view.postInvalidate();
                  break;
                
        	  case MotionEvent.ACTION_UP:
        		  path.lineTo(lastX, lastY);
        		  path.lineTo(downX, downY);          
                  drawingFinished = true;
                  
                  // Resets the map action bar buttons only when the overlay lives in a
                  // MapViewActivity.
                  if(context instanceof MapViewActivity) {
                      ((MapViewActivity) context).getMapActionBar().resetActionButtons();
                  }
                    
                  view.postInvalidate();
                  // The polygon string is built after this event's points were added, so it
                  // includes the lift-off position.
                  MapHelper.pendingPolygon = MapHelper.buildPolygonString();

                  if(context instanceof MapEventListener) {
                	  // a new area is searched from its first page
                	  MobileServicesApi.resetPageNum();
                	  MapViewActivity.runSearch((MapEventListener)context);
                  }
                
                  break;
	        }
      }
      
      // Returning true while drawing reports the event as handled.
      return true;
      
  }

}
