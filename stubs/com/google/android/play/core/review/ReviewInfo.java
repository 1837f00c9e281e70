// Stand-in for Play In-App Review's ReviewInfo: names the package a review flow was requested for.
package com.google.android.play.core.review;

public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
