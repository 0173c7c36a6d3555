package unnamed;

/**
 * One geocoding match: its point, name and vicinity.
 */
public final class PlaceItem {
	public final GeoPoint point;
	public final String name;
	public final String vicinity;

	public PlaceItem(GeoPoint point, String name, String vicinity) {
		this.point = point;
		this.name = name;
		this.vicinity = vicinity;
	}
}
