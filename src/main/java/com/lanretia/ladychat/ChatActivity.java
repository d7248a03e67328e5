package com.lanretia.ladychat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import okhttp3.Request;

public class ChatActivity extends AppCompatActivity
implements MaxAdViewAdListener {
    protected ChatFeed feed = null;
    protected PopupWindow languagePopup = null;
    protected PopupWindow loggerPopup = null;
    protected String language = null;
    protected String pendingNick = null;
    protected Handler delayHandler = null;
    protected Handler fetchHandler = new Handler(Looper.getMainLooper());
    protected boolean proUser = false;
    protected boolean rulesAccepted = false;
    protected int unreadCount = 0;
    protected boolean visible = false;
    private MaxAdView adView;
    private EditText messageInput;
    /**
     * A declined rules screen closes the chat.
     */
    private BroadcastReceiver declineReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity.this.tapBack(null);
        }
    };
    private boolean returnFromRules = false;
    private BroadcastReceiver nickReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ChatActivity.this.postMessage(ChatActivity.this.pendingNick);
            }
            catch (Exception e) {
            }
        }
    };
    /**
     * Ignores a missing channel id or the one already selected. The switch runs on the UI thread
     * because it touches views.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String channelId = intent.getStringExtra("channelid");
                String current = ChatUtil.getPref("channel");
                if (channelId != null && !channelId.equals(current)) {
                    ChatActivity.this.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            ChatActivity.this.setChannel(channelId);
                            ChatActivity.this.refreshList();
                        }
                    });
                }
            }
            catch (Exception e) {
            }
        }
    };
    /**
     * "more" codes: "0" opens search, "1" opens messages, "2" opens the online list. Other codes
     * are ignored.
     */
    private BroadcastReceiver moreReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String code = intent.getStringExtra("morecode");
                if ("0".equals(code)) {
                    ChatActivity.this.showSearchDialog();
                } else if ("1".equals(code)) {
                    ChatActivity.this.tapMessages(null);
                } else if ("2".equals(code)) {
                    ChatActivity.this.tapOnline(null);
                }
            }
            catch (Exception e) {
            }
        }
    };

    /**
     * The initial fetch (request code 5) sends the uid query, the top message id (default "0"),
     * the token only when one exists, the device query and the nickname.
     */
    protected void fetchMessages() {
        try {
            String token = ChatApp.getSessionToken();
            String midParam = "&mid=" + Uri.encode(this.getTopMessageId());
            String nickParam = "&nic=" + Uri.encode(ChatApp.getNickname());
            String query = ChatUtil.getUidQuery() + midParam;
            if (token != null) {
                query = query + "&em=" + Uri.encode(token);
            }
            this.sendRequest(ChatApp.apiUrl + "5" + query + ChatUtil.getDeviceQuery() + nickParam, 5);
        }
        catch (Exception e) {
        }
    }

    /**
     * A count of zero or less leaves the badge as it is; it does not hide it. hideUnreadBadge does
     * that.
     */
    protected void showUnreadBadge(int count) {
        Button button;
        try {
            String text = String.valueOf(count);
            if (count <= 0) return;
            button = (Button)this.findViewById(ChatUtil.getResourceId("id", "ibutton_new_messages"));
            button.setText(text);
            ChatUtil.showView(button);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void onSendClick(View view) {
        try {
            ChatUtil.hideKeyboard(this.messageInput);
            String message = this.messageInput.getText().toString();
            // Without an active session, the text is neither posted nor cleared. Only the alert
            // appears.
            if (!ChatApp.isSessionActive()) {
                int messageId = ChatUtil.getResourceId("string", "new_limit");
                ChatUtil.showAlert(this.getResources().getString(messageId), this);
            } else {
                this.postMessage(message);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void applyServerReply(String reply) {
        try {
            // Comma-separated reply from the server
            String[] parts = reply.split(",");
            // String.split drops trailing empty fields, so a reply such as "abc,,," yields one
            // part and every later field keeps its current state. Fields go by position: 0 is the
            // session id, 1 the uid, 2 the unread count, 3 the debug flag and 4 the banner flag.
            if (parts.length > 0) {
                String sessionId = parts[0];
                if (sessionId.length() > 0) {
                    ChatUtil.setSessionId(sessionId);
                }
            }
            if (parts.length > 1) {
                String uid = parts[1];
                if (uid.length() == 20) {
                    ChatUtil.saveUid(uid);
                }
            }
            if (parts.length > 2) {
                String unread = parts[2];
                // If the count does not parse, unreadCount keeps its previous value, and the check
                // below still shows the badge for that old count.
                try {
                    this.unreadCount = Integer.parseInt(unread);
                }
                catch (Exception e) {
                }
                if (this.unreadCount > 0) {
                    this.showUnreadBadge(this.unreadCount);
                }
            }
            if (parts.length > 3) {
                ChatApp.debugMode = "1".equals(parts[3]);
                String channel = this.getChannel();
                // With debug mode off, channel "3" falls back to "0", but only in packages whose
                // name contains "com.example". The saved preference is overwritten, not just the
                // title.
                if (!ChatApp.debugMode && "3".equals(channel) && ChatUtil.containsText(this.getPackageName(), "com.example")) {
                    this.setChannel("0");
                }
            }
            boolean showBanner = false;
            if (parts.length > 4) {
                showBanner = "1".equals(parts[4]);
            }
            // Nothing below runs while the rules are still pending: no list refresh and no banner.
            // Pro users never get a banner, whatever field 4 says.
            if (this.shouldShowRules()) return;
            this.refreshListOnUi();
            if (this.proUser) return;
            if (!showBanner) return;
            this.scheduleBanner();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The call is asynchronous, and OkHttp runs enqueue callbacks on a worker thread. That is why
     * view updates driven by replies go through runOnUiThread. The codes used here are 2 for the
     * periodic fetch, 3 for a post and 5 for the initial fetch.
     */
    protected void sendRequest(String url, int requestCode) {
        try {
            Request request = new Request.Builder().url(url).build();
            ChatApp.httpClient.newCall(request).enqueue(new ChatCallback(this, requestCode, this));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The container takes its height from the banner_height dimension. The ad unit is chosen by
     * exact package name, and any other package uses the default.
     */
    protected void loadBanner() {
        try {
            int height = this.getResources().getDimensionPixelSize(R.dimen.banner_height);
            RelativeLayout relativeLayout = (RelativeLayout)this.findViewById(ChatUtil.getResourceId("id", "bannerlayout"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.height = height;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            relativeLayout.setLayoutParams(layoutParams);
            String packageName = this.getPackageName();
            String adUnitId = "YOUR_DEFAULT_AD_UNIT_ID";
            if ("com.example.freeapp".equals(packageName)) {
                adUnitId = "YOUR_FREE_APP_AD_UNIT_ID";
            }
            if ("com.example.otherapp".equals(packageName)) {
                adUnitId = "YOUR_OTHER_APP_AD_UNIT_ID";
            }
            this.adView = new MaxAdView(adUnitId, this);
            this.adView.setListener(this);
            this.adView.setLayoutParams(layoutParams);
            relativeLayout.addView(this.adView);
            relativeLayout.requestLayout();
            this.adView.loadAd();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void clearInput(String reply) {
        try {
            this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ChatActivity.this.messageInput.setText("");
                }
            });
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void bindViews() {
        try {
            this.messageInput = (EditText)this.findViewById(ChatUtil.getResourceId("id", "chatentry"));
            ImageView imageView = (ImageView)this.findViewById(ChatUtil.getResourceId("id", "talksend"));
            imageView.setOnClickListener(this::onSendClick);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void setChannel(String channelId) {
        try {
            // With null, the effective channel is saved back. Because getChannel reports "0" for
            // non-localized languages, this overwrites the stored channel with "0" there. The
            // title changes only when a string such as "channel3" exists.
            if (channelId == null) {
                channelId = this.getChannel();
            }
            ChatUtil.savePref("channel", channelId);
            TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "channeltitle"));
            String channelName = ChatUtil.getStringResource("channel" + channelId);
            if (channelName != null) {
                textView.setText(channelName);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Does nothing without a session. The old feed's polling is reset before it is replaced, so
     * two feeds never poll together.
     */
    protected void refreshList() {
        try {
            ListView listView = (ListView)this.findViewById(ChatUtil.getResourceId("id", "mylist"));
            if (!ChatUtil.hasSession()) {
                return;
            }
            if (this.feed != null) {
                this.feed.resetPolling();
            }
            String channel = this.getChannel();
            this.feed = new ChatFeed(this, listView, channel);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * A non-positive or unparseable value leaves both the count and the badge unchanged.
     */
    protected void setUnreadCount(String unread) {
        try {
            int count = Integer.parseInt(unread);
            if (count > 0) {
                this.unreadCount = count;
                this.showUnreadBadge(count);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void scheduleMessageFetch() {
        try {
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    ChatActivity.this.fetchMessages();
                }
            };
            this.delayHandler = new Handler(Looper.getMainLooper());
            this.delayHandler.postDelayed(runnable, 500);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Null or whitespace-only input is ignored. Without a saved nick, the text is stashed and the
     * nick dialog opens; nickReceiver posts it once "nickok" arrives.
     */
    protected void postMessage(String message) {
        if (message == null) {
            return;
        }
        try {
            message = message.trim();
            if (message.length() == 0) {
                return;
            }
            String nick = ChatUtil.getPref("nick");
            if (nick == null) {
                this.pendingNick = message;
                ChatUtil.showNickDialog(this, true);
                return;
            }
            nick = Uri.encode(nick);
            message = Uri.encode(message);
            String photoParam = ChatUtil.getPref("photo") == null ? "" : "&pho=1";
            String channel = this.getChannel();
            // The message and nick are URL-encoded. The channel comes from the preferences as is.
            // "&pho=1" is added only when a photo preference exists.
            String url = ChatApp.apiUrl + "3" + ChatUtil.getLangQuery() + "&pos=" + message + photoParam + "&chan=" + channel + "&nic=" + nick;
            this.sendRequest(url, 3);
            // After 2 s the feed is asked for new posts so the user's own post appears. A null
            // feed is absorbed by the inner catch.
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    try {
                        ChatActivity.this.feed.loadNewPosts();
                    }
                    catch (Exception e) {
                    }
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, 2000);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Reads launch settings from the intent extras and returns the "eparam" extra, which onCreate
     * stores as the session token. It returns null when there are no extras.
     */
    protected String readIntentExtras() {
        try {
            String string;
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle == null) return null;
            String string2 = bundle.getString("sound");
            if (string2 != null) {
                ChatUtil.soundEnabled = Boolean.parseBoolean(string2);
            }
            if ((string2 = bundle.getString("theme")) != null) {
                // A non-numeric "theme" throws to the outer catch. That skips lang, pro, allowpost
                // and eparam, and the method returns null, so no session token is set.
                ChatApp.theme = Integer.parseInt(string2);
            }
            if ((string2 = bundle.getString("appversion")) != null) {
                ChatUtil.appVersion = string2;
            }
            if (!ChatUtil.isNullOrEmpty(string2 = bundle.getString("lang"))) {
                this.setLanguage(string2);
            }
            // Unlike the extras above, proUser is assigned on every call, so a missing "pro" extra
            // leaves it false.
            string2 = bundle.getString("pro");
            boolean bl = "1".equals(string2);
            this.proUser = bl;
            try {
                string2 = this.getPackageName();
                string = bundle.getString("allowpost");
                bl = "1".equals(string);
                // Posting is allowed for that package regardless of "allowpost". The
                // non-short-circuit "|" still evaluates both sides, which has no side effect here.
                ChatApp.setSessionActive("com.example.otherapp".equals(string2) | bl);
            }
            catch (Exception e) {
            }
            string2 = bundle.getString("eparam");
            return string2;
        }
        catch (Exception e) {
            return null;
        }
    }

    protected void setLanguage(String lang) {
        try {
            ChatApp.setLanguage(lang);
            ChatUtil.setLocale(ChatApp.getLanguage());
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * super.finish() runs first, and then the exit transition is applied. If the chat switched
     * locale, the system language captured in onCreate is restored.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            String appLanguage = ChatApp.getLanguage();
            if (ChatApp.zoomAnimations) {
                ChatUtil.animateZoomOut(this);
            } else {
                ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
            }
            if (!appLanguage.equals(this.language)) {
                ChatUtil.setLocale(this.language);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected String getChannel() {
        String channel = "0";
        try {
            channel = ChatUtil.getPref("channel");
            if (channel == null) {
                channel = "0";
            }
            // For languages without localized channels this always reports "0", even though the
            // stored preference may hold another channel.
            if (this.isLocalizedLanguage()) return channel;
            channel = "0";
            return channel;
        }
        catch (Exception e) {
            return channel;
        }
    }

    protected void openSearch(String query) {
        try {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("query", query);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * "0" is returned when no top message id has been stored yet.
     */
    protected String getTopMessageId() {
        try {
            String top = ChatUtil.getPref("messagestop");
            if (top == null) return "0";
            return top;
        }
        catch (Exception e) {
            return "0";
        }
    }

    /**
     * This list differs from needsTranslation's. For example, "zh" has no localized channels but
     * does not need translation, and "nl" is the reverse. Keep the two lists separate.
     */
    protected boolean isLocalizedLanguage() {
        try {
            String string = ChatApp.getLanguage();
            if ("en".equals(string)) return true;
            if ("es".equals(string)) return true;
            if ("de".equals(string)) return true;
            if ("fr".equals(string)) return true;
            if ("ru".equals(string)) return true;
            if ("pt".equals(string)) return true;
            if ("it".equals(string)) return true;
            if ("tr".equals(string)) return true;
            if ("ar".equals(string)) return true;
            if ("pl".equals(string)) return true;
            if ("nl".equals(string)) return true;
            if ("ro".equals(string)) return true;
            if ("tl".equals(string)) return true;
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Languages without localized channels hide the channel row and its title, which matches
     * getChannel forcing "0".
     */
    protected void hideChannelRows() {
        try {
            if (this.isLocalizedLanguage()) {
                return;
            }
            LinearLayout linearLayout = (LinearLayout)this.findViewById(ChatUtil.getResourceId("id", "trow2"));
            ChatUtil.hideView(linearLayout);
            TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "channeltitle"));
            ChatUtil.hideView(textView);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void hideUnreadBadge() {
        try {
            Button button = (Button)this.findViewById(ChatUtil.getResourceId("id", "ibutton_new_messages"));
            ChatUtil.hideView(button);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void setRowTitles() {
        try {
            String title;
            TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow2title"));
            if ((title = ChatUtil.getStringResource("channel")) != null) {
                textView.setText(title);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow3title"));
            if ((title = ChatUtil.getStringResource("profile")) != null) {
                textView.setText(title);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow4title"));
            if ((title = ChatUtil.getStringResource("friends")) != null) {
                textView.setText(title);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow5title"));
            if ((title = ChatUtil.getStringResource("more")) != null) {
                textView.setText(title);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void openRules() {
        Intent intent;
        try {
            intent = new Intent(this, RulesActivity.class);
            this.startActivity(intent);
            // This flag makes onResume schedule the initial fetch once the rules screen returns,
            // instead of only refreshing the list.
            this.returnFromRules = true;
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Once accepted, the answer is cached in rulesAccepted and the preference is not read again.
     * Otherwise the rules appear only when the post count is exactly 0, 20 or 80, so 21 gives
     * false.
     */
    protected boolean shouldShowRules() {
        boolean show = false;
        try {
            if (this.rulesAccepted) {
                return false;
            }
            this.rulesAccepted = "yes".equals(ChatUtil.getPref("rules"));
            if (this.rulesAccepted) {
                return false;
            }
            int numPosts = ChatUtil.getNumPosts();
            if (this.needsTranslation()) {
                return false;
            }
            if (numPosts == 0) return true;
            if (numPosts == 20) return true;
            if (numPosts == 80) return true;
            return show;
        }
        catch (Exception e) {
            return show;
        }
    }

    /**
     * Languages in this list show the rules. Any other language, including a null one, skips the
     * rules dialog entirely.
     */
    protected boolean needsTranslation() {
        try {
            String string = ChatApp.getLanguage();
            if ("en".equals(string)) return false;
            if ("es".equals(string)) return false;
            if ("de".equals(string)) return false;
            if ("fr".equals(string)) return false;
            if ("ru".equals(string)) return false;
            if ("pt".equals(string)) return false;
            if ("zh".equals(string)) return false;
            if ("it".equals(string)) return false;
            if ("pl".equals(string)) return false;
            if ("ar".equals(string)) return false;
            if ("id".equals(string)) return false;
            if ("tr".equals(string)) return false;
            if ("th".equals(string)) return false;
            if ("uk".equals(string)) return false;
            if ("ro".equals(string)) return false;
            return true;
        }
        catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            ChatApp.currentActivity = this;
            ChatUtil.initResources();
            ChatUtil.enterFullscreen(this);
            if (ChatApp.zoomAnimations) {
                ChatUtil.animateZoomIn(this);
            } else {
                ChatUtil.animateSlide(this, ChatApp.slideLeft);
            }
            // this.language keeps the system language so finish() can restore it. It is set before
            // readIntentExtras so that a "lang" extra can override it.
            this.language = ChatUtil.getSystemLanguage();
            ChatApp.setLanguage(this.language);
            ChatApp.setFriendsOpen(false);
            ChatUtil.resetDeviceQuery();
            ChatApp.imageSuffix = ChatUtil.randomId();
            ChatUtil.resetSession();
            String token = this.readIntentExtras();
            ChatApp.setSessionToken(token);
            int layoutId = ChatUtil.getResourceId("layout", "activity_chat");
            // The theme must be applied after readIntentExtras, which may set ChatApp.theme, and
            // before setContentView inflates the layout.
            ChatUtil.applyTheme(ChatApp.theme, this);
            this.setContentView(layoutId);
            this.registerReceivers();
            this.bindViews();
            this.setChannel(null);
            ChatState.currentValue = "";
            this.setRowTitles();
            this.hideChannelRows();
            // Only one of these two paths runs. If the rules are shown, onResume starts the fetch
            // after returning, because openRules sets returnFromRules.
            if (this.shouldShowRules()) {
                this.openRules();
            } else {
                this.scheduleMessageFetch();
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Receivers are unregistered and polling is stopped before the ad view is destroyed and the
     * shared caches are cleared.
     */
    @Override
    public void onDestroy() {
        try {
            this.unregisterReceivers();
            if (this.feed != null) {
                this.feed.resetPolling();
            }
            this.destroyAdView();
            ReadFlags.clearFlags();
            ChatUtil.clearLabelCache();
            this.visible = false;
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (this.feed != null) {
                this.feed.resetPolling();
            }
            // Drops the pending periodic fetch. visible=false also stops schedulePeriodicFetch
            // from posting a new one until onResume.
            this.fetchHandler.removeCallbacksAndMessages(null);
            this.visible = false;
        }
        catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.shouldShowRules()) {
                return;
            }
            // Coming back from the rules, the first fetch is scheduled. The list is then built
            // from the reply through applyServerReply, not here.
            if (this.returnFromRules) {
                this.returnFromRules = false;
                this.scheduleMessageFetch();
                return;
            }
            if (this.feed == null) {
                this.refreshList();
            } else {
                this.feed.reattach();
            }
            // visible must be set before schedulePeriodicFetch, which does nothing while it is
            // false.
            this.visible = true;
            this.schedulePeriodicFetch();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void onStop() {
        try {
            // Cancels the delayed initial fetch if the screen stops within its 500 ms delay.
            if (this.delayHandler != null) {
                this.delayHandler.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e) {
        }
        super.onStop();
    }

    protected void registerReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(this.nickReceiver, new IntentFilter("nickok"));
            LocalBroadcastManager.getInstance(this).registerReceiver(this.channelReceiver, new IntentFilter("channel"));
            LocalBroadcastManager.getInstance(this).registerReceiver(this.moreReceiver, new IntentFilter("more"));
            LocalBroadcastManager.getInstance(this).registerReceiver(this.declineReceiver, new IntentFilter("ruledecline"));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The tapped view's tag carries the language code. setContentView replaces every view, so
     * bindViews must run again to rebind the input field and send button. refreshList then
     * attaches a new feed to the new ListView.
     */
    public void pickLanguage(View view) {
        try {
            String lang = (String)view.getTag();
            ChatApp.setLanguage(lang);
            this.languagePopup.dismiss();
            this.languagePopup = null;
            ChatUtil.setLocale(ChatApp.getLanguage());
            int layoutId = ChatUtil.getResourceId("layout", "activity_chat");
            this.setContentView(layoutId);
            this.bindViews();
            this.setChannel(null);
            this.setRowTitles();
            this.hideChannelRows();
            this.refreshList();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void refreshListOnUi() {
        try {
            this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    ChatActivity.this.refreshList();
                }
            });
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void fetchNewerMessages() {
        try {
            String uid = Uri.encode(ChatUtil.getUid());
            String topParam = "&top=" + Uri.encode(this.getTopMessageId());
            this.sendRequest(ChatApp.messageServiceUrl + uid + topParam, 2);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            ChatUtil.styleDialog(dialog);
            int resId = ChatUtil.getResourceId("layout", "searchdialog");
            dialog.setContentView(resId);
            int viewId = ChatUtil.getResourceId("id", "textbox");
            final EditText editText = (EditText)dialog.findViewById(viewId);
            dialog.show();
            resId = ChatUtil.getResourceId("id", "searchcancel");
            Button button = (Button)dialog.findViewById(resId);
            ChatUtil.setCancelLabel(button);
            button.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        ChatUtil.hideKeyboard(editText);
                        return;
                    }
                    catch (Exception e) {
                        return;
                    }
                }
            });
            viewId = ChatUtil.getResourceId("id", "searchsubmit");
            button = (Button)dialog.findViewById(viewId);
            ChatUtil.setSubmitLabel(button);
            button.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    try {
                        String query = editText.getText().toString();
                        // Queries shorter than 3 characters raise an alert and keep the dialog
                        // open.
                        if (query.length() < 3) {
                            int messageId = ChatUtil.getResourceId("string", "min_search");
                            ChatUtil.showAlert(ChatActivity.this.getResources().getString(messageId), ChatActivity.this);
                        } else {
                            ChatActivity.this.openSearch(query);
                            dialog.dismiss();
                            ChatUtil.hideKeyboard(editText);
                        }
                        return;
                    }
                    catch (Exception e) {
                        return;
                    }
                }
            });
            ChatUtil.playSound();
            ChatUtil.showKeyboard(editText);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The banner loads 7000 ms later, and only if the activity has not been destroyed in the
     * meantime.
     */
    protected void scheduleBanner() {
        try {
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    if (!ChatActivity.this.isDestroyed()) {
                        ChatActivity.this.loadBanner();
                    }
                }
            };
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, 7000);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapBack(View view) {
        try {
            this.finish();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * The stored channel doubles as the dialog's index. A non-numeric value throws, and no dialog
     * opens.
     */
    public void tapChannel(View view) {
        try {
            String channel = this.getChannel();
            int index = Integer.parseInt(channel);
            new ChannelDialog(this, index);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapFriends(View view) {
        try {
            Intent intent = new Intent(this, FriendActivity.class);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapLanguage(View view) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = ChatUtil.getResourceId("layout", "langpopup");
            View popupView = layoutInflater.inflate(resId, null);
            this.languagePopup = new PopupWindow(popupView, ChatUtil.getScreenWidth(), ChatUtil.getScreenHeight(), true);
            ChatUtil.clearPopupBackground(this.languagePopup);
            resId = ChatUtil.getResourceId("style", "animationPopup");
            this.languagePopup.setAnimationStyle(resId);
            this.languagePopup.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
            ChatUtil.getScreenWidth();
            ChatUtil.getScreenHeight();
            ChatUtil.getDensity();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapLogger(View view) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = ChatUtil.getResourceId("layout", "loggerpopup");
            View popupView = layoutInflater.inflate(resId, null);
            this.loggerPopup = new PopupWindow(popupView, ChatUtil.getScreenWidth(), ChatUtil.getScreenHeight(), true);
            ChatUtil.clearPopupBackground(this.loggerPopup);
            resId = ChatUtil.getResourceId("style", "animationPopup");
            this.loggerPopup.setAnimationStyle(resId);
            this.loggerPopup.showAtLocation(popupView, Gravity.CENTER_VERTICAL, 0, 0);
            ChatUtil.getScreenWidth();
            ChatUtil.getScreenHeight();
            ChatUtil.getDensity();
            int viewId = ChatUtil.getResourceId("id", "thelogs");
            TextView textView = (TextView)popupView.findViewById(viewId);
            if (textView != null) {
                String logs = ChatUtil.takeLogs(false);
                textView.setText(logs);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Opening messages counts as reading them, so the count resets and the badge hides.
     */
    public void tapMessages(View view) {
        try {
            Intent intent = new Intent(this, MessageActivity.class);
            this.startActivity(intent);
            this.unreadCount = 0;
            this.hideUnreadBadge();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapMore(View view) {
        try {
            new MoreMenuDialog(this, this.unreadCount);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapOnline(View view) {
        try {
            Intent intent = new Intent(this, OnlineActivity.class);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapProfile(View view) {
        try {
            Intent intent = new Intent(this, ProfileActivity.class);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapSearch(View view) {
        try {
            this.showSearchDialog();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Posts a single fetch 180000 ms (3 minutes) later. Any pending fetch is removed first, so
     * repeated calls do not stack.
     */
    protected void schedulePeriodicFetch() {
        try {
            if (!this.visible) {
                return;
            }
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    ChatActivity.this.fetchNewerMessages();
                }
            };
            this.fetchHandler.removeCallbacksAndMessages(null);
            this.fetchHandler.postDelayed(runnable, 180000);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void uploadLogger(View view) {
        try {
            ChatUtil.uploadLogs();
            ChatUtil.showToast("uploading log", false);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void destroyAdView() {
        try {
            if (this.adView == null) {
                return;
            }
            this.adView.destroy();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.nickReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.channelReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.moreReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.declineReceiver);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

}
