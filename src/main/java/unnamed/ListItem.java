package unnamed;

public interface ListItem {
	String getName();

	void refresh();

	int getId();
}
