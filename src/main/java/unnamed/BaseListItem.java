/*
 * Base for list entries that stores a fixed integer id and a public name, leaving getName and
 * performAction to subclasses.
 */
package unnamed;

public abstract class BaseListItem implements ListItem {
	private final int itemId;
	public String name;

	public BaseListItem( int id, String name ) {
		this.itemId = id;
		this.name = name;
	}

	@Override
	public final int getId() {
		return this.itemId;
	}
}
