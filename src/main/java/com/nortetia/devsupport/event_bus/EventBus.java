package com.nortetia.devsupport.event_bus;

import android.util.Pair;

import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.collections.HashList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hard subscribers are strongly held until unsubscribe(context) removes them. Weak subscribers
 * disappear once garbage collected.
 */
public class EventBus {

    private static final HashList<Class, Pair<Object, Callback1>> subscribersHard = new HashList<>();
    private static final ArrayList<WeakReference<EventBusSubscriber>> subscribersWeak = new ArrayList<>();


    /**
     * Subscribe as class object with method onEvent that will be executed once some event is posted to event bus
     * Unsubscribe happens automatically once the subscriber is garbage collected
     */
    public static void subscribe(EventBusSubscriber subscriber) {

        subscribersWeak.add(new WeakReference<EventBusSubscriber>(subscriber));

    }

    /**
     * Subscribe as callback1
     * Unsubscribe should be manual (to prevent lost in context)
     */
    public static <K> void subscribeHard(final Class<K> eventClazz, Callback1<K> onEvent) {

        // The callback itself is the context, so unsubscribe(onEvent) removes it.
        subscribeHard(onEvent, eventClazz, onEvent);

    }

    /**
     * Subscribe as callback1 with context of object (as link)
     * Unsubscribe should be manual via unsubscribe(context)
     */
    public static <K> void subscribeHard(Object context, final Class<K> eventClazz, Callback1<K> onEvent) {

        // Nothing checks for duplicates, so adding the same pair twice delivers each event twice.
        subscribersHard.add(eventClazz, new Pair<Object, Callback1>(context, onEvent));

    }

    /**
     * Subscribe to event of bus by class subscriber with onEvent method
     */
    public static <K> EventBusSubscriber subscribe(final Class<K> clazz, Callback1<K> onEvent) {

        // The bus holds this subscriber only weakly. The caller must keep the returned object
        // referenced, or it may be collected and stop receiving events.
        EventBusSubscriber eventBusSubscriber = new EventBusSubscriber();

        eventBusSubscriber.subscribe(clazz, onEvent);

        return eventBusSubscriber;
    }


    /**
     * Unsubscribe EventBusSubscriber from EventBus
     */
    public static void unsubscribe(EventBusSubscriber eventBusSubscriber) {

        for (int i = 0; i < subscribersWeak.size(); i++) {
            if (subscribersWeak.get(i).get() == eventBusSubscriber) {
                // Stepping i back keeps the element that shifted into slot i from being skipped.
                subscribersWeak.remove(i--);
            }
        }

    }

    /**
     * Unsubscribe all object references in HashList subscribers
     */
    public static void unsubscribe(Object context) {

        // Contexts are matched by identity. Every entry for that context is removed, across all
        // event classes.
        for (Class eventClazz : subscribersHard.getKeys()) {

            ArrayList<Pair<Object, Callback1>> subscribers = subscribersHard.getAllOriginal(eventClazz);
            if (subscribers == null) continue;

            for (int i = 0; i < subscribers.size(); i++) {
                if (subscribers.get(i).first == context) {
                    subscribers.remove(i--);
                }
            }
        }
    }

    public static void post(Object event) {

        // Lookup uses the exact runtime class, so subscribers to a superclass or interface are not
        // called. Hard subscribers always run before weak ones.
        ArrayList<Pair<Object, Callback1>> subscribers = subscribersHard.getAllOriginal(event.getClass());
        if (subscribers != null)
            for (int i = 0; i < subscribers.size(); i++) {

                Callback1 onEvent = subscribers.get(i).second;

                if (onEvent != null)
                    onEvent.callback(event);
            }

        for (int i = 0; i < subscribersWeak.size(); i++) {
            EventBusSubscriber eventBusSubscriber = subscribersWeak.get(i).get();

            // Collected subscribers are pruned only here, during posting.
            if (eventBusSubscriber == null) {
                subscribersWeak.remove(i--);
            } else {
                eventBusSubscriber.onEvent(event);
            }

        }

    }
}
