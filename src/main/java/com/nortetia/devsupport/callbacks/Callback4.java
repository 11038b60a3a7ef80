/*
 * A callback receiving four typed arguments and returning nothing.
 */
package com.nortetia.devsupport.callbacks;

public interface Callback4<A, B, C, D> {
    void callback(A a, B b, C c, D d);
}
