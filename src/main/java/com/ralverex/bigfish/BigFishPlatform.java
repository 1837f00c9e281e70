package com.ralverex.bigfish;

import com.ralverex.LifecycleListener;

/**
 * Gets the manager's lifecycle calls and the long-operation overlay commands.
 */
public interface BigFishPlatform extends LifecycleListener {
    void setLongOperationVisible(boolean value);
    void hideLongOperation();
}
