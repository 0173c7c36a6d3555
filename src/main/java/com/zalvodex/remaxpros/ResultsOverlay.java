/*
 * Draws PropertyItem markers with tap balloons on a map and turns a selection into opening that
 * listing's details. The items list holds the overlay's data: addItem and clearItems change it and
 * call populate, and size and createItem read from it. A long press finds the nearest item by
 * great-circle distance, focuses it if it is close enough for the zoom level, and stores its index
 * in closestIndex. The next onTap uses that stored index in place of the tapped one and clears it.
 */
package com.zalvodex.remaxpros;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solviren.android.maps.MapView;

import java.util.ArrayList;
import java.util.LinkedList;

import mapballoon.BalloonItemizedOverlay;

import unnamed.MapUtils;
import unnamed.BalloonClickHandler;
import unnamed.MapOverlay;
import unnamed.MapMarker;
import unnamed.GeoPoint;
import unnamed.MapHelper;

public class ResultsOverlay<Item extends MapMarker> extends BalloonItemizedOverlay
{
	private Context context;
	
	private ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
	
	public final void clearItems()
	{
		int removed = 0;
		// Removes from the front, at most 501 items per call: the counter reaches 501 on the 501st
		// removal and breaks.
		while(items.size() > 0) {
			items.remove(0);
			// safety limit on the number of removals
			if(++removed > 500) {
				break;
			}
		}
		populate();
	}
	
	private BalloonClickHandler listener;
	public final void setListener(BalloonClickHandler listener) {
		this.listener = listener;
	}
	
	/**
	 * Index chosen by the last accepted long press, or -1 when none is pending; onTap consumes it
	 * and resets it.
	 */
	private int closestIndex = -1;
	
	@Override
	public final boolean onSnapToItem(int i, int j, Point point, MapView mapView) {
		Log.e("CRITICAL_onSnapToItem","i=" + i + " j=" + j + " point=" + point.toString());
		return super.onSnapToItem(i, j, point, mapView);
	}
		
	@Override
	protected final boolean onTap(int index, MapMarker marker) {	
		// A pending long-press choice overrides the tapped index only while it is still within the
		// list.
		if(closestIndex >= 0 && closestIndex < items.size())
		{
			Log.w("PROPERTY_ITEM_OVERRIDDEN","TAP EVENT CLOSEST TO " + closestIndex + " - " + items.get(closestIndex).toString());
			index = closestIndex;
			closestIndex = -1;
		}
		
		// The tapped pin becomes a red pin at alpha 180 of 255, so it shows partly transparent.
		Drawable redPin = ((MapViewActivity) this.context).getResources().getDrawable(R.drawable.pushpin_red);
		redPin.setBounds(0, 0, redPin.getIntrinsicWidth(), redPin.getIntrinsicHeight());
		redPin.setAlpha(180);
		items.get(index).setIcon(redPin);		
		
		String currentListingId = items.get(index).getMlsNumber();

		Log.v("currentListingId","currentListingId: " + currentListingId);

		// An MLS number that is null or a single character counts as missing; then nothing is
		// recorded or opened and only errors are logged.
		if( currentListingId != null && currentListingId.length() > 1)
		{
			MapHelper.setCurrentListingId(currentListingId);

			Context ctx = this.balloonView.getContext();				
			
			Log.i("EVENT_onPropertySelect","Custom event fired: onPropertySelect(" + currentListingId + ")");	
			// With a listener set, the listener handles the selection and no activity is started.
			// Without one, PropertyDetails opens for a result with request code 720, taking the
			// listing id and the agent's MLS setting as extras.
			if(this.listener != null) this.listener.onBalloonClicked(ctx, currentListingId);
			
			Intent i = new Intent(this.context, PropertyDetails.class);
			i.putExtra("listingid", "" + currentListingId);
			i.putExtra("mls", MainActivity.appSettings.getSetting("Agent.mls"));
			Log.w("HIDE_BALLOONS","HIDING ALL THE BALLOON POPUPS");
			this.hideAllBalloons();
			if(this.listener == null) ((MapViewActivity) this.context).startActivityForResult(i, 720); 	
			
			} else {
				Log.e("CRITICAL_WARNING","MLS# NOT FOUND!!!");
				
				Log.e("CRITICAL_WARNING","MLS# NOT FOUND!!!");
				Log.e("CRITICAL_WARNING","MLS# NOT FOUND!!!");
			}
		
		((MapViewActivity) this.context).getMapView().postInvalidateDelayed(25);
		// Returning true marks the tap as handled, after a map redraw has been requested for 25 ms
		// later.
		return true;		
	}

