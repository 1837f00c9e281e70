package com.ralverex.bigfish;

/**
 * Implemented by the shared backend that the native bridge calls; runOnUiThread decides on which
 * thread UI work runs.
 */
public interface BigFishBackend {
    void rateTriggered();

    void giveFeedback();

    boolean isNewsletterHidden();

    void showNewsletter();

    String getExternalFolderPath();

    String requestExternalWritePermission();

    void setEmailProps(final boolean arg1);

    boolean canSendEmail();

    void openEmail(String arg1, String arg2, String arg3);

    boolean canShowMainMenuRateButton();

    void rateNow();

    boolean isInternetConnectionPresent();

    /**
     * Both bridge and lifecycle callers rely on this to reach the UI thread.
     */
    void runOnUiThread(Runnable runnable);

    void showMoreGames();

    void showPrivacyPolicy();

    void showLongOperation();

    void showSupport();

    void reportCustomEvent(String event, String eventFooter, boolean f);

    String copyUserFiles(boolean b, boolean b1, boolean b2);

    boolean checkInternetConnection(boolean onToastShow);

    void reportEvent(BigFishEvent event);

    void reportEventWithId(BigFishEvent event, String arg2);

    void setKeyboardProperties(int length, int password);
}
