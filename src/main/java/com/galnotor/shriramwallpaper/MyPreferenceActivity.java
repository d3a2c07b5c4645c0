/*
 * Shows the wallpaper settings and writes them to "love_name_live_wallpaper_settings", the file
 * the wallpaper engine listens to, so each saved change reloads the running wallpaper. Both name
 * fields share a check that refuses empty input, and the background entry opens
 * SelectBackgroundActivity instead of editing a value in place.
 */
package com.galnotor.shriramwallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class MyPreferenceActivity extends PreferenceActivity
{
    private boolean fromApp;

    private void onOpenedFromApp()
    {

    }
    /**
     * Returning false keeps the stored value, so an empty name is never saved; a toast tells the
     * user why.
     */
    Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            if(newValue==null || newValue.toString().length()<=0)
            {
                Toast.makeText(MyPreferenceActivity.this, "Invalid Input", Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        String sharedPrefrenceName = "love_name_live_wallpaper_settings";
        // Must come before addPreferencesFromResource so the screen reads and writes this file
        // rather than the default one.
        preferenceManager.setSharedPreferencesName(sharedPrefrenceName);
        // Loads the XML preferences file
        addPreferencesFromResource(R.xml.preference);
        Preference nameFirstInputPreference = getPreferenceScreen().findPreference("nameFirst");
        Preference nameSecondInputPreference = getPreferenceScreen().findPreference("nameSecond");
        Preference chooseBgPreference = getPreferenceScreen().findPreference("chooseBg");
        // Returning true marks the click as handled.
        chooseBgPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(getApplicationContext(), SelectBackgroundActivity.class));
                return true;
            }
        });
        // Accepts every value unchanged.
        chooseBgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                return true;
            }
        });
        nameFirstInputPreference.setOnPreferenceChangeListener(changeListener);
        nameSecondInputPreference.setOnPreferenceChangeListener(changeListener);
        // An absent extra counts as false.
        fromApp = getIntent().getBooleanExtra("fromApp", false);
        Log.d("onCreate isApp", "isApp "+fromApp);
        if(fromApp)
        {
            onOpenedFromApp();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.d("onBack isApp", "isApp "+fromApp);
    }
}
