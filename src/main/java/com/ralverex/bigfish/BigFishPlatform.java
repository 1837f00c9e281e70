package com.ralverex.bigfish;

import com.ralverex.LifecycleListener;

/**
 * Gets the manager's lifecycle calls and the game's purchase and restore commands.
 */
public interface BigFishPlatform extends LifecycleListener {
    void restorePurchases(boolean userRequested);
    void startPurchase();
}
