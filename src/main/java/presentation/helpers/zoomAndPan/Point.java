package presentation.helpers.zoomAndPan;

public class Point {
    // region Variables
    public float x;
    public float y;
    /**
     * Empty until set; clear() makes it empty again, so (0, 0) is still a valid point.
     */
    private boolean empty = true;
    // endregion

    // region Constructors
    public Point() {
    }
    // endregion

    // region Public
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
        empty = false;
    }

    public void clear() {
        x = 0;
        y = 0;
        empty = true;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * True when (x, y) lies within radius of this point, edge included; an empty point has no
     * position and matches nothing.
     */
    public boolean inRadius(float x, float y, float radius) {
        return !empty && Math.hypot(x - this.x, y - this.y) <= radius;
    }
    // endregion
}
