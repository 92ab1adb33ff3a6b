/*
 * The calls the game side makes on its native host, covering dialogs, the paywall, ads, email and
 * sharing, analytics events and microphone recording, with recording permission checks.
 */
package cslibgdxutils;

/**
 * What the game asks of the native side that hosts it.
 */
public interface CSService {
    void showNativeDialog(int dialog);

    void showNativePaywall();

    void loadNativeActivity();

    void showInterstitialAd();

    void sendEmail(String to, String msg, String title);

    void shareFile(String filePath);

    void shareApp(String msg);

    void showHomeScreenAdvert();

    void setBannerAdVisibility(boolean bannerVisibility);

    void logFirebaseEvent(String event);

    boolean toggleRecording(boolean isHighQuality);

    boolean checkRecordPermission();

    boolean isRecordingAllowed();
}
