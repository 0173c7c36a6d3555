/*
 * Contract for list entries that expose a name, an integer id and an action.
 */
package unnamed;

public interface ListItem {
	String getName();

	void performAction();

	int getId();
}
