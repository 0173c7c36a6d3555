/*
 * Holds layout parameters for a child view of the map, placed either at pixel coordinates or at a
 * geographic point. x and y default to Integer.MAX_VALUE, alignment defaults to 3, and mode
 * defaults to 1. mode becomes 0 only when a geoPoint is supplied, parsed from XML, or copied from
 * another instance.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public final class MapLayoutParams extends ViewGroup.LayoutParams {
    public int alignment = 3;
    public GeoPoint geoPoint;
    public int mode = 1;
    public int x = Integer.MAX_VALUE;
    public int y = Integer.MAX_VALUE;

    public MapLayoutParams(int width, int height, int x, int y, int alignment) {
        super(width, height);
        this.x = x;
        this.y = y;
        this.alignment = 3;
    }

    public MapLayoutParams(int width, int height, GeoPoint geoPoint, int alignment) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.geoPoint = geoPoint;
        this.alignment = alignment;
        // With a null geoPoint, mode stays at 1.
        if (this.geoPoint != null) {
            this.mode = 0;
        }
    }

    public MapLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
        // Reads from a custom attribute namespace. A missing x or y keeps Integer.MAX_VALUE.
        this.x = attrs.getAttributeIntValue("http://schemas.solviren.com/apk/res/mapquest", "x", Integer.MAX_VALUE);
        this.y = attrs.getAttributeIntValue("http://schemas.solviren.com/apk/res/mapquest", "y", Integer.MAX_VALUE);
        String gp = attrs.getAttributeValue("http://schemas.solviren.com/apk/res/mapquest", "geoPoint");
        if (gp != null && gp.length() > 0) {
            // Expects "lat,lon". For example, "40.5, -74.25" splits into two parts, which are
            // trimmed and parsed into GeoPoint(40.5, -74.25) with mode 0. A value with no comma is
            // ignored, and parts after the second are ignored. A non-numeric part is logged and
            // leaves geoPoint null.
            String[] values = gp.split(",");
            if (values.length > 1) {
                try {
                    this.geoPoint = new GeoPoint(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()));
                    this.mode = 0;
                } catch (NumberFormatException e) {
                    Log.e("mq.android.maps.mapview", "Invalid value for geoPoint attribute : " + gp);
                }
            }
        }
    }

    public MapLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        // Copies the map-specific fields only from another MapLayoutParams; plain layout params
        // keep the defaults.
        if (source instanceof MapLayoutParams) {
            MapLayoutParams mapParams = (MapLayoutParams) source;
            this.x = mapParams.x;
            this.y = mapParams.y;
            this.geoPoint = mapParams.geoPoint;
            this.mode = mapParams.mode;
            this.alignment = mapParams.alignment;
        }
    }
}
