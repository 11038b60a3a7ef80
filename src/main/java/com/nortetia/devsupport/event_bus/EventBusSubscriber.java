/*
 * Groups per-event-class callbacks for one subscriber object and, on its first subscription,
 * registers itself with EventBus, which holds it only by weak reference. EventBus.post calls
 * onEvent, which dispatches to the callback whose key equals the event's exact runtime class, so
 * subclasses of a registered class do not match.
 */
package com.nortetia.devsupport.event_bus;

import com.nortetia.devsupport.callbacks.Callback1;

import java.util.HashMap;

public class EventBusSubscriber {

    private boolean subscribed;

    private final HashMap<Class, Callback1> subscriptions = new HashMap<>();

    public <K> EventBusSubscriber subscribe(final Class<K> clazz, Callback1<K> onEvent) {

        subscriptions.put(clazz, onEvent);

        // The flag keeps a second subscribe call from registering this object with EventBus twice.
        if (!subscribed) {
            subscribed = true;
            EventBus.subscribe(this);
        }

        return this;
    }

    public void unsubscribe() {
        subscribed = false;
        EventBus.unsubscribe(this);
    }

    public void unsubscribe(Class eventClazz) {
        subscriptions.remove(eventClazz);

        if (subscriptions.isEmpty()) {
            unsubscribe();
        }
    }

    public void onEvent(Object eventObject) {
        for (Class eventClazz : subscriptions.keySet()) {

            if (eventClazz == eventObject.getClass()) {

                Callback1 onEvent = subscriptions.get(eventClazz);

                onEvent.callback(eventObject);
            }
        }
    }
}
