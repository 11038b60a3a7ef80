/*
 * Base for repositories that keep the Android Context given at construction for subclasses.
 */
package com.nortetia.data.repository;

import android.content.Context;

public abstract class Repository {
    private Context context;

    public Repository(Context context) {
        this.context = context;
    }

    protected Context GetContext() {
        return context;
    }
}
