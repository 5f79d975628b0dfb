/*
 * Shows three integer preferences as switches: bindSwitch reads each stored value once in onCreate
 * to set the switch, then writes on every change, so nothing is saved on pause or when leaving the
 * screen.
 */
package com.misalia.iplchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.misalia.iplchat.Utils.Const;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * One switch per score preference. Each is on when its preference holds 1 and stores 1 or 0 when
 * switched; RSSPullService reads them on its next poll.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        bindSwitch(R.id.switch_show_notification, Const.PREF_IS_SHOW_NOTIFICATION);
        bindSwitch(R.id.switch_play_sound, Const.PREF_IS_PLAY_SOUND);
        bindSwitch(R.id.switch_live_match, Const.PREF_IS_LIVE_MATCH);
    }

    private void bindSwitch(int switchId, final String prefKey) {
        Switch prefSwitch = findViewById(switchId);
        // -1 is the default for an unset key, so an unset preference shows the switch off, the
        // same as a stored 0.
        prefSwitch.setChecked(Prefs.getInt(prefKey, -1) == 1);
        // The listener is attached only after setChecked, so showing the stored state never writes
        // it back; an unset key stays unset until the user flips the switch.
        prefSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.putInt(prefKey, isChecked ? 1 : 0);
            }
        });
    }
}
