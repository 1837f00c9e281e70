/*
 * Set of app services that the native game reaches through BigFishNativeBridge: email, newsletter,
 * rating, legal and support pages, connectivity checks, analytics events, user file copies and
 * alert dialogs. The bridge posts most calls through this interface's own runOnUiThread, so each
 * implementation decides which thread they run on.
 */
package com.ralverex.bigfish;

public interface BigFishBackend {
    void rateTriggered();

    void giveFeedback();

    boolean isNewsletterHidden();

    void showNewsletter();

    String getExternalFolderPath();

    String requestExternalWritePermission();

    void setEmailProps(final boolean attachFiles);

    boolean canSendEmail();

    void openEmail(String recipient, String subject, String text);

    boolean canShowMainMenuRateButton();

    void rateNow();

    boolean isInternetConnectionPresent();

    void runOnUiThread(Runnable runnable);

    void showMoreGames();

    void showPrivacyPolicy();

    void showTermsOfUse();

    void showSupport();

    void reportCustomEvent(String eventName, String param1, boolean timed);

    String copyUserFiles(boolean cloudMode, boolean externalStorage, boolean clear);

    boolean checkInternetConnection(boolean onToastShow);

    void reportEvent(BigFishEvent event);

    void reportEventWithId(BigFishEvent event, String id);

    void showAlertDialog(int message, int title);
}
