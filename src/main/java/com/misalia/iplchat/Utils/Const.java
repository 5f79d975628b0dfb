/*
 * Shared preference key strings plus one integer delay constant, kept as static finals.
 */
package com.misalia.iplchat.Utils;

public class Const {
    public static final String PREF_IS_LIVE_MATCH = "pref_is_live_match";
    public static final String PREF_IS_SHOW_NOTIFICATION = "Prefs_is_show_notification";
    public static final String PREF_IS_PLAY_SOUND = "pref_is_play_sound";
    public static final int DELAY = 15000;
}
