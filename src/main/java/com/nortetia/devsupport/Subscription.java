/*
 * Holds a subscribed flag that starts true and only unsubscribe clears.
 */
package com.nortetia.devsupport;

public class Subscription {

    private boolean subscribed = true;

    public void unsubscribe() {
        this.subscribed = false;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
