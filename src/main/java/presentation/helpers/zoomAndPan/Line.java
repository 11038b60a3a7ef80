package presentation.helpers.zoomAndPan;

public class Line {
    // region Variables
    private final Point start = new Point();
    private final Point end = new Point();
    // endregion

    // region Constructors
    public Line() {
    }

    public Line(float x1, float y1, float x2, float y2) {
        start.set(x1, y1);
        end.set(x2, y2);
    }
    // endregion

    // region Public
    /**
     * Copies the other line's ends; the two lines stay independent.
     */
    public void set(Line line) {
        if (line.isEmpty()) {
            clear();
            return;
        }
        start.set(line.start.x, line.start.y);
        end.set(line.end.x, line.end.y);
    }

    public void clear() {
        start.clear();
        end.clear();
    }

    public boolean isEmpty() {
        return start.isEmpty() || end.isEmpty();
    }

    public float length() {
        return (float) Math.hypot(end.x - start.x, end.y - start.y);
    }

    /**
     * A new point each call, so clearing it leaves the line unchanged.
     */
    public Point middle() {
        Point middle = new Point();
        middle.set((start.x + end.x) / 2f, (start.y + end.y) / 2f);
        return middle;
    }
    // endregion
}
