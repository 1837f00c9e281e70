package com.ralverex;

/**
 * Store-specific services; BigFishServices picks the implementation by store.
 */
public interface PlatformHelper {
    void rateApp();
}
