package unnamed;

/**
 * A picker whose chosen position can be read.
 */
public interface OptionSelector {
	int getSelectedIndex();
}
