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
    protected ChatFeed adapter = null;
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
    private BroadcastReceiver channelReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String string = intent.getStringExtra("channelid");
                String string2 = ChatUtil.getPref("channel");
                if (string != null && !string.equals(string2)) {
                    ChatActivity.this.runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            ChatActivity.this.setChannel(string);
                            ChatActivity.this.refreshList();
                        }
                    });
                }
            }
            catch (Exception e) {
            }
        }
    };
    private BroadcastReceiver moreReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String string = intent.getStringExtra("morecode");
                if ("0".equals(string)) {
                    ChatActivity.this.showSearchDialog();
                } else if ("1".equals(string)) {
                    ChatActivity.this.tapMessages(null);
                } else if ("2".equals(string)) {
                    ChatActivity.this.tapOnline(null);
                }
            }
            catch (Exception e) {
            }
        }
    };

    protected void fetchMessages() {
        try {
            String string2 = ChatApp.getSessionToken();
            String string3 = "&mid=" + Uri.encode((String)this.getTopMessageId());
            String string4 = "&nic=" + Uri.encode((String)ChatApp.getNickname());
            String string5 = ChatUtil.getUidQuery() + string3;
            if (string2 != null) {
                string5 = string5 + "&em=" + Uri.encode((String)string2);
            }
            this.sendRequest(ChatApp.apiUrl + "5" + string5 + ChatUtil.getDeviceQuery() + string4, 5);
        }
        catch (Exception e) {
        }
    }

    protected void showUnreadBadge(int n) {
        Button button;
        try {
            String string = String.valueOf(n);
            if (n <= 0) return;
            button = (Button)this.findViewById(ChatUtil.getResourceId("id", "ibutton_new_messages"));
            button.setText((CharSequence)string);
            ChatUtil.showView((View)button);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void onSendClick(View view) {
        try {
            ChatUtil.hideKeyboard(this.messageInput);
            String string = this.messageInput.getText().toString();
            if (!ChatApp.isSessionActive()) {
                int n = ChatUtil.getResourceId("string", "new_limit");
                ChatUtil.showAlert(this.getResources().getString(n), (Context)this);
            } else {
                this.postMessage(string);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void applyServerReply(String string) {
        try {
            // Comma-separated reply from the server
            String[] arrstring = string.split(",");
            if (arrstring.length > 0) {
                String string2 = arrstring[0];
                if (string2.length() > 0) {
                    ChatUtil.setSessionId(string2);
                }
            }
            if (arrstring.length > 1) {
                String string3 = arrstring[1];
                if (string3.length() == 20) {
                    ChatUtil.saveUid(string3);
                }
            }
            if (arrstring.length > 2) {
                String string4 = arrstring[2];
                try {
                    this.unreadCount = Integer.parseInt(string4);
                }
                catch (Exception e) {
                }
                if (this.unreadCount > 0) {
                    this.showUnreadBadge(this.unreadCount);
                }
            }
            if (arrstring.length > 3) {
                ChatApp.debugMode = "1".equals(arrstring[3]);
                String string5 = this.getChannel();
                if (!ChatApp.debugMode && "3".equals(string5) && ChatUtil.containsText(this.getPackageName(), "com.example")) {
                    this.setChannel("0");
                }
            }
            boolean bl = false;
            if (arrstring.length > 4) {
                bl = "1".equals(arrstring[4]);
            }
            if (this.shouldShowRules()) return;
            this.refreshListOnUi();
            if (this.proUser) return;
            if (!bl) return;
            this.scheduleBanner();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void sendRequest(String string, int n) {
        try {
            Request request = new Request.Builder().url(string).build();
            ChatApp.httpClient.newCall(request).enqueue(new ChatCallback(this, n, this));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void loadBanner() {
        try {
            int n = this.getResources().getDimensionPixelSize(R.dimen.banner_height);
            RelativeLayout relativeLayout = (RelativeLayout)this.findViewById(ChatUtil.getResourceId("id", "bannerlayout"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, n);
            layoutParams.height = n;
            layoutParams.width = -1;
            relativeLayout.setLayoutParams(layoutParams);
            String string = this.getPackageName();
            String string2 = "YOUR_DEFAULT_AD_UNIT_ID";
            if ("com.example.freeapp".equals(string)) {
                string2 = "YOUR_FREE_APP_AD_UNIT_ID";
            }
            if ("com.example.otherapp".equals(string)) {
                string2 = "YOUR_OTHER_APP_AD_UNIT_ID";
            }
            this.adView = new MaxAdView(string2, (Context)this);
            this.adView.setListener((MaxAdViewAdListener)this);
            this.adView.setLayoutParams(layoutParams);
            relativeLayout.addView((View)this.adView);
            relativeLayout.requestLayout();
            this.adView.loadAd();
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void clearInput(String string) {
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

    protected void refreshList() {
        try {
            ListView listView = (ListView)this.findViewById(ChatUtil.getResourceId("id", "mylist"));
            if (!ChatUtil.hasSession()) {
                return;
            }
            if (this.adapter != null) {
                this.adapter.resetPolling();
            }
            String channel = this.getChannel();
            this.adapter = new ChatFeed(this, listView, channel);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void setUnreadCount(String string) {
        try {
            int n = Integer.parseInt(string);
            if (n > 0) {
                this.unreadCount = n;
                this.showUnreadBadge(n);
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

    protected void postMessage(String string) {
        if (string == null) {
            return;
        }
        try {
            string = string.trim();
            if (string.length() == 0) {
                return;
            }
            String string3 = ChatUtil.getPref("nick");
            if (string3 == null) {
                this.pendingNick = string;
                ChatUtil.showNickDialog(this, true);
                return;
            }
            string3 = Uri.encode((String)string3);
            string = Uri.encode((String)string);
            String string2 = ChatUtil.getPref("photo") == null ? "" : "&pho=1";
            String string5 = this.getChannel();
            String string6 = ChatApp.apiUrl + "3" + ChatUtil.getLangQuery() + "&pos=" + string + string2 + "&chan=" + string5 + "&nic=" + string3;
            this.sendRequest(string6, 3);
            Runnable runnable = new Runnable(){

                @Override
                public void run() {
                    try {
                        ChatActivity.this.adapter.loadNewPosts();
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
                ChatApp.theme = Integer.parseInt(string2);
            }
            if ((string2 = bundle.getString("appversion")) != null) {
                ChatUtil.appVersion = string2;
            }
            if (!ChatUtil.isNullOrEmpty(string2 = bundle.getString("lang"))) {
                this.setLanguage(string2);
            }
            string2 = bundle.getString("pro");
            boolean bl = "1".equals(string2);
            this.proUser = bl;
            try {
                string2 = this.getPackageName();
                string = bundle.getString("allowpost");
                bl = "1".equals(string);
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

    protected void setLanguage(String string) {
        try {
            ChatApp.setLanguage(string);
            ChatUtil.setLocale(ChatApp.getLanguage());
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    @Override
    public void finish() {
        super.finish();
        try {
            String string = ChatApp.getLanguage();
            if (ChatApp.zoomAnimations) {
                ChatUtil.animateZoomOut(this);
            } else {
                ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
            }
            if (!string.equals(this.language)) {
                ChatUtil.setLocale(this.language);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected String getChannel() {
        String string = "0";
        try {
            string = ChatUtil.getPref("channel");
            if (string == null) {
                string = "0";
            }
            if (this.isLocalizedLanguage()) return string;
            string = "0";
            return string;
        }
        catch (Exception e) {
            return string;
        }
    }

    protected void openSearch(String string) {
        try {
            Intent intent = new Intent((Context)this, SearchActivity.class);
            intent.putExtra("query", string);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected String getTopMessageId() {
        try {
            String string = ChatUtil.getPref("messagestop");
            if (string == null) return "0";
            return string;
        }
        catch (Exception e) {
            return "0";
        }
    }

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

    protected void hideChannelRows() {
        try {
            if (this.isLocalizedLanguage()) {
                return;
            }
            LinearLayout linearLayout = (LinearLayout)this.findViewById(ChatUtil.getResourceId("id", "trow2"));
            ChatUtil.hideView((View)linearLayout);
            TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "channeltitle"));
            ChatUtil.hideView((View)textView);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void hideUnreadBadge() {
        try {
            Button button = (Button)this.findViewById(ChatUtil.getResourceId("id", "ibutton_new_messages"));
            ChatUtil.hideView((View)button);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void setRowTitles() {
        try {
            String string;
            TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow2title"));
            if ((string = ChatUtil.getStringResource("channel")) != null) {
                textView.setText((CharSequence)string);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow3title"));
            if ((string = ChatUtil.getStringResource("profile")) != null) {
                textView.setText((CharSequence)string);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow4title"));
            if ((string = ChatUtil.getStringResource("friends")) != null) {
                textView.setText((CharSequence)string);
            }
            textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow5title"));
            if ((string = ChatUtil.getStringResource("more")) != null) {
                textView.setText((CharSequence)string);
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
            intent = new Intent((Context)this, RulesActivity.class);
            this.startActivity(intent);
            this.returnFromRules = true;
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected boolean shouldShowRules() {
        boolean bl = false;
        try {
            if (this.rulesAccepted) {
                return false;
            }
            this.rulesAccepted = "yes".equals(ChatUtil.getPref("rules"));
            if (this.rulesAccepted) {
                return false;
            }
            int n = ChatUtil.getNumPosts();
            if (this.needsTranslation()) {
                return false;
            }
            if (n == 0) return true;
            if (n == 20) return true;
            if (n == 80) return true;
            return bl;
        }
        catch (Exception e) {
            return bl;
        }
    }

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
    public void onAdLoadFailed(String string, MaxError maxError) {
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
            this.language = ChatUtil.getSystemLanguage();
            ChatApp.setLanguage(this.language);
            ChatApp.setFriendsOpen(false);
            ChatUtil.resetDeviceQuery();
            ChatApp.imageSuffix = ChatUtil.randomId();
            ChatUtil.resetSession();
            String string = this.readIntentExtras();
            ChatApp.setSessionToken(string);
            int n = ChatUtil.getResourceId("layout", "activity_chat");
            ChatUtil.applyTheme(ChatApp.theme, this);
            this.setContentView(n);
            this.registerReceivers();
            this.bindViews();
            this.setChannel(null);
            ChatState.currentValue = "";
            this.setRowTitles();
            this.hideChannelRows();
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

    @Override
    public void onDestroy() {
        try {
            this.unregisterReceivers();
            if (this.adapter != null) {
                this.adapter.resetPolling();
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
            if (this.adapter != null) {
                this.adapter.resetPolling();
            }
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
            if (this.returnFromRules) {
                this.returnFromRules = false;
                this.scheduleMessageFetch();
                return;
            }
            if (this.adapter == null) {
                this.refreshList();
            } else {
                this.adapter.reattach();
            }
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
            LocalBroadcastManager.getInstance((Context)this).registerReceiver(this.nickReceiver, new IntentFilter("nickok"));
            LocalBroadcastManager.getInstance((Context)this).registerReceiver(this.channelReceiver, new IntentFilter("channel"));
            LocalBroadcastManager.getInstance((Context)this).registerReceiver(this.moreReceiver, new IntentFilter("more"));
            LocalBroadcastManager.getInstance((Context)this).registerReceiver(this.declineReceiver, new IntentFilter("ruledecline"));
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void pickLanguage(View view) {
        try {
            String string = (String)view.getTag();
            ChatApp.setLanguage(string);
            this.languagePopup.dismiss();
            this.languagePopup = null;
            ChatUtil.setLocale(ChatApp.getLanguage());
            int n = ChatUtil.getResourceId("layout", "activity_chat");
            this.setContentView(n);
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
            String string = Uri.encode((String)ChatUtil.getUid());
            String string2 = "&top=" + Uri.encode((String)this.getTopMessageId());
            this.sendRequest(ChatApp.messageServiceUrl + string + string2, 2);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    protected void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog((Context)this);
            ChatUtil.styleDialog(dialog);
            int n = ChatUtil.getResourceId("layout", "searchdialog");
            dialog.setContentView(n);
            int n2 = ChatUtil.getResourceId("id", "textbox");
            final EditText editText = (EditText)dialog.findViewById(n2);
            dialog.show();
            n = ChatUtil.getResourceId("id", "searchcancel");
            Button button = (Button)dialog.findViewById(n);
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
            n2 = ChatUtil.getResourceId("id", "searchsubmit");
            button = (Button)dialog.findViewById(n2);
            ChatUtil.setSubmitLabel(button);
            final ChatActivity chatActivity = this;
            button.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    try {
                        String query = editText.getText().toString();
                        if (query.length() < 3) {
                            int messageId = ChatUtil.getResourceId("string", "min_search");
                            ChatUtil.showAlert(ChatActivity.this.getResources().getString(messageId), (Context)chatActivity);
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

    public void tapChannel(View view) {
        try {
            String string = this.getChannel();
            int n = Integer.parseInt(string);
            new ChannelDialog(this, n);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapFriends(View view) {
        try {
            Intent intent = new Intent((Context)this, FriendActivity.class);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapLanguage(View view) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService("layout_inflater");
            int n = ChatUtil.getResourceId("layout", "langpopup");
            View view2 = layoutInflater.inflate(n, null);
            this.languagePopup = new PopupWindow(view2, ChatUtil.getScreenWidth(), ChatUtil.getScreenHeight(), true);
            ChatUtil.clearPopupBackground(this.languagePopup);
            n = ChatUtil.getResourceId("style", "animationPopup");
            this.languagePopup.setAnimationStyle(n);
            this.languagePopup.showAtLocation(view2, 16, 0, 0);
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
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService("layout_inflater");
            int n = ChatUtil.getResourceId("layout", "loggerpopup");
            View view2 = layoutInflater.inflate(n, null);
            this.loggerPopup = new PopupWindow(view2, ChatUtil.getScreenWidth(), ChatUtil.getScreenHeight(), true);
            ChatUtil.clearPopupBackground(this.loggerPopup);
            n = ChatUtil.getResourceId("style", "animationPopup");
            this.loggerPopup.setAnimationStyle(n);
            this.loggerPopup.showAtLocation(view2, 16, 0, 0);
            ChatUtil.getScreenWidth();
            ChatUtil.getScreenHeight();
            ChatUtil.getDensity();
            int n2 = ChatUtil.getResourceId("id", "thelogs");
            TextView textView = (TextView)view2.findViewById(n2);
            if (textView != null) {
                String string = ChatUtil.takeLogs(false);
                textView.setText((CharSequence)string);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapMessages(View view) {
        try {
            Intent intent = new Intent((Context)this, MessageActivity.class);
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
            Intent intent = new Intent((Context)this, OnlineActivity.class);
            this.startActivity(intent);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public void tapProfile(View view) {
        try {
            Intent intent = new Intent((Context)this, ProfileActivity.class);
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
            LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(this.nickReceiver);
            LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(this.channelReceiver);
            LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(this.moreReceiver);
            LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(this.declineReceiver);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

}
