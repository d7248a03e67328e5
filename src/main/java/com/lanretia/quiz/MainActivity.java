/*
 * Runs the home screen. onCreate applies the theme from the intent, inflates the layout, locks the
 * navigation drawer closed and styles it, and wires the play, profile and leaderboard buttons with
 * theme-specific images. Sound and game-rule setup run 500 ms later, and the ad manager is created
 * after 2500 ms, so adManager is null until then and each use checks for that. Playing needs a
 * stored player name; without one the profile dialog opens instead. Drawer items open rating and
 * mode dialogs or store links.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by lockDrawer. onBackPressed reads it, so it must be assigned before back is pressed.
     */
    protected DrawerLayout drawerLayout = null;
    /**
     * Null for the first 2500 ms, until the task posted by initAds runs.
     */
    protected AdManager adManager;
    /**
     * Created by showProfileDialog. The tapIcon methods forward to it, so that dialog must exist
     * before they are called.
     */
    private ProfileDialog profileDialog;

    /**
     * Shares the app's store link as text. It does the same as openStore and is reached from the
     * floating button.
     */
    protected void openStorePage(View view) {
        try {
            final String link = "https://play.google.com/store/apps/details?id=com.example.triviagame";
            UiUtils.shareText(this, link);
        } catch (Exception e) {
        }
    }

    /**
     * Title-less dialog whose single button closes the dialog and starts a feedback email.
     * hideHint true removes the hint text; the mode dialog's 1-4 choice uses that form.
     */
    protected void showRateDialog(boolean hideHint) {
        try {
            final Activity context = this;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ratedialoglayout);

            if (hideHint) {
                TextView hintText = dialog.findViewById(R.id.hintText);
                hintText.setVisibility(View.GONE);
            }

            Button rateButton = dialog.findViewById(R.id.rateButton);
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        UiUtils.sendFeedbackEmail(context);
                    } catch (Exception e) {
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    protected void showRateDialogWithoutHint() {
        showRateDialog(true);
    }

    /**
     * Opens another app's store page by URL instead of sharing it.
     */
    protected void openOvulationStore() {
        try {
            final String url = "https://play.google.com/store/apps/details?id=com.example.cycleplanner";
            UiUtils.openUrl(this, url);
        } catch (Exception e) {
        }
    }

    /**
     * The launch point is the tapped view's centre, or the screen centre when that is unavailable.
     * It is passed as the xpos and ypos extras, the same keys Leaders reads for its reveal origin.
     */
    protected void openLeaderboard(View view) {
        try {
            Point center = UiUtils.getViewCenterOnScreen(view);
            if (center == null) center = UiUtils.getScreenCenter(this);

            Intent intent = new Intent(MainActivity.this, Leaderboard.class);
            intent.putExtra("xpos", center.x);
            intent.putExtra("ypos", center.y);
            startActivity(intent);

            Sounds.playTap();
            // Skipped while adManager is still null.
            if (adManager != null) adManager.showAdIfReady();
        } catch (Exception e) {
        }
    }

    protected void openGame(View view) {
        try {
            String playerName = UiUtils.getPref(this, "playername");
            // A null name means no profile yet. The welcome toast shows, the profile dialog
            // follows 1500 ms later, and the game is not started.
            if (playerName == null) {
                showWelcomeThenProfile();
                return;
            }

            Point center = UiUtils.getViewCenterOnScreen(view);
            if (center == null) center = UiUtils.getScreenCenter(this);

            Intent intent = new Intent(MainActivity.this, GameActivity.class);
            intent.putExtra("xpos", center.x);
            intent.putExtra("ypos", center.y);
            startActivity(intent);

            Sounds.playTap();
            if (adManager != null) adManager.showAdIfReady();
        } catch (Exception e) {
        }
    }

    /**
     * A new ProfileDialog is made on every call and replaces the field, so tapIcon calls go to the
     * most recent one.
     */
    protected void showProfileDialog() {
        try {
            Sounds.playTap();
            profileDialog = new ProfileDialog(this);
            profileDialog.show();
            if (adManager != null) adManager.showAdIfReady();
        } catch (Exception e) {
        }
    }

    /**
     * Two-choice dialog. The 5 button opens the store page, and the 1-4 button opens the rate
     * dialog without its hint, which leads to the feedback email. Each label joins its number with
     * the unitsLabel string, for example "5 " plus unitsText.
     */
    protected void showModeDialog() {
        try {
            final Activity context = this;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.modedialoglayout);

            Button optionFiveButton = dialog.findViewById(R.id.optionFiveButton);
            Button optionFourButton = dialog.findViewById(R.id.optionFourButton);

            final String unitsText = getResources().getString(R.string.unitsLabel);
            final String labelFive = "5 " + unitsText;
            final String labelFour = "1-4 " + unitsText;

            optionFiveButton.setText(labelFive);
            optionFourButton.setText(labelFour);

            optionFiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        final String url = "https://play.google.com/store/apps/details?id=com.example.triviagame";
                        UiUtils.openUrl(context, url);
                    } catch (Exception e) {
                    }
                }
            });

            optionFourButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        showRateDialogWithoutHint();
                    } catch (Exception e) {
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
        }
    }

    protected void openStore() {
        try {
            final String link = "https://play.google.com/store/apps/details?id=com.example.triviagame";
            UiUtils.shareText(this, link);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the three buttons by resource name, wires their clicks, then swaps in the image for
     * the current theme. A theme outside 0-2, or a name that resolves to 0, leaves the layout's
     * own image.
     */
    protected void setupMenuIcons() {
        try {
            int id = UiUtils.getResourceId(this, "id", "lq_leaderbutton");
            ImageButton button = findViewById(id);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openLeaderboard(view);
                }
            });

            id = UiUtils.getResourceId(this, "id", "lq_profilebutton");
            ImageButton profileButton = findViewById(id);
            profileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showProfileDialog();
                }
            });

            id = UiUtils.getResourceId(this, "id", "lq_playbutton");
            ImageButton playButton = findViewById(id);
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openGame(view);
                }
            });

            int iconId = 0;
            int theme = ThemeHelper.theme;

            if (theme == 0) {
                iconId = UiUtils.getResourceId(this, "drawable", "leadertext_0");
            } else if (theme == 1) {
                iconId = UiUtils.getResourceId(this, "drawable", "leadertext_1");
            } else if (theme == 2) {
                iconId = UiUtils.getResourceId(this, "drawable", "leadertext_2");
            }

            if (iconId != 0) button.setImageResource(iconId);

            iconId = 0;
            theme = ThemeHelper.theme;

            if (theme == 0) {
                iconId = UiUtils.getResourceId(this, "drawable", "profiletext_0");
            } else if (theme == 1) {
                iconId = UiUtils.getResourceId(this, "drawable", "profiletext_1");
            } else if (theme == 2) {
                iconId = UiUtils.getResourceId(this, "drawable", "profiletext_2");
            }

            if (iconId != 0) profileButton.setImageResource(iconId);

            iconId = 0;
            theme = ThemeHelper.theme;

            if (theme == 0) {
                iconId = UiUtils.getResourceId(this, "drawable", "playdotstext_0");
            } else if (theme == 1) {
                iconId = UiUtils.getResourceId(this, "drawable", "playdotstext_1");
            } else if (theme == 2) {
                iconId = UiUtils.getResourceId(this, "drawable", "playdotstext_2");
            }

            if (iconId != 0) playButton.setImageResource(iconId);
        } catch (Exception e) {
        }
    }

    /**
     * Locked closed, so the drawer cannot be swiped open. This must run after initTheme has set
     * the layout.
     */
    protected void lockDrawer() {
        try {
            drawerLayout = findViewById(R.id.drawerView);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } catch (Exception e) {
        }
    }

    /**
     * Handles drawer menu taps; setNavBackground registers it as the listener. Unknown ids only
     * close the drawer. True is returned even if a step throws, marking the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();

            if (id == R.id.menuRate) {
                showRateDialog(false);
            } else if (id == R.id.menuMode) {
                showModeDialog();
            } else if (id == R.id.menuStore) {
                openStore();
            } else if (id == R.id.menuOvulation) {
                openOvulationStore();
            }

            DrawerLayout drawer = findViewById(R.id.drawerView);
            drawer.closeDrawer(Gravity.START);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Wires the store button and makes it visible.
     */
    protected void setupFab() {
        try {
            FloatingActionButton fab = findViewById(R.id.fabStore);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openStorePage(view);
                }
            });
            fab.show();
        } catch (Exception e) {
        }
    }

    /**
     * Also registers this activity as the menu listener. The background is chosen from a base per
     * theme plus a random offset: theme 1 gives 11, theme 2 gives 21, and anything else gives 1.
     * For example, theme 2 with offset 1 gives 22, which selects bgTheme2Offset1.
     */
    protected void setNavBackground() {
        try {
            int offset = UiUtils.randomInt(3);
            int navId = 0;

            NavigationView navView = findViewById(R.id.navView);
            navView.setNavigationItemSelectedListener(this);

            // Theme selects the base (1, 11 or 21), the random offset picks one of its backgrounds
            final int themeStyle = (ThemeHelper.theme == 1) ? 11 : ((ThemeHelper.theme == 2) ? 21 : 1);

            navId = R.drawable.bgDefault;

            switch (themeStyle + offset) {
                case 1:
                    navId = R.drawable.bgStyle1;
                    break;
                case 2:
                    navId = R.drawable.bgStyle2;
                    break;
                // Sum 3 (default theme, offset 2) keeps the bgDefault set above.
                case 3:
                    break;
                case 11:
                    navId = R.drawable.bgTheme1Offset0;
                    break;
                case 12:
                    navId = R.drawable.bgTheme1Offset1;
                    break;
                case 13:
                    navId = R.drawable.bgTheme1Offset2;
                    break;
                case 21:
                    navId = R.drawable.bgTheme2Offset0;
                    break;
                case 22:
                    navId = R.drawable.bgTheme2Offset1;
                    break;
                case 23:
                    navId = R.drawable.bgTheme2Offset2;
                    break;
                // Any sum not listed also falls back to bgDefault.
                default:
                    navId = R.drawable.bgDefault;
                    break;
            }

            navView.setBackgroundResource(navId);
        } catch (Exception e) {
        }
    }

    /**
     * Sound loading and rule preparation run on the main thread 500 ms after onCreate has
     * returned.
     */
    protected void runStartupTasks() {
        try {
            final Activity context = this;
            Runnable task = new Runnable() {
                public void run() {
                    Sounds.init(context);
                    GameRules.prepare();
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(task, 500);
        } catch (Exception e) {
        }
    }

    /**
     * Used by openGame when no player name is stored.
     */
    protected void showWelcomeThenProfile() {
        try {
            final String message = getResources().getString(R.string.welcomeMessage);
            showToast(message);

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showProfileDialog();
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(task, 1500);
        } catch (Exception e) {
        }
    }

    /**
     * Calls resume only once the ad manager exists. The onResume right after onCreate comes before
     * the 2500 ms task, so it does nothing.
     */
    protected void resumeAds() {
        try {
            if (adManager != null) adManager.resume();
        } catch (Exception e) {
        }
    }

    /**
     * The manager is built on the main thread 2500 ms after onCreate; until then adManager stays
     * null.
     */
    protected void initAds() {
        try {
            final Activity context = this;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    adManager = new AdManager(context);
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(task, 2500);
        } catch (Exception e) {
        }
    }

    /**
     * Blank messages are dropped. The toast is posted through runOnUiThread, so this can be called
     * from any thread.
     */
    protected void showToast(final String message) {
        try {
            if (UiUtils.isBlank(message)) return;

            final Activity context = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads the theme extra with -1 as the default, and any value other than 0, 1 or 2 becomes 0.
     * For example, a missing extra gives -1 and so theme 0. The theme is stored and applied before
     * setContentView, and the background drawable is chosen by name afterwards.
     */
    protected void initTheme() {
        int theme;
        try {
            theme = getIntent().getIntExtra("theme", -1);
        } catch (Exception e) {
            theme = 0;
        }

        try {
            if (theme != 1 && theme != 2 && theme != 0) theme = 0;

            ThemeHelper.setThemeIndex(theme);
            ThemeHelper.applyTheme(this);
            setContentView(R.layout.mainlayout);

            int layoutId = 0;
            if (theme == 0) {
                layoutId = UiUtils.getResourceId(this, "drawable", "background_0");
            } else if (theme == 1) {
                layoutId = UiUtils.getResourceId(this, "drawable", "background_1");
            } else if (theme == 2) {
                layoutId = UiUtils.getResourceId(this, "drawable", "background_2");
            }

            LinearLayout contentRoot = findViewById(R.id.contentRoot);
            // layoutId stays 0 if the drawable name is not found, and a resource id of 0 removes
            // the background.
            contentRoot.setBackgroundResource(layoutId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            UiUtils.setFullscreen(this);
            // Order matters: initTheme inflates the layout, and every later step looks up views in
            // it.
            initTheme();
            UiUtils.lockPortrait(this);
            lockDrawer();
            setNavBackground();
            setupFab();
            setupMenuIcons();
            runStartupTasks();
            initAds();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Sounds are released before the superclass teardown.
            Sounds.release();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            resumeAds();
        } catch (Exception e) {
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each icon tap selects one profile icon, 0 to 5, in the current profile dialog. The six
     * methods differ only in the index.
     */
    public void tapIcon0(View view) {
        profileDialog.selectIcon(0);
    }

    public void tapIcon1(View view) {
        profileDialog.selectIcon(1);
    }

    public void tapIcon2(View view) {
        profileDialog.selectIcon(2);
    }

    public void tapIcon3(View view) {
        profileDialog.selectIcon(3);
    }

    public void tapIcon4(View view) {
        profileDialog.selectIcon(4);
    }

    public void tapIcon5(View view) {
        profileDialog.selectIcon(5);
    }
}
