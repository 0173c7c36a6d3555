package com.solviren.android.maps;

import android.graphics.PointF;

import java.util.ArrayList;

import unnamed.MultiTouchListener;

public abstract class TouchEventHandler$AbstractMultiTouchHandler implements MultiTouchListener {
    /**
     * Center of the bounding box of the given points; a bound of zero is treated as unset.
     */
    public static PointF computeCenter(ArrayList<PointF> arraylist) {
        // All bounds start at zero, and a zero bound takes the next point's value. An empty list
        // gives (0,0). Example: (10,40) and (30,20) give center (20,30).
        float maxY = 0.0F;
        float minY = 0.0F;
        float maxX = 0.0F;
        float minX = 0.0F;
        for(PointF p : arraylist)
        {
            if((minX > p.x) || (minX == 0.0F))
                minX = p.x;
            if((maxX < p.x) || (maxX == 0.0F))
                maxX = p.x;
            if((minY > p.y) || (minY == 0.0F))
                minY = p.y;
            if((maxY < p.y) || (maxY == 0.0F))
                maxY = p.y;
        }

        return new PointF((maxX + minX) / 2.0F, (maxY + minY) / 2.0F);
    }

    /**
     * Makes the list the same length as the array and copies the coordinates in, reusing existing
     * PointF objects. Example: a list of 3 and an array of 2 ends as 2 entries.
     */
    protected static void syncPoints(ArrayList<PointF> arraylist, PointF apointf[]) {
        int i = arraylist.size();
        while(i < apointf.length) 
        {
            arraylist.add(new PointF());
            i++;
        }

        i = 0;
        while(i < apointf.length) 
        {
            ((PointF)arraylist.get(i)).x = apointf[i].x;
            ((PointF)arraylist.get(i)).y = apointf[i].y;
            i++;
        }

        // Removes from the end so that no index still to be removed shifts.
        for(int j = arraylist.size() - 1; j >= apointf.length; j--)
            arraylist.remove(j);

    }

    public TouchEventHandler$AbstractMultiTouchHandler(TouchEventHandler touchEventHandler) {
    }
}
