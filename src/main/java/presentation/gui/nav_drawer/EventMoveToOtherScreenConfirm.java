package presentation.gui.nav_drawer;

/**
 * Event confirming navigation to the screen selected in side menu.
 */
public class EventMoveToOtherScreenConfirm
{
}
