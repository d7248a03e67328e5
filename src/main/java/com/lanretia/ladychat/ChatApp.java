/*
 * Holds process-wide static state for the chat client: server address prefixes, theme, animation
 * and screen flags, the current activity, the language, and the session token and active flag,
 * read and written through static fields or small accessors. One shared OkHttpClient is kept here
 * for network calls. The nickname lookup tries the saved "nick" preference, then "autonick", then
 * makes up a random one without saving it, so with neither preference set each call can return a
 * different name.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Application;

import okhttp3.OkHttpClient;

public final class ChatApp extends Application {

    protected static int theme = 3;
    protected static int currentTheme;

    //api url
    protected static String apiUrl = "https://chatserver.example/chat/?ac=";
    /**
     * Like apiUrl, these prefixes end in a query key or a path slash, so callers append a token,
     * an action number or a file name directly.
     */
    protected static String messageServiceUrl = "https://chatserver.example/chat/messageservice.php?token=";
    protected static String blockUrl = "https://chatserver.example/chat/blockrequest.php?ac=";
    protected static String thumbUrl = "https://chatserver.example/chat/thumb/";
    protected static String photoUrl = "https://chatserver.example/chat/photo/";
    protected static String moreUrl = "https://chatserver.example/chat/more/";

    protected static boolean zoomAnimations = true;
    protected static boolean slideLeft = true;
    protected static Activity currentActivity;

    protected static String language;

    /**
     * Appended after a "?" to each image address built in FriendPostAdapter.loadImage.
     */
    protected static String imageSuffix = "";

    protected static boolean sessionActive = true;

    protected static boolean debugMode = false;

    protected static boolean friendsOpen = false;

    /**
     * ChatListController.fetch enqueues its asynchronous requests on this single client.
     */
    public static OkHttpClient httpClient = new OkHttpClient();

    /**
     * User session
     */
    protected static String sessionToken = null;

    protected static void setSessionToken(String token) {
        sessionToken = token;
    }

    protected static void setSessionActive(boolean active) {
        sessionActive = active;
    }

    protected static boolean isSessionActive() {
        return sessionActive;
    }

    protected static String getSessionToken() {
        return sessionToken;
    }

    protected static void setLanguage(String lang) {
        language = lang;
    }

    protected static void setFriendsOpen(boolean open) {
        friendsOpen = open;
    }

    protected static boolean isFriendsOpen() {
        return friendsOpen;
    }

    protected static String getLanguage() {
        return language;
    }

    /**
     * Get user nickname
     */
    protected static String getNickname() {

        try {
            String nickname = ChatUtil.getPref("nick");

            if (nickname == null) {
                nickname = ChatUtil.getPref("autonick");

                if (nickname == null) {
                    // Math.random() is in [0,1), so mnum starts in 0..999999; values below 100000
                    // are raised by 100000, e.g. 42317 becomes 142317, which keeps the number at
                    // six digits.
                    int mnum = (int) (Math.random() * 1000000);

                    if (mnum < 100000)
                        mnum += 100000;

                    nickname = "Lady" + mnum; //random nickname (Lady100000 to Lady999999)
                }
            }
            return nickname;
        }
        catch (Exception ex) {
        }
        // Reached only when the preference lookup throws; the fixed name equals the lowest value
        // the random branch can produce.
        return "Lady100000";
    }


}
