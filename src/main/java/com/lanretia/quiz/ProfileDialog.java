/*
 * Builds the profile dialog from its layout and fills it from the saved preferences. It writes
 * both preferences back only when Save is pressed with a non-blank name; until then the chosen
 * avatar is held only in icon.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The player's name and avatar (0 to 5), saved to "playername" and "playericon". The avatars call the
 * activity's tapIcon0..5 (android:onClick), which select one here.
 */
class ProfileDialog extends Dialog {

    protected Activity activity;
    protected int icon = 0;
    protected EditText nameEdit;
    protected LinearLayout icons;

    public ProfileDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile_dialog);
        nameEdit = findViewById(R.id.profileName);
        icons = findViewById(R.id.profileIcons);
        String name = UiUtils.getPref(activity, "playername");
        // With no saved name, the field is left as the layout has it.
        if (name != null) nameEdit.setText(name);
        selectIcon(AppConfig.getPlayerIcon(activity));
        findViewById(R.id.profileSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });
    }

    protected void selectIcon(int icon) {
        this.icon = icon;
        for (int i = 0; i < icons.getChildCount(); i++) {
            // An avatar's index is its position among the row's children; an index outside them
            // dims every avatar.
            icons.getChildAt(i).setAlpha(i == icon ? 1f : 0.35f);
        }
    }

    /**
     * A blank name keeps the dialog open.
     */
    protected void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) return;
        UiUtils.putPref(activity, "playername", name);
        // The icon index is stored as its decimal text.
        UiUtils.putPref(activity, "playericon", String.valueOf(icon));
        dismiss();
    }
}
