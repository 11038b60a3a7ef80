/*
 * Reduces TextWatcher to a single callback that receives the Editable after each edit; the hooks
 * called before and during the change do nothing.
 */
package com.nortetia.devsupport.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.nortetia.devsupport.callbacks.Callback1;

/**
 * TextWatcher that passes the edited text to one callback after every change.
 */
public class SimpleTextWatcher implements TextWatcher {

    private final Callback1<Editable> afterTextChanged;

    public SimpleTextWatcher(Callback1<Editable> afterTextChanged) {
        this.afterTextChanged = afterTextChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is the field's live text, so changing it inside the callback triggers this
        // watcher again.
        afterTextChanged.callback(s);
    }
}
