/*
 * A callback receiving two typed arguments and returning nothing.
 */
package com.nortetia.devsupport.callbacks;

public interface Callback2<A, B> {
    void callback(A a, B b);
}