	@Override
	public final boolean onLongPress(GeoPoint p, MapView mapView)
	{
		
		// On an empty list nothing happens and the press is not consumed.
		if(this.items != null && this.items.size() > 0)
		{
			Log.e("RESULTSOVERLAY_SET-FOCUS","LastIndex: " + lastFocusedIndex + " & GeoPoint: " + p.toString());
			
			{
				final int zoomLevel = mapView.getZoomLevel();				
				
				double itemLat = -1;
				double itemLng = -1;
				double distance = -1;
				int closestPoint = -1;
				
				double pressLat = p.getLatitude();
				double pressLng = p.getLongitude();
				
				double minDistance = 999999;
				double miles = -1;
				
				double latDelta = -1;
				double longDelta = -1;
				
				double a,c,R,atanA;
				
				LinkedList<Double> distanceList = new LinkedList<Double>();
				
				// Computes the haversine distance in miles to each item: a = sin²(Δlat/2) +
				// cos(lat1)·cos(lat2)·sin²(Δlng/2), c = 2·atan2(√a, √(1−a)), miles = R·c. Example:
				// an item one degree of latitude north of the press gives Δlat ≈ 0.017453 rad, a ≈
				// 7.615e-5 and about 69.1 miles. The smallest distance and its index are kept; on
				// ties the earlier item wins.
				for (int j = 0; j < this.items.size(); j++)
				{
					itemLat = this.items.get(j).getLocation().getLatitude();
					itemLng = this.items.get(j).getLocation().getLongitude();

					latDelta = Math.toRadians(itemLat-pressLat);
	                longDelta = Math.toRadians(itemLng-pressLng);
	                //The haversine formula tells us:
	                a = Math.cos(Math.toRadians(itemLat)) * (Math.pow(Math.sin(longDelta/2), 2) * Math.cos(Math.toRadians(pressLat))) + Math.pow(Math.sin(latDelta/2), 2);
	                
	                atanA = Math.sqrt(a);
	                
	                c = 2 * Math.atan2( atanA, Math.sqrt(1-a) );
	               //where  R is the radius of the earth:

	                R = 3958.75; //(3958.75 miles or 6371 km)
	            
	                miles = (R * c);
				
					distance = MapUtils.getDistanceVincenty(p.getLatitude(), p.getLongitude(), this.items.get(j).getLocation().getLatitude(), this.items.get(j).getLocation().getLongitude());
					
					distanceList.add(miles);
					
					if(miles < minDistance)
					{
						minDistance = miles;
						closestPoint = j;
					}
				}
				
				Log.e("^^^DISTANCE^^^","minDist: " + minDistance + "\t\tvincentyDist: " + distance + " & testDist: " + miles + ": \t " + pressLat + ", " + pressLng);
				
				// Example: at zoom 8 the limit is 6.25 miles, so an item 3 miles away is focused
				// and one 10 miles away is not; above zoom 9 the limit is 2.2 miles.
				double maxTapDistance = 9999D;
				
				// maximum tap distance in miles depends on the zoom level
				if(zoomLevel <= 4) { maxTapDistance = 22D; }
				else if(zoomLevel <= 6) { maxTapDistance = 15D; }
				else if(zoomLevel <= 9) { maxTapDistance = 6.25D; }
				else { maxTapDistance = 2.2D;  }
						
				// A nearest item within the zoom-based limit is focused and remembered for the
				// following tap. Otherwise the balloon is closed, an earlier choice is dropped and the
				// press is not consumed.
				if(minDistance <= maxTapDistance)
				{
					closestIndex = closestPoint;
					Log.e("** ClosestPoint!","Index: " + closestIndex + "   \t\tItem Info: " + this.items.get(closestPoint).toString());
					focusItem(this.items.get(closestPoint));
					return true;
				} else {
					closestIndex = -1;
					unfocusBalloon();
					return false;
				}
			}
		}
		
		return false;
	}
	
	@Override
    protected final boolean isFocusable(int i) {
		return false;
	}	
	
	/**
	 * The marker must be a PropertyItem, or the cast throws ClassCastException.
	 */
	@Override
	public final void setFocus(MapMarker marker) {
		PropertyItem item = (PropertyItem) marker;
		focusItem(item);
	}
	
	private void focusItem(PropertyItem item) {
			Log.e("RESULTSOVERLAY_SET-FOCUS","item: " + item.toString());
			super.setFocus(item);
		
	}
	
	/**
	 * context must be a MapViewActivity, since its map view is passed to the base class and onTap
	 * casts it again.
	 */
	public ResultsOverlay(Drawable drawable, Context context) {
		super(MapOverlay.alignDrawable(drawable,33), ((MapViewActivity) context).getMapView());
	    balloonOffset = 25;
		this.context = context;
	}

	public final void closeBalloon() {
		hideBalloon();
	}

	public final void addItem(PropertyItem obj) {
		this.items.add(obj);	
		populate();
	}

	public final int getItemCount() {
		return this.items.size();
	}

	public final PropertyItem getItemAt(int i) {
		return this.items.get(i);
	}

	@Override
	public final int size() {
		return this.items.size();
	}

	@Override
	protected final MapMarker createItem(int i) {
		return this.items.get(i);
	}
	
}
