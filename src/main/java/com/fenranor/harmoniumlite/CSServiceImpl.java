/*
 * Hosts the libGDX game and serves its native requests: dialogs, sharing, the paywall and settings
 * screens, audio recording, analytics and ads. onCreate places the game view in a RelativeLayout
 * that is also handed to the banner ads, creates the recorder and ad objects, sets up Firebase and
 * opens any url in the launching intent. showHomeScreenAdvert fetches a remote JSON config, and
 * handleSuccess writes its flags into static fields of cslibgdxutils.CS to gate adverts. Recording
 * permission passes through checkPermissions, showRationale, requestPermission and
 * onRequestPermissionsResult, which report to appEntry.appController. Lifecycle callbacks track
 * the current activity so a foreground move can show an app-open ad.
 */
package com.fenranor.harmoniumlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cs.CS;
import cs.advert.AppOpenAdManager;
import cs.advert.CSBannerAds;
import cs.advert.CSHomeScreenAdvert;
import cs.advert.CSInterstitialAds;
import cs.network.CSNetworkMgr;
import cs.network.CSResponseHandler;
import cs.sound.CSSoundRecorder;

import cslibgdxutils.CSService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSServiceImpl extends AndroidApplication implements CSService,
        CSResponseHandler, Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Created in onCreate to record into AppData.RECORDING_DIR; toggleRecording delegates to it.
     */
    private CSSoundRecorder csAudioRecorder;

    /**
     * Stays null until setupFirebaseNotification runs, which is why logFirebaseEvent checks it
     * before logging.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The libGDX listener whose appController receives every recording-permission answer, from
     * checkPermissions, onRequestPermissionsResult and the rationale dialog.
     */
    private AppEntry appEntry;

    /**
     * Request code passed by requestPermission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private final int PERMISSIONS_REQUEST = 200;

    /**
     * Built in onCreate before any config request, so handleSuccess can call loadAd on it once the
     * remote flag allows banners.
     */
    private CSBannerAds csBannerAds;

    private CSInterstitialAds csInterstitialAds;

    /**
     * Read once from shared preferences in onCreate; when true it suppresses interstitial and
     * app-open ads.
     */
    boolean isProUser = false;

    /**
     * Last activity started while no app-open ad was showing; onMoveToForeground shows the ad on
     * it.
     */
    private Activity currentActivity;

    private AppOpenAdManager appOpenAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the Application, so onActivityStarted fires for every activity of the app,
        // including PaywallActivity and RecordingSettingsActivity, not just this one; onDestroy
        // unregisters it.
        getApplication().registerActivityLifecycleCallbacks(this);

        /* Initialise Libgdx Application */
        RelativeLayout relativeLayout = new RelativeLayout(this);
        AndroidApplicationConfiguration gdxConfig = new AndroidApplicationConfiguration();
        appEntry = new AppEntry(this);
        csAudioRecorder = new CSSoundRecorder(this, AppData.RECORDING_DIR);
        // initializeForView returns the game's view, which goes into the layout before the banner
        // ads are given that same layout.
        relativeLayout.addView(initializeForView(appEntry , gdxConfig));

        /* Checking app foreground status */
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The ads request configuration is set before any ad object below is created or starts
        // loading.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("CDEAB52CE6D425E343FF5620C87F0C71")).build();
        MobileAds.setRequestConfiguration(configuration);

        // Must be read before the ad setup below, because showInterstitialAd and
        // onMoveToForeground consult it.
        isProUser = CS.Native.sharedPref(this).getBoolValue(AppData.pref_key_pro_user, false);

        /* Advertisement Setup */
        csBannerAds = new CSBannerAds(relativeLayout ,getWindowManager(),this);
        csBannerAds.setUp();
        csInterstitialAds = new CSInterstitialAds(this);
        // The interstitial starts loading here without waiting for the remote config;
        // handleSuccess loads it again when the config enables interstitials.
        csInterstitialAds .loadAd();
        appOpenAdManager = new AppOpenAdManager();

        setContentView(relativeLayout);

        /* Firebase setup */
        setupFirebaseNotification();
        // Runs after the Firebase setup and opens the url carried in the launching intent's
        // extras, if there is one.
        checkNotificationTrigger();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate so the Application and the process lifecycle
        // stop calling into this destroyed activity.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void showNativeDialog(int dialog) {
        // The dialog is built on the UI thread because Android views may only be created and shown
        // there.
        runOnUiThread(() -> showMetronomeDialog());
    }

    @Override
    public void showNativePaywall() {
        Intent intent = new Intent(this, PaywallActivity.class);
        startActivity(intent);
    }

    /**
     * Offers 17 BPM values, 40 to 200 in steps of 10; OK writes the chosen value to the metronome
     * preference, and Cancel dismisses without saving.
     */
    private void showMetronomeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.select_bpm);
        dialog.setContentView(R.layout.metronome_bpm_dialog);
        Spinner spinner = dialog.findViewById(R.id.id_bpm);
        final int [] bpm = {40,50,60,70,80,90,100,110,120,130,140,150,160,170,180,190,200};

        String[]bpmStr = new String[bpm.length];
        for(int i = 0; i < bpm.length; i++) {
            bpmStr[i] = String.valueOf(bpm[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, bpmStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Index 2 preselects 60 BPM each time the dialog opens; the saved preference is not read
        // back.
        spinner.setSelection(2);

        View dialogButtonOK = dialog.findViewById(R.id.id_dialog_ok);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spinner positions line up with bpm because bpmStr was filled in the same order,
                // so position 8 gives 120.
                int selectedBpm = bpm[spinner.getSelectedItemPosition()];
                CS.Native.sharedPref(getContext()).setIntValue(AppData.pref_key_metronome_bpm,selectedBpm);
                dialog.dismiss();
            }
        });

        View dialogButtonCancel= dialog.findViewById(R.id.id_dialog_cancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void loadNativeActivity() {
        Intent intent = new Intent(this, RecordingSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void showInterstitialAd() {
        // Both the remote flag from handleSuccess and the pro status must allow it;
        // csInterstitialAds itself is the Runnable posted to the UI thread.
        if (cslibgdxutils.CS.SHOW_INTERSTITIAL_ADS && !isProUser) {
            runOnUiThread(csInterstitialAds);
        }
    }

    @Override
    public void sendEmail(String to, String msg, String title) {
        // Opens a chooser of email apps for a mailto intent to a fixed recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@example.com", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(Intent.createChooser(intent, "Select Email App:"));
    }

    @Override
    public void shareFile(String filePath) {
        File file = new File(filePath);
        // A path with no file behind it is ignored without any message.
        if (file.exists()) {
            CS.Native.shareFile(this, filePath);
        }
    }

    @Override
    public void shareApp(String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app name becomes the subject and the message plus two newlines becomes the text,
        // offered through a chooser.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.APP_NAME));
        intent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n");
        startActivity(Intent.createChooser(intent, "Share with App"));
    }

    /**
     * Remote ads configuration that showHomeScreenAdvert fetches and handleSuccess parses.
     */
    private static final String SERVER_FILE = "ads_config.json";
    private static final String ADS_CFG =
            "https://config.example/r/harmonium-lite/" + SERVER_FILE;


    @Override
    public void showHomeScreenAdvert() {
        CSNetworkMgr mgr = CSNetworkMgr.getNetworkMgr(this);
        // This object is passed as the response handler, so the reply arrives in handleSuccess or
        // handleError.
        mgr.createNetworkRequest(ADS_CFG, 0, this, true);
    }

    @Override
    public void setBannerAdVisibility(boolean bannerVisibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against a call that arrives before onCreate has created the banner ads.
                if (csBannerAds != null) {
                    csBannerAds.setVisibility(bannerVisibility);
                }
            }
        });
    }

    @Override
    public void handleSuccess(String response) {
        try {
            // Each getBoolean throws JSONException on a missing or non-boolean key, which skips
            // every later step while flags already set keep their new values. For example, without
            // isHardPaywall the banner and lesson-paywall flags are updated, but the interstitial,
            // video and home-screen flags keep their old values and no home-screen advert is made.
            JSONObject object = new JSONObject(response);
            cslibgdxutils.CS.SHOW_BANNER_ADS = object.getBoolean("isBannerAdEnabled");
            // Banners start loading here only once the remote config enables them.
            if (cslibgdxutils.CS.SHOW_BANNER_ADS) {
                csBannerAds.loadAd();
            }
            cslibgdxutils.CS.IS_PAYWALL_FOR_LESSON = object.getBoolean("isPaywallForLesson");
            cslibgdxutils.CS.IS_HARD_PAYWALL = object.getBoolean("isHardPaywall");
            CS.Native.debug("SHOW_BANNER_ADS: " + cslibgdxutils.CS.SHOW_BANNER_ADS);
            cslibgdxutils.CS.SHOW_INTERSTITIAL_ADS = object.getBoolean("isInterstitialAdEnabled");
            if (cslibgdxutils.CS.SHOW_INTERSTITIAL_ADS) {
                csInterstitialAds.loadAd();
            }
            CS.Native.debug("SHOW_INTERSTITIAL_ADS: " + cslibgdxutils.CS.SHOW_INTERSTITIAL_ADS);
            cslibgdxutils.CS.SHOW_VIDEO_ADS = object.getBoolean("isVideoAdEnabled");
            CS.Native.debug("SHOW_VIDEO_ADS: " + cslibgdxutils.CS.SHOW_VIDEO_ADS);
            cslibgdxutils.CS.SHOW_HOME_SCREEN_ADS = object.getBoolean("isHomeScreenAdEnabled");
            CS.Native.debug("SHOW_HOME_SCREEN_ADS: " + cslibgdxutils.CS.SHOW_HOME_SCREEN_ADS);

            // Read after all the flags, because canShowAds depends on SHOW_HOME_SCREEN_ADS, which
            // is set just above.
            JSONObject jsonObject = object.getJSONObject("homeScreenAdInfo");
            if (canShowAds(jsonObject)) {
                new CSHomeScreenAdvert(this, jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleError(String error) {
        // On failure every flag keeps the value it had before the request.
        cslibgdxutils.CS.error("Ads status unknown: " + error);
    }

    /**
     * Returns false when home-screen adverts are off; otherwise a non-Play-Store link always
     * passes, and a Play Store link passes only when its app is not installed.
     */
    private boolean canShowAds(JSONObject object) throws JSONException {
        if (!cslibgdxutils.CS.SHOW_HOME_SCREEN_ADS) {
            return false;
        }
        String link = object.getString("link");
        CS.Native.debug("LINK: " + link);
        // For a Play Store link the text after the first '=', up to any '&', is taken as the package
        // id, e.g. "...details?id=com.x&hl=en" gives "com.x"; the advert is skipped if that app is
        // installed.
        if (isPlayStoreLink(link)) {
            String[] split = link.split("=");
            CS.Native.debug("PACKAGE: " + split[1]);
            return !isPackageInstalled(split[1].split("&")[0]);
        }
        return true;
    }

    private boolean isPlayStoreLink(String link) {
        // A plain substring test, so any link containing that host text counts.
        return link.contains("play.google.com");
    }

    private boolean isPackageInstalled(String packagename) {
        // Scans the whole list of installed applications for an exact package-name match.
        List<ApplicationInfo> packages =
                getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(packagename)) {
                CS.Native.debug("Package Found: " + packagename);
                return true;
            }
        }
        return false;
    }

    private void setupFirebaseNotification(){
        // The analytics instance must exist before the APP_OPEN event is logged, or
        // logFirebaseEvent would skip that event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logFirebaseEvent(FirebaseAnalytics.Event.APP_OPEN);
        CS.Native.debug("Subscribed to: broadcast");
        // Subscribing to the broadcast topic lets messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("broadcast");
    }

    @Override
    public void logFirebaseEvent(String event) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(event, null);
        }
    }
    public void checkNotificationTrigger(){
        // getExtras returns null when the launching intent carries no extras, and in that case
        // nothing is opened.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            CS.Native.debug("Error: No bundle found in notification data");
            return;
        }
        String url = bundle.getString("url");
        CS.Native.debug("Opening url: " + url);
        // A url that cannot be opened raises an exception here, which is only logged.
        try {
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url)));
        }catch(Exception e) {
            CS.Native.debug("Error opening the url: " + url);
            CS.Native.debug(e.toString());
        }
    }

    @Override
    public boolean toggleRecording(boolean isHighQuality) {
        // Picks the recorder's high- or low-quality toggle and returns that toggle's result.
        return isHighQuality ? csAudioRecorder.highQualityToggleRecording() : csAudioRecorder.lowQualityToggleRecording();
    }

    @Override
    public boolean checkRecordPermission() {
        // The check runs later on the UI thread, so the returned false does not reflect the
        // permission; the answer reaches the game through appController.onPermissionGranted.
        runOnUiThread(() -> checkPermissions());
        return false;
    }

    private String getResString(int id) {
        return getContext().getResources().getString(id);
    }

    @Override
    public boolean isRecordingAllowed() {
        // Preference values are -1 for never asked, 0 once the rationale has been shown and 1
        // after a grant; only 1 counts as allowed.
        int recF = CS.Native.sharedPref(getContext()).getIntValue(getResString(R.string.PREF_KEY_RECORD_AUDIO), -1);
        return recF > 0;
    }

    /**
     * When the permission is missing, the rationale dialog appears if the system suggests it or if
     * the stored value is below 1. With a stored 1 and no system rationale, nothing is shown and
     * the controller is not called.
     */
    public void checkPermissions() {
        //check if access is granted already, call onPermissionGranted method in the controller
        int recordPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        CS.Native.debug("isRecordingPermissionGranted: " + recordPerm);
        if (recordPerm != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (shouldShowRationale) {
                CS.Native.debug("shouldShowRationale true");
                showRationale();
            } else {
                CS.Native.debug("Should show Rationale: " + shouldShowRationale);
                int recF = CS.Native.sharedPref(getContext()).getIntValue(getResString(R.string.PREF_KEY_RECORD_AUDIO), -1);
                if (recF < 1) {
                    showRationale();
                }
            }
        } else {
            //save permission status = true
            CS.Native.sharedPref(getContext()).setIntValue(getResString(R.string.PREF_KEY_RECORD_AUDIO), 1);
            // Without a request the controller is told of the grant here; onRequestPermissionsResult
            // tells it the answer to a request.
            appEntry.appController.onPermissionGranted(Manifest.permission.RECORD_AUDIO, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == PERMISSIONS_REQUEST) {
            // grantResults[0] belongs to RECORD_AUDIO, which is listed first in requestPermission;
            // empty arrays are reported to the controller as not granted.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CS.Native.sharedPref(getContext()).setIntValue(getResString(R.string.PREF_KEY_RECORD_AUDIO), 1);
                }
            }
            appEntry.appController.onPermissionGranted(Manifest.permission.RECORD_AUDIO,
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void requestPermission() {
        // Both permissions go out in one request with one code, so a single
        // onRequestPermissionsResult call answers them.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST);
    }

    private void showRationale() {
        // Storing 0 before the dialog makes isRecordingAllowed false until a later grant stores 1.
        CS.Native.sharedPref(getContext()).setIntValue(getResString(R.string.PREF_KEY_RECORD_AUDIO), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick Not now, which reports a refusal,
        // or Proceed, which opens the system request.
        builder.setTitle(R.string.PERMISSION_DISCLOSURE_HEADING)
                .setMessage(R.string.PERMISSION_DISCLOSURE)
                .setCancelable(false)
                .setNeutralButton(R.string.NOT_NOW,
                        (dialog, whichButton) -> {
                            dialog.dismiss();
                            appEntry.appController.onPermissionGranted(Manifest.permission.RECORD_AUDIO, false);
                        })
                .setPositiveButton(R.string.PROCEED, (dialog, whichButton) -> {
                    dialog.dismiss();
                    requestPermission();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        CS.Native.debug("Activity moved to foreground");
        // Show the ad (if available) when the app moves to foreground.
        if(appOpenAdManager != null && !isProUser) {
            appOpenAdManager.showAdIfAvailable(currentActivity);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Updating the currentActivity only when an ad is not showing.
        if(appOpenAdManager != null && !appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState){}
    /**
     * This callback and the ones after it only log or do nothing; onActivityStarted is the only
     * lifecycle callback that changes state.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        CS.Native.debug("Activity resumed");
    }
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        CS.Native.debug("Activity paused");
    }
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        CS.Native.debug("Activity stopped");
    }
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity,@NonNull Bundle outState) {}
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
