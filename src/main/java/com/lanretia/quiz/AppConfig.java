/*
 * Holds app-wide static settings: query-string fragments, monster resource names and one shared
 * OkHttp client. Its helpers read player details from preferences through UiUtils and fall back to
 * fixed defaults when a value is absent.
 */
package com.lanretia.quiz;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

final class AppConfig {


    protected static String         apiVersion          = "1.0";
    /**
     * Query-string fragments. Each begins with & so it can be appended after an existing
     * parameter. Most end in = and wait for a value, while pidParam already carries its value.
     */
    protected static String         langParam           = "&lang=";
    protected static String         pidParam            = "&pid=1";
    protected static String  mobIdParam         = "&mobid=";
    protected static String  displayNameParam   = "&dname=";

    protected static String  versionParam       = "&ver=";

    protected static String  installVersionParam= "&iver=";

    protected static String  osParam            = "&os=";
    protected static String  packageParam       = "&pac=";
    protected static String  pointsParam        = "&pts=";
    protected static String  timeParam          = "&tim=";
    protected static String  ratingParam        = "&rat=";
    protected static String  leaderParam        = "&lead=";
    protected static String  avatarParam        = "&avat=";
    protected static String  nicknameParam      = "&nic=";


    /**
     * The two arrays line up by index: entry i of each names the same monster.
     */
    protected static final String[] monsterNames = { "monster01", "monster02", "monster03", "monster04", "monster05", "monster06" };
    protected static final String[] monsterButtonNames = { "monster01_button", "monster02_button", "monster03_button", "monster04_button", "monster05_button", "monster06_button" };


    /**
     * One client shared by every caller; connecting, reading and writing each time out after 4
     * seconds.
     */
    protected static OkHttpClient httpClient = new OkHttpClient()
            .newBuilder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .writeTimeout(4, TimeUnit.SECONDS)
            .build();


    /**
     * Falls back to "999" when no player id is stored.
     */
    protected static String getPlayerId(Context context) {

        String sid = UiUtils.getPref(context,"playerid");

        if (sid == null) {

            sid = "999";

        }

        return sid;
    }

    /**
     * Uses the int versionCode of this app's own package and returns 0 if the lookup throws.
     */
    protected static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 when no icon is stored. A stored value that is not an int makes parseInt throw
     * NumberFormatException, and this method does not catch it.
     */
    protected static int getPlayerIcon(Context context) {

        int         avatarId = 0;

        String avatarIcon = UiUtils.getPref(context, "playericon");

        if (avatarIcon != null)
            avatarId = Integer.parseInt(avatarIcon);

        return avatarId;
    }


    /**
     * Strips HTML from the stored name and uses "player" when none is stored.
     */
    protected static String getPlayerName(Context context) {

        String name = UiUtils.getPref(context,"playername");

        if (name != null) {

            name = UiUtils.stripHtml(name);

        } else {

            name = "player";
        }

        return name;
    }

}
