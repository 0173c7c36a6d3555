/*
 * Represents one property listing as a map marker carrying its address, MLS number, room counts,
 * broker, remarks and price. The constructor loads blue and green pin drawables. getIconForState
 * picks blue when MapHelper.recentSearches contains the MLS number and green otherwise.
 * writeToParcel writes the MLS number, latitude and longitude in E6 units, and the selected flag
 * as 1 or 0, in that order.
 */
package com.zalvodex.remaxpros;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MapMarker;
import unnamed.GeoPoint;
import unnamed.MapHelper;

public class PropertyItem extends MapMarker implements Parcelable
{
	/**
	 * -1 marks an index or a bedroom or bathroom count that has not been set.
	 */
	private int index = -1;
	public final int getIndex() { return index; }
	public final void setIndex(int index) { this.index = index; }
	
	private String address = "";
	private String mlsNumber = "";
	
	private int bedrooms = -1;
	private Double bathrooms = -1D;
	private String broker = "";
	private String remarks = "";
	private boolean active = true;
	private String price = "";
	private boolean selected = false;
	
	public final void deselect(boolean isSelected) { this.selected = false; }
	public final boolean isSelected() {
		return selected;
	}	
	public final boolean isActive() {
		return active;
	}

	public final String getAddress() {
		return address;
	}

	public final String getMlsNumber() {
		return mlsNumber;
	}

	public final int getBedrooms() {
		return bedrooms;
	}

	public final Double getBathrooms() {
		return bathrooms;
	}

	public final String getBroker() {
		return broker;
	}

	public final String getRemarks() {
		return remarks;
	}

	public final String getPrice() {
		return price;
	}

	private Drawable bluePin;
	private Drawable greenPin;
    /**
     * The final setBounds replaces the first one and places the pin's bottom centre on the point:
     * a 40 by 60 pin gets bounds (-20, -60, 20, 0). If an exception occurs before a pin is chosen,
     * null is returned.
     */
    @Override
    public final Drawable getIconForState(int i)
    {
		Drawable pin = null;
    	try
		{		
        	if(MapHelper.recentSearches.indexOf(mlsNumber) >= 0) { 
        		pin = bluePin;     
        		pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight());
        	} else {
        		pin = greenPin;
        		pin.setBounds(0, 0, pin.getIntrinsicWidth(), pin.getIntrinsicHeight());
        	}
        	
        	// move the pushpin center UP so it sits on the actual point
        	// move the width center so the pushpin is centered horizontally
        	pin.setBounds(-(pin.getIntrinsicWidth()/2), -pin.getIntrinsicHeight(),(pin.getIntrinsicWidth()/2), 0);
		} catch (Exception e) { }
    	return pin;
    }
	
	/**
	 * Stores the listing fields and reads the pin drawables from ctx's resources, so ctx must not
	 * be null.
	 */
	public PropertyItem(Context ctx, GeoPoint location, String title, String snippet, String mlsNumber, String streetAddress, int bedrooms, Double bathrooms, String broker, String remarks, String price) 
	{
		super(location, title, snippet);
		
		this.address = streetAddress;
		this.mlsNumber = mlsNumber;
		this.bathrooms = bathrooms;	
		this.bedrooms = bedrooms;
		this.broker = broker;
		this.remarks = remarks;
		this.active = true;
		this.price = price;
		
		this.bluePin = ctx.getResources().getDrawable(R.drawable.pushpin_blue);
		this.greenPin = ctx.getResources().getDrawable(R.drawable.pushpin_green);
		ctx.getResources().getDrawable(R.drawable.pushpin_red);
		ctx.getResources().getDrawable(R.drawable.pushpin_yellow);
			
	}
	
	@Override
	public String toString() {
		// Gives text such as " MLS# 123 @ 10 Main St", which the overlay writes into its log
		// lines.
		return " MLS# " + mlsNumber + " @ " + address;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Only four values are written; a reader has to take them back in this order: string, int,
		// int, int.
		out.writeString(mlsNumber);
		out.writeInt(getLocation().latitudeE6);
		out.writeInt(getLocation().longitudeE6);
		out.writeInt(selected ? 1 : 0);
	}
}
