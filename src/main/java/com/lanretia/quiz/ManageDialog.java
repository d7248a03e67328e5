/*
 * A dialog without a title that chooses which leaderboard to show, stored in the "leaderoption"
 * preference as code 1, 3 or 4. Checking a radio button saves its code at once. selectedOption
 * holds the code found when the dialog opened. On cancel the saved code is compared with it, and a
 * local "event_leaderboard" broadcast is sent only if it changed. The constructor runs initLayout,
 * which sets the content view and then setupOptions, so the views exist before the options are
 * read.
 */
package com.lanretia.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ManageDialog extends Dialog {

    protected Context        context;
    /**
     * The code at open time; the default 1 matches the code written when no preference exists yet.
     */
    protected int            selectedOption = 1;


    public ManageDialog(Context context) {
        super(context);

        try {

            this.context           = context;

            this.initLayout();

            this.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    handleCancel();

                }

            });

        } catch (Exception ex) {

        }


    }

    protected void handleCancel() {

        try {

            // If the preference is missing, parseInt throws, the exception is swallowed and no
            // broadcast is sent. This runs only from the cancel listener.
            int leaderOption = Integer.parseInt(UiUtils.getPref(this.context, "leaderoption"));

            if (leaderOption != this.selectedOption)
                broadcastLeaderboardChange();

        } catch (Exception ex) {

        }

    }

    protected void setupOptions() {

        try {

            RadioGroup rgpClouds = findViewById(R.id.rgpClouds);

            RadioButton rbCloudAll     = rgpClouds.findViewById(R.id.rbCloudAll);
            RadioButton rbCloudDaily   = rgpClouds.findViewById(R.id.rbCloudDaily);
            RadioButton rbCloudTopTen  = rgpClouds.findViewById(R.id.rbCloudTopTen);


            // The listener is attached before the stored option is applied, so the setChecked
            // calls below also fire it and save the same code again.
            rgpClouds.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // This will get the radiobutton that has changed in its check state
                    RadioButton checkedRadioButton = group.findViewById(checkedId);

                    if (checkedRadioButton != null) {

                        onOptionSelected(checkedId);

                    }

                }

            });

            String option = UiUtils.getPref(this.context, "leaderoption");

            // Stored option codes: 1 = rbCloudAll, 3 = rbCloudDaily, 4 = rbCloudTopTen
            if (option == null) {

                // First open: store 1 and check All, while selectedOption keeps its default of 1.
                saveOption(1);
                rbCloudAll.setChecked(true);

            } else {

                int prefOption = Integer.parseInt(option);

                if (prefOption == 1) {

                    rbCloudAll.setChecked(true);

                } else if (prefOption == 3) {

                    rbCloudDaily.setChecked(true);

                } else if (prefOption == 4) {

                    rbCloudTopTen.setChecked(true);

                }

                // A stored code other than 1, 3 or 4 checks no button but still becomes
                // selectedOption.
                this.selectedOption = prefOption;

            }

        } catch (Exception ex) {

        }


    }

    protected void initLayout() {

        try {

            // The window feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //no header
            setContentView(R.layout.manage_dialog);

            this.setupOptions();

        } catch (Exception ex) {

        }


    }

    protected void onOptionSelected(int checkedId) {

        try {


            // Any id other than All or Daily maps to 4, the top-ten code.
            int option = 4;

            if (checkedId == R.id.rbCloudAll)
                option = 1;
            else if (checkedId == R.id.rbCloudDaily)
                option = 3;

            saveOption(option);

        } catch (Exception ex) {

        }

    }

    protected void saveOption(int option) {

        try {

            UiUtils.putPref(this.context, "leaderoption", String.valueOf(option));

        } catch (Exception ex) {

        }

    }

    protected void broadcastLeaderboardChange() {

        try {

            // Sent through LocalBroadcastManager, so only receivers in this process registered for
            // "event_leaderboard" get it.
            Intent broadcast = new Intent("event_leaderboard");

            LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcast);


        } catch (Exception ex) {

        }

    }

}
