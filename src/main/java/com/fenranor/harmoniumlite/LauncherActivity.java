/*
 * Shows the launcher layout and waits for the GDPR consent step to report back, then applies the
 * ads request configuration and starts CSServiceImpl, where the game and ads run.
 */
package com.fenranor.harmoniumlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import cs.gdpr.GDPR;

import java.util.Arrays;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        /* Checking If GDPR Is Accepted */
        GDPR gdpr = new GDPR();
        // The callback is registered before init so that it is already in place whenever init
        // reports completion.
        gdpr.OnGDPRProvided(() -> {
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(Arrays.asList("CDEAB52CE6D425E343FF5620C87F0C71")).build();
            MobileAds.setRequestConfiguration(configuration);
            Intent intent = new Intent(this, CSServiceImpl.class);
            startActivity(intent);
        });
        gdpr.init(this);
    }
}
