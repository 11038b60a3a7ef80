/*
 * Supplies a value of type A on each call to get.
 */
package com.nortetia.devsupport.callbacks;

public interface Item<A> {
    public A get();
}
