/*
 * Runs a coin screen where the user earns coins by watching rewarded ads and spends them on
 * one-time unlocks or on repeated donations. The balance is kept as a string preference under
 * "coins". Each tap on a row runs its own handler. A handler that spends coins reads the balance,
 * deducts the price through updateCoins, refreshes the header counter, reports the change to a
 * server in the background, and then shows a result dialog. Earning goes from watchEarn to the ad
 * SDK's onUserRewarded callback and then to gotReward. The ad load callbacks reload or retry, and
 * they stop doing so once the static alive flag goes false in onDestroy.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own listener for the rewarded ad, so every ad lifecycle event arrives as a method
 * call on this activity.
 */
public class CoinsActivity extends AppCompatActivity implements MaxRewardedAdListener
                                                                                 {

	// Intent parameters
	protected final static String LAUNCH_PARAM_LANG = "lang";
	protected final static String LAUNCH_PARAM_THEME = "theme";
	protected final static String LAUNCH_PARAM_PHONE = "phone";
	protected final static String TRUE = "1";
	/**
	 * These prefixes are appended to the server URL after the shared query string and are followed
	 * by the coin amount, for example PARAM_COINS_STATS plus SPEND_STATS gives "&coistats=5".
	 */
	protected final static String PARAM_COINS_STATS = "&coistats=";
	protected final static String PARAM_COINS_THEMES = "&coithem=";
	protected final static String PARAM_COINS_EARNED = "&coiearn=";
	protected final static String PARAM_COINS_DONATE = "&coidona=";
	protected final static String PARAM_COINS_PHONE = "&coifone=";
	// dialog modes
	protected final static int PICK_STATS  = 0;
	/**
	 * showDialog picks its texts from these modes, and any value other than PICK_THEME,
	 * PICK_DONATE or PICK_PHONE falls through to the statistics texts.
	 */
	protected final static int PICK_THEME  = 1;
	protected final static int PICK_DONATE = 2;
	protected final static int PICK_PHONE  = 3;
	// debug and test modes
	protected final static int TEST_COINS = 1;
	protected final static boolean TEST_UNLOCK = false;
	protected final static boolean PHONE_UNLOCK = false;
	protected final static boolean ADEBUG = false;
	protected final static boolean ADSDEBUG = false;
	protected final static String TAG = "Lady:Coins";
	protected static final boolean MAXDEBUG = true;
	
	// server endpoint
	protected final static String SERVER = "https://coins-server.example/acc/app.php?ac=17";
	// prices of coins_unlock abilities in coins
	protected final static int SPEND_STATS = 5;
	/**
	 * Each price is compared with the balance read before spending. Stats, themes and phone are
	 * one-time unlocks guarded by a preference flag, but donation has no flag, so every tap with
	 * at least one coin takes SPEND_DONATE again.
	 */
	protected final static int SPEND_DONATE = 1;
	protected final static int SPEND_THEMES = 4;
	protected final static int SPEND_PHONE = 1;
	// EARN from adsd or inviting new users
	protected final static int EARN_WATCH = 1;
	protected final static int EARN_BUY = 1000;
	protected final static int EARN_BUY_MAX = 5000;
	protected final static int EARN_INVITER = 500;
	protected final static int EARN_INVITEE = 100;
	// rewarded ad unit
    protected static final String APPLOVIN_REWARD = "YOUR_APPLOVIN_REWARDED_AD_UNIT_ID";



    // activity health and theme
	protected static boolean alive = false;

	// theme color for header and confirm buttons
	protected static String[] themecolors = {
		"#ea1d4c", /* cherry    */
		"#f15e43", /* orange    */ 
		"#38a3b3", /* darkcyan  */
		"#f77273", /* skin      */ 
		"#bf44d2", /* purple    */ 
		"#2e83da", /* blue      */ 
		"#98291b", /* burgundy  */ 
		"#588428", /* green     */  
	};
	// app behaviors and parameters
	protected final static int ERR_NO_ADS = 0;
	/**
	 * These are the status codes for showToast, alongside ERR_NO_ADS. Only ERR_NO_ADS and EARNED
	 * produce text there.
	 */
	protected final static int SPENT = 2;
	protected final static int EARNED = 1;
	// UI parameters
	protected String language = "en";
	/**
	 * The theme is an index into themecolors and comes from the theme extra. Any value outside 0
	 * to 7 makes the array lookup throw, and because initTheme and setTheme catch that, the views
	 * keep the colours from the layout.
	 */
	protected int theme = 0;
	protected int themecolor = 0;
    // UI and ad objects
    protected TextView status = null;
    /**
     * This stays null until the SDK initialization callback calls loadRewardedAd, and it is set
     * back to null on back press and in onDestroy. watchEarn and the ad callbacks check for null
     * before they use it.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures to size the retry delay in onAdLoadFailed, and onAdLoaded
     * sets it back to zero.
     */
    protected int retryAttempt = 0;



    /**
     * Returns 0 when the preference is missing or does not parse as an integer, because the parse
     * exception is swallowed, so callers never see an error for a corrupt balance.
     */
    protected static int getCoins(Activity ctx) {
		int coins = 0;
		try {
			String prefCoins = AppHelper.getPreference(ctx, "coins");
			if (prefCoins != null) {
				coins = Integer.parseInt(prefCoins);
			}
		} catch (Exception e) {
		}	
		return coins;
	}

	protected static void gotRewardInvites(final int coins, final CoinsActivity ctx) {
	}

	protected static void referredUserCoins(String referredIds, Activity ctx) {
	}

	/**
	 * Adds a signed delta to the stored balance, saves the result and returns it. The balance
	 * never goes below zero: a balance of 3 with a delta of -5 gives -2, which is clamped and
	 * saved as 0. If reading or saving throws, the method returns whatever result held at that
	 * point.
	 */
	protected static int updateCoins(int coins, Activity ctx) {
		int result = 0;
		try {
			result = coins + getCoins(ctx);
			if (result < 0) result = 0;
			AppHelper.savePreference(ctx, "coins", result + "");
		} catch (Exception e) {}
		return result;
	}

    /**
     * Each call asks the SDK for the instance for the ad unit, attaches this activity as the
     * listener and starts a load. The outcome comes back later through onAdLoaded or
     * onAdLoadFailed.
     */
    void loadRewardedAd() {
        try {
            rewardedAd = MaxRewardedAd.getInstance(APPLOVIN_REWARD, this);
            rewardedAd.setListener(this);
            rewardedAd.loadAd();
        } catch (Exception e) {
        }
    }

	/**
	 * Closes the body first and then the response so the connection is released. Any exception
	 * from either close is ignored.
	 */
	protected void asyncClose(Response response) {
		try {
			response.body().close();
			response.close();
		} catch (Exception e) { }
	}
	
	
	// Fire-and-forget request reporting coins spent/earned to the server
	
	protected void asyncRequest(final String URL) {
		try {
			Request request = new Request.Builder()
					.url(URL)
					.build();
			OkHttpClient client = new OkHttpClient();
			// enqueue hands the call to OkHttp's own threads and returns at once. The balance has
			// already been saved locally, so a network failure only prints a stack trace and
			// nothing is rolled back.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onResponse (Call call, Response response) throws IOException {
					// The success flag is not acted on, and every response, successful or not,
					// goes on to be closed.
					response.isSuccessful();
					asyncClose(response);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) {
		}
	}
	
	protected void checkNewReferrals() {
    }

	
	protected void destroyAd() {
		try {
			rewardedAd = null;
	    } catch (Exception e) { }
	}
	
	/**
	 * There is no unlock flag here, so each tap with a balance of at least SPEND_DONATE coins
	 * spends again and sends a report.
	 */
	protected void donation() {
		try {
			int coins = getCoins(this);
			boolean buy = (coins >= SPEND_DONATE);
			if (buy) {
				int updCoins = updateCoins(-SPEND_DONATE, this);
			    status.setText("" + updCoins);
				asyncRequest(SERVER + AppHelper.buildQueryString(this) + PARAM_COINS_DONATE + SPEND_DONATE);
			}
			// The dialog gets the balance read before spending. With 0 coins, 1 > 0 makes the
			// dialog show the low-balance message, while with 3 coins the donation goes through
			// and the dialog shows the thank-you text.
			showDialog(1, coins, PICK_DONATE); //check if success
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the launch extras and returns true only when the phone extra equals "1". With no
	 * extras at all, the language and theme keep their field defaults and no locale is applied.
	 */
	protected boolean fetchParams() {
		try {
			// theme and language
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String value = extras.getString(LAUNCH_PARAM_LANG);
				if (value != null) {
					this.language = value;
				} else {
					// Falls back to the device language when no lang extra is given.
					this.language = AppHelper.getLanguageCode();
				}
				AppHelper.setLocale(this, this.language);
				value = extras.getString(LAUNCH_PARAM_THEME);
				if (value != null) {
					// A theme extra that is not a number throws here, and the catch then skips the
					// phone check, so the method returns false.
					this.theme = Integer.parseInt(value);
				}
				value = extras.getString(LAUNCH_PARAM_PHONE);
				if (TRUE.equals(value)) {
                    return true;
				}
			}
		} catch (Exception e) {
		}
        return false;
	}
	
	@Override
	public void finish() {
        super.finish();
	}

	/**
	 * Adds the reward to the balance and refreshes the counter. Only a positive amount shows a
	 * toast and reports the earning to the server.
	 */
	protected void gotReward(int coins) {
        try {
            final int updCoins = updateCoins(coins, this);
            // update UI immediately
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.setText("" + updCoins);
                }
            });
            if (coins > 0) {
                // toast coins earned
                showToast(EARNED, coins, this);
                asyncRequest(SERVER + AppHelper.buildQueryString(this) + PARAM_COINS_EARNED + coins);
            }
        } catch (Exception e) {
        }
		
	}

	/**
	 * Selects MAX mediation and turns off verbose logging before initialization. The first ad load
	 * is started only from the initialization callback, so rewardedAd stays null until that
	 * callback has run.
	 */
	protected void initApplovin() {
        try {
            // Initialize the SDK with a configuration object and SDK initialization listener
            final long initStart = System.currentTimeMillis();
            AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
            AppLovinSdk.getInstance( this ).getSettings().setVerboseLogging( false );
            AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    // Logs how long SDK initialization took, measured from the start time captured
                    // before initializeSdk was called.
                    long initTime = System.currentTimeMillis() - initStart;
                    Log.i(TAG, "initApplovin onSdkInit time ms=" + initTime);
                    // AppLovin SDK is initialized, start loading ads
                    loadRewardedAd();
                }
            } );
        } catch (Exception e) {
        }
    }

	/**
	 * Colours the header from themecolors[theme] and keeps the parsed colour in themecolor. A
	 * parsed value of 0 leaves both unchanged.
	 */
	protected void initTheme() {
		try {
			View v = findViewById(AppHelper.getResourceId(this, "id", "theheader"));
			int selectedcolor = AppHelper.parseColor(themecolors[this.theme]);
			if (selectedcolor != 0) {
				v.setBackgroundColor(selectedcolor);
				// save use for adjacent buttons
				this.themecolor = selectedcolor;
			}
		} catch (Exception e) { 
		}
	}

    @Override public void onAdClicked(final MaxAd ad) { }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        try {
            // alive is static and goes false in onDestroy, so callbacks that arrive after the
            // screen closes do not start new loads.
            if (!alive) return;
            // Rewarded ad failed to display, load the next ad
            if (rewardedAd == null) {
                loadRewardedAd();
            } else {
                rewardedAd.loadAd();
            }
        } catch (Exception e) { }
    }

    @Override public void onAdDisplayed(final MaxAd ad ) { }

    @Override
    public void onAdHidden(final MaxAd ad )
    {
        try {
            if (!alive) return;
            // Rewarded ad is hidden. Pre-load the next ad
            if (rewardedAd == null) {
                loadRewardedAd();
            } else {
                rewardedAd.loadAd();
            }
        } catch (Exception e) { }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        try {
            Log.i(TAG, "onAdLoadFailed alive=" + alive);
            if (!alive) return;

            // exponential backoff, capped at 2^6 seconds
            retryAttempt++;
            // The delay is 2 to the power of min(6, retryAttempt) seconds. The first failure waits
            // 2 seconds, the third waits 8, and the sixth and every later failure wait 64 seconds.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            // The retry is posted to the main looper so loadAd runs on the UI thread whichever
            // thread reported the failure. It is dropped when it fires after this screen is gone.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "onAdLoadFailed run rewardedAd=" + rewardedAd);
                    if (isDestroyed()) return;
                    if (rewardedAd == null) {
                        loadRewardedAd();
                    } else {
                        rewardedAd.loadAd();
                    }
                }
            }, delayMillis );
        } catch (Exception e) { }
    }

    @Override
    public void onAdLoaded(final MaxAd ad )
    {
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        // Reset retry attempt
        retryAttempt = 0;
        Log.i(TAG, "onAdLoaded ad=" + ad);
    }

	@Override
	public void onBackPressed() {
	    try {
            super.onBackPressed();
            // super.onBackPressed usually finishes the activity before the ad is released. When
            // rewardedAd is already null, the call throws and the catch skips the rest.
            rewardedAd.destroy();
            rewardedAd = null;
        } catch (Exception e) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppHelper.setFullscreen(this);
			setContentView(AppHelper.getResourceId(this, "layout", "coord_coins"));
			boolean premium = fetchParams();
			initTheme();
			// alive is set after the layout and theme are in place and before initApplovin, so ad
			// callbacks that arrive during this screen's life are acted on.
			alive = true;
			
			int coins = getCoins(this);
			status = findViewById(R.id.headerstatus);
			status.setText(coins + "");
			String earn = getResources().getString(R.string.earn);
			String spend = getResources().getString(R.string.spend);
			String str = getResources().getString(R.string.coins);
			String upper_coins = AppHelper.capitalize(getResources().getString(R.string.coins_text));
			String upper_earn_watch = AppHelper.capitalize(getResources().getString(R.string.earn_watch));
			String upper_unlock_statistics = AppHelper.capitalize(getResources().getString(R.string.unlock_stats));
			String upper_unlock_themes = AppHelper.capitalize(getResources().getString(R.string.unlock_themes));
			String upper_unlock_donate = AppHelper.capitalize(getResources().getString(R.string.unlock_donate));
            String upper_unlock_phone = AppHelper.capitalize(getResources().getString(R.string.unlock_phone));

            TextView headerText = findViewById(R.id.headertext);

			TextView coins_spend = findViewById(R.id.coins_spend);
			TextView coins1 = findViewById(R.id.coins1);
			TextView coins2 = findViewById(R.id.coins2);
			TextView coins3 = findViewById(R.id.coins3);
			TextView coins4 = findViewById(R.id.coins4);
			TextView coins5 = findViewById(R.id.coins5);

            headerText.setText(str);

            coins_spend.setText(upper_coins);
			coins1.setText(upper_earn_watch);
			coins2.setText(upper_unlock_statistics);
			coins3.setText(upper_unlock_themes);
			coins4.setText(upper_unlock_donate);
            coins5.setText(upper_unlock_phone);


            View coinrow1 = findViewById(R.id.coinrow1);
            // Each row label joins a localized verb with the price and uppercases it with the
            // locale. For example, a spend label of "spend" gives "SPEND 5" on the statistics row.
            String amount1 = AppHelper.toUpperCaseLocale(earn + " " + EARN_WATCH);
            ((TextView)findViewById(R.id.amount1)).setText(amount1);
			View coinrow2 = findViewById(R.id.coinrow2);
            String amount2 = AppHelper.toUpperCaseLocale(spend + " " + SPEND_STATS);
            ((TextView)findViewById(R.id.amount2)).setText(amount2);
			View coinrow3 = findViewById(R.id.coinrow3);
            String amount3 = AppHelper.toUpperCaseLocale(spend + " " + SPEND_THEMES);
            ((TextView)findViewById(R.id.amount3)).setText(amount3);
			View coinrow4 = findViewById(R.id.coinrow4);
            String amount4 = AppHelper.toUpperCaseLocale(spend + " " + SPEND_DONATE);
            ((TextView)findViewById(R.id.amount4)).setText(amount4);
            View coinrow5 = findViewById(R.id.coinrow5);
            String amount5 = AppHelper.toUpperCaseLocale(spend + " " + SPEND_PHONE);
            ((TextView)findViewById(R.id.amount5)).setText(amount5);

            // Rows 1 to 5 map to watchEarn, unlockStats, unlockThemes, donation and unlockPhone.
            // Each handler reads the balance fresh when it is tapped.
            coinrow1.setOnClickListener(new View.OnClickListener() {
            	 @Override
            	 public void onClick(View v) {
            		 watchEarn();
            	 }
            });
            coinrow2.setOnClickListener(new View.OnClickListener() {
           	 @Override
           	 public void onClick(View v) {
           		 unlockStats();
           	 }
            });
            coinrow3.setOnClickListener(new View.OnClickListener() {
              	 @Override
              	 public void onClick(View v) {
              		 unlockThemes();
              	 }
              });
            coinrow4.setOnClickListener(new View.OnClickListener() {
             	 @Override
             	 public void onClick(View v) {
             		 donation();
             	 }
             });
            coinrow5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unlockPhone();
                }
            });

            // Starts ad setup while the screen is still being built, so an ad may be ready by the
            // time the user taps the earn row.
            initApplovin();

            // phone unlock row is hidden
                coinrow5.setVisibility(View.GONE);
                findViewById(R.id.coinrow5line).setVisibility(View.GONE);
                // Even though the phone row is always hidden, a launch with phone=1 still opens
                // the phone unlock prompt directly over the screen.
                if (premium) {
                    phonePrompt(coins);
                }
        } catch (Exception e) { }
    }

	@Override
	public void onDestroy() {
		try {
			alive = false;
			// Released here as well, for a close that does not go through onBackPressed.
			if (rewardedAd != null) rewardedAd.destroy();
			rewardedAd = null;
	    } catch (Exception e) { }
	    super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	   
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override public void onRewardedVideoStarted( final MaxAd ad )
    {
    }

    @Override public void onRewardedVideoCompleted( final MaxAd ad ) {
    }

	@Override public void onUserRewarded( final MaxAd ad, final MaxReward reward )
    {
        try {
            gotReward(1);
        } catch (Exception e) { }
    }

	/**
	 * Shows the shared unlock dialog for the phone feature. With fewer than SPEND_PHONE coins, the
	 * dialog asks the user to earn and its button opens an ad. Otherwise the button spends coins
	 * through unlockPhone. For example, with 0 coins the button runs watchEarn.
	 */
	protected void phonePrompt(int coins) {
		try {
			boolean unlock = false;
			String str = "";
			if (coins < SPEND_PHONE) {                
				unlock = false;
			} else {
				unlock = true;
			}
			str = getResources().getString(R.string.unlock_phone);
            final Dialog ad = new Dialog(this);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ad.setContentView(AppHelper.getResourceId(this, "layout", "coord_unlock"));
            RelativeLayout bg = (RelativeLayout) ad.findViewById(R.id.theheader);
            TextView headerText = (TextView) ad.findViewById(R.id.headertext);
            TextView msgText = (TextView) ad.findViewById(R.id.message);
            Button btnter = (Button) ad.findViewById(R.id.ok);
			String msg = "";
			String earn = getResources().getString(R.string.coin_phone_earn);
            String spend_phone = getResources().getString(R.string.coin_phone_spend);
            msg = !unlock ? earn : spend_phone;
			msg = AppHelper.toUpperCaseLocale(msg);
            if (msgText != null) msgText.setText(msg);
            if (headerText != null) headerText.setText(str);
			try {
                msgText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            } catch (Exception e){}
			// The unlock decision is copied into a final local so the click listener can read it.
			final boolean unlocking = unlock;
			btnter.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		ad.dismiss();
            		if (unlocking) {
            			unlockPhone();
            		} else {
            			watchEarn();
            		}
            	}
            });
			// Both the header and the button take the theme colour. A bad theme index leaves their
			// layout colours unchanged, because setTheme catches the exception.
			setTheme(bg);
			setTheme(btnter);
            ad.show();
	     } catch (Exception e) {
	     }
		
	}

	/**
	 * Parses the colour again from themecolors instead of reading themecolor. A zero result or any
	 * exception leaves the view's background as it was.
	 */
	protected void setTheme(View view) {	   
		try {
			// apply theme color to the view background
			int color = AppHelper.parseColor(themecolors[this.theme]);
			if (color != 0) {
				view.setBackgroundColor(color);
			}
	     } catch (Exception e) {
	     }
	}

	/**
	 * Inform about the coin spent
	 */
	protected void showDialog(int coinlimit, int coins, int mode) {
		// The header title is chosen by mode, and the message below is chosen either by balance or
		// by mode.
		int msgi = R.string.unlock_stats;
		if (mode == PICK_THEME) {
			msgi = R.string.unlock_themes;
		} else if (mode == PICK_PHONE) {
			msgi = R.string.unlock_phone;
		} else if (mode == PICK_DONATE) {
			msgi = R.string.unlock_donate;
		}
        try {
            String str = getResources().getString(msgi);
            final Dialog ad = new Dialog(this);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ad.setContentView(AppHelper.getResourceId(this, "layout", "coord_unlock"));
            RelativeLayout bg = (RelativeLayout) ad.findViewById(R.id.theheader);
            TextView headerText = (TextView) ad.findViewById(R.id.headertext);
            TextView msgText = (TextView) ad.findViewById(R.id.message);
            Button btnter = (Button) ad.findViewById(R.id.ok);
			// The dialog is in low mode when the price exceeds the balance passed in. For example,
			// stats with 3 coins gives 5 > 3 and shows "balance = 3 coins" followed by the
			// need-coins text. With 5 or more coins, it shows the unlocked text even when the
			// feature was already unlocked and nothing was spent.
			boolean low = coinlimit > coins;
			String spend = getResources().getString(R.string.spend);
			String balance = getResources().getString(R.string.balance);
			String need = getResources().getString(R.string.needcoins);
            String coins_msg = getResources().getString(R.string.coins);
            String msg = "";
			if (low) {
			    msg = balance + " = " + coins + " " + coins_msg + "\n" + need + " ! ";
            } else {
			    int msgid = R.string.unlocked_stats;
			    if (mode == PICK_THEME) {
                    msgid = R.string.unlocked_themes;
                } else if (mode == PICK_PHONE) {
			        msgid = R.string.unlocked_phone;
                } else if (mode == PICK_DONATE) {
                    msgid = R.string.donated;
                }
			    msg = getResources().getString(msgid);
            }
            if (msgText != null) msgText.setText(msg);
            if (headerText != null) headerText.setText(str);
            btnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
            setTheme(bg);
            setTheme(btnter);
            ad.show();
		} catch (Exception e) {
        }
	}
	
	/**
	 * Builds the toast text from the stat code and shows the toast on the main thread, so callers
	 * on other threads can use it. Any stat code other than ERR_NO_ADS or EARNED leaves the text
	 * empty.
	 */
	protected void showToast(int stat, int coins, final Activity ctx) {
		try {
            String msg = "";
            if (stat == ERR_NO_ADS) {
                msg = ctx.getResources().getString(R.string.no_ads);
            } else if (stat == EARNED) { // reward earned
                msg = ctx.getResources().getString(R.string.earned) + ": " + coins + " " + ctx.getResources().getString(R.string.coins);
		    }
            final String str = msg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
                }
            });

		} catch (Exception e) {
		}
	}
	
	/**
	 * The View parameter matches the signature Android needs for a click handler named in a
	 * layout's onClick attribute.
	 */
	public void tapBack(View view) {
        try {
            onBackPressed();
        } catch (Exception e) { }
	}

	/**
	 * get phone access to some functions
	 */
	protected void unlockPhone() {
		try {
      		int coins = getCoins(this);
      		boolean buy = (coins >= SPEND_PHONE);
      		// The flag counts as set only when it equals "1". A missing preference therefore
      		// allows the unlock.
      		boolean allow = !TRUE.equals(AppHelper.getPreference(this, "earned_phone_unlocked"));
			int unlockcost = SPEND_PHONE;
			if (buy && allow) {
				// The flag is saved before the deduction, so a later tap finds the feature
				// unlocked and does not charge a second time.
				AppHelper.savePreference(this, "earned_phone_unlocked", TRUE);
				int updCoins = updateCoins(-unlockcost, this);
				status.setText("" + updCoins);
				asyncRequest(SERVER + AppHelper.buildQueryString(this) + PARAM_COINS_PHONE + unlockcost);
			}
			showDialog(unlockcost, coins, PICK_PHONE); //check if success
	     } catch (Exception e) {
	     }
	}

	/**
	 * Follows the same steps as unlockPhone with SPEND_STATS and its own flag. With 7 coins on a
	 * first unlock, the balance drops to 2, the server gets "&coistats=5", and the dialog shows
	 * the unlocked text.
	 */
	protected void unlockStats() {
		try {
      		int coins = getCoins(this);
      		boolean buy = (coins >= SPEND_STATS);
      		boolean allow = !TRUE.equals(AppHelper.getPreference(this, "earned_stats_unlocked"));
			int unlockcost = SPEND_STATS;
			if (buy && allow) {
				AppHelper.savePreference(this, "earned_stats_unlocked", TRUE);
				int updCoins = updateCoins(-unlockcost, this);
				status.setText("" + updCoins);
				asyncRequest(SERVER + AppHelper.buildQueryString(this) + PARAM_COINS_STATS + unlockcost);
			}
			showDialog(unlockcost, coins, PICK_STATS); //check if success
	     } catch (Exception e) {
	     }
	}

    /**
     * Follows the same steps as unlockStats with SPEND_THEMES and the earned_themes_unlocked flag.
     * With 3 coins, 3 >= 4 is false, so nothing is saved and the dialog shows the low-balance
     * message.
     */
    protected void unlockThemes() {
        try {
            int coins = getCoins(this);
            boolean buy = (coins >= SPEND_THEMES);
            boolean allow = !TRUE.equals(AppHelper.getPreference(this, "earned_themes_unlocked"));
            int unlockcost = SPEND_THEMES;
            if (buy && allow) {
                AppHelper.savePreference(this, "earned_themes_unlocked", TRUE);
                int updCoins = updateCoins(-unlockcost, this);
                status.setText("" + updCoins);
                asyncRequest(SERVER + AppHelper.buildQueryString(this) + PARAM_COINS_THEMES + unlockcost);
            }
            showDialog(unlockcost, coins, PICK_THEME); //check if success
        } catch (Exception e) {
        }
    }

	/**
	 * Shows the ad only when it has finished loading. Coins are not granted here; they arrive
	 * later through onUserRewarded, which calls gotReward with EARN_WATCH's value of 1.
	 */
	protected void watchEarn() {
        try {
            // A null rewardedAd (the SDK not ready yet) shows the no-ads toast like an unready one.
            if (rewardedAd != null && rewardedAd.isReady())
            {
                rewardedAd.showAd();
            }
            else
            {
                showToast(ERR_NO_ADS, 0, this);
            }
        } catch (Exception e) { }
	}
    
}
