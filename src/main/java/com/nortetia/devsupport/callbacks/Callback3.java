/*
 * A callback receiving three typed arguments and returning nothing.
 */
package com.nortetia.devsupport.callbacks;

public interface Callback3<A, B, C> {
    void callback(A a, B b, C c);
}
