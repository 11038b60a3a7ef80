/*
 * Empty event whose delivery tells BaseCameraListActivity to apply its pending camera.
 */
package presentation.gui.cameras;

public class EventChangeCameraConfirm {

    public EventChangeCameraConfirm() {}
}
