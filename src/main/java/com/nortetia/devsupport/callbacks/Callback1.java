/*
 * A one-argument callback; event bus subscriptions receive each matching event through it.
 */
package com.nortetia.devsupport.callbacks;

public interface Callback1<A> {
    void callback(A a);
}
