/*
 * A no-argument callback; ToolsAnimation runs it when a fade ends.
 */
package com.nortetia.devsupport.callbacks;

public interface Callback {
    void callback();
}
