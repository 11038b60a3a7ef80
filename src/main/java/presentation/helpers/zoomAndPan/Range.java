/*
 * Float interval with public ends, clamping values with toRange. The one-argument constructor
 * builds a symmetric interval, so both -500 and 500 give -500 to 500, which LayoutZoom uses to
 * bound translation.
 */
package presentation.helpers.zoomAndPan;

public class Range {
    // region Variables
    public float min;
    public float max;
    // endregion

    // region Constructors
    public Range() {
    }

    public Range(float range) {
        min = range < 0 ? range : -range;
        max = range > 0 ? range : -range;
    }

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }
    // endregion

    // region Public
    public boolean inRange(float value) {
        return value >= min && value <= max;
    }

    public float toRange(float value) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
    // endregion
}
