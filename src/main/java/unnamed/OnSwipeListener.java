package unnamed;

/**
 * This is a listener supposed to be notified by GestureHandler when some
 * swipe event had occured.
 */
public interface OnSwipeListener {

    public final static int SWIPE_UP = 1;
    public final static int SWIPE_DOWN = 2;
    public final static int SWIPE_LEFT = 3;
    public final static int SWIPE_RIGHT = 4;

    /**
     * direction is one of SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT or SWIPE_RIGHT.
     */
    public void onSwipe(int direction);
}
