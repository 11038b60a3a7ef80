package com.nortetia.devsupport.tools.screen_lock;

/**
 * Carries no data, so subscribers tell this event apart by its type alone.
 */
public class EventScreenUnlock {
    /**
     * Представляет собой событие, при котором происходит
     * разблокировка экрана пользователем
     */
}
