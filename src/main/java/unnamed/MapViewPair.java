/*
 * Holds nothing; its constructor ignores both activities passed in.
 */
package unnamed;

import com.zalvodex.remaxpros.MapViewActivity;

public final class MapViewPair
{

    public MapViewPair(MapViewActivity mapViewActivity, MapViewActivity otherMapViewActivity) {
    }
}
