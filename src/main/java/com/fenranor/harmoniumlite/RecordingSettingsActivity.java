/*
 * Shows the recording settings as tabbed pages, using a ViewPager fed by SectionsPagerAdapter with
 * a TabLayout bound to it, and stops the shared media player whenever the screen pauses or stops.
 */
package com.fenranor.harmoniumlite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenranor.harmoniumlite.ui.main.SectionsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import cs.CS;
import cs.sound.CSSoundPlayer;

public class RecordingSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CS.Native.debug("Creating native activity");

        setContentView(R.layout.activity_recording_settings);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this,
                getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
        // first.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CS.Native.debug("Resuming native activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CS.Native.debug("Pausing native activity");
        // Stopping in both onPause and onStop keeps playback from continuing once the screen
        // leaves view.
        CSSoundPlayer.getMediaPlayer().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CS.Native.debug("Stopping native activity");
        CSSoundPlayer.getMediaPlayer().stop();
    }
}
