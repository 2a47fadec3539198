/* stubs/: a plain stand-in for Umeng's analytics agent (an outside service, not served here): it records nothing anywhere. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setDebugMode(boolean debug) {}

    public static void updateOnlineConfig(Context context) {}

    public static void openActivityDurationTrack(boolean track) {}

    public static void onProfileSignIn(String userID) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onKillProcess(Context context) {}
}
