/*
 * Runs phone-number sign-in. The user enters a number, Firebase's PhoneAuthProvider sends an SMS
 * code, and the typed or auto-detected code becomes a credential that is passed to FirebaseAuth.
 * onCreate binds the views. Unless a previously verified number is stored in preferences, it then
 * wires the button clicks and the verification callbacks, and onStart sets the screen from the
 * current user and restarts an interrupted verification. Each callback outcome goes through
 * applyUiState, which sets which fields and buttons are enabled or visible and fills the status
 * text. A successful verification stores the number without its leading plus and sets
 * phoneVerified, so leaving with back broadcasts the number once.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Phone number sign-in with Firebase SMS verification codes.
 */
public class PhoneActivity extends AppCompatActivity
        implements
        View.OnClickListener {

    /**
     * Tag for the log lines written when credential sign-in succeeds or fails.
     */
    private static final String TAG = "PhoneActivity";

    /**
     * Bundle key that carries verifyInProgress across activity recreation. onSaveInstanceState
     * writes it and onRestoreInstanceState reads it.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    /**
     * Stays null when initFirebase is skipped because a saved number exists, and onStart returns
     * early in that case.
     */
    private FirebaseAuth auth;

    /**
     * Shared by startPhoneVerification and resendVerificationCode. It is built only in
     * initFirebase, so it is null until that runs.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    /**
     * Set by onCodeSent and later paired with the typed code in verifyCode. It is null until a
     * code has been sent.
     */
    private String verificationId;
    /**
     * Token from onCodeSent that resendVerificationCode hands back to Firebase to ask for a fresh
     * SMS.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    /**
     * True once verifyPhoneNumber has been requested, and cleared by the completed or failed
     * callback. It is kept across recreation so onStart can restart the request.
     */
    private boolean verifyInProgress = false;

    /**
     * Set by savePhoneNumber when a non-empty number is stored. onBackPressed uses it up to send
     * the broadcast once.
     */
    protected boolean phoneVerified = false;

    private ViewGroup phoneFieldsLayout;
    private ViewGroup buttonsLayout;
    private EditText phoneNumberField;
    private EditText verificationCodeField;
    private Button startButton;
    private Button verifyButton;
    private Button resendButton;
    private TextView detailText;

    /**
     * Looks up every view this screen uses. It must run after setContentView and before any other
     * method touches these fields, because they are null until then.
     */
    protected void bindViews() {
        try {
            phoneFieldsLayout = findViewById(R.id.phone_auth_fields);
            buttonsLayout = findViewById(R.id.phone_auth_buttons);
            detailText = findViewById(R.id.detail);
            phoneNumberField = findViewById(R.id.field_phone_number);
            verificationCodeField = findViewById(R.id.field_verification_code);
            startButton = findViewById(R.id.button_start_verification);
            verifyButton = findViewById(R.id.button_verify_phone);
            resendButton = findViewById(R.id.button_resend);
        } catch (Exception e) {
        }
    }

    /**
     * Makes this activity the click handler for the start, verify and resend buttons and builds
     * the verification callbacks. onCreate calls it only when no verified number is saved.
     */
    protected void initFirebase() {
        // Initialize Firebase Auth
        try {
            phoneNumberField.requestFocus();
            startButton.setOnClickListener(this);
            verifyButton.setOnClickListener(this);
            resendButton.setOnClickListener(this);
            auth = FirebaseAuth.getInstance();

            // Initialize phone auth callbacks
            verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Firebase calls this when it verifies the number without the user typing the
                // code. The number is saved first, the success state then shows the credential's
                // code, and sign-in runs last.
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    verifyInProgress = false;
                    savePhoneNumber();
                    applyUiStateFromCredential(STATE_VERIFY_SUCCESS, credential);

                    signInWithCredential(credential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    verifyInProgress = false;

                    // An invalid number is flagged on the phone field and an exceeded quota shows
                    // a snackbar. Any other failure only reaches the generic failed state below.
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        String msg = getResources().getString(R.string.err_phone);
                        phoneNumberField.setError(msg);
                    } else if (e instanceof FirebaseTooManyRequestsException) {
                        Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                                Snackbar.LENGTH_SHORT).show();
                    }

                    setUiState(STATE_VERIFY_FAILED);
                }

                // The verificationId parameter shadows the field, which is why the assignment goes
                // through PhoneActivity.this.
                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    PhoneActivity.this.verificationId = verificationId;
                    resendToken = token;
                    setUiState(STATE_CODE_SENT);
                }

            };
        } catch(Exception e) {
        }
    }

    /**
     * Returns true when the "name_phone" preference holds a number. In that case the screen is
     * locked into a read-only verified display: the number is shown, both fields are disabled and
     * the buttons are hidden. onCreate uses the result to decide whether to set up Firebase, and
     * applyUiState calls this whenever a user is known.
     */
    protected boolean restoreSavedPhoneNumber() {
        boolean ret = false;
        try {
            String old_number = AppHelper.getPreference(this, "name_phone");
            ret = (!AppHelper.isEmpty(old_number));
            if (ret == false) {
                detailText.setText("");
            }
            if (ret == true) {
                phoneNumberField.setText(old_number);
                phoneNumberField.setEnabled(false);
                phoneNumberField.setFocusable(false);
                buttonsLayout.setVisibility(View.GONE);
                verificationCodeField.setEnabled(false);
                verificationCodeField.setFocusable(false);
                detailText.setText(R.string.status_verification_succeeded);
            }
        } catch(Exception e) {
        }
        return ret;
    }

    /**
     * Example: "15551234567" becomes "+15551234567", and "+4412345" is returned unchanged. For an
     * empty string, substring(0, 1) throws, so the input comes back as is; null comes back as
     * null.
     */
    protected String addPlusPrefix(String phone) {
        try {
            String test = phone.substring(0, 1);
            if (!test.equals("+")) {
                phone = "+" + phone;
            }
        } catch(Exception e) {
        }
        return phone;
    }

    /**
     * Example: "+4912345" becomes "4912345", and text without a plus is unchanged. The tail is
     * computed before the check but used only when the first character is a plus. An empty string
     * throws and is returned unchanged.
     */
    protected String stripPlusPrefix(String phone) {
        try {
            String test = phone.substring(0, 1);
            String ret = phone.substring(1);
            if (test.equals("+")) {
                phone = ret;
            }
        } catch (Exception e) {
        }
        return phone;
    }

    /**
     * Stores the typed number, not anything from the credential, without its plus; addPlusPrefix
     * puts the plus back before a later request. Empty text stores nothing and leaves
     * phoneVerified unchanged.
     */
    protected void savePhoneNumber() {
        try {
            String phone = phoneNumberField.getText().toString();
            phone = stripPlusPrefix(phone);
            if (!AppHelper.isEmpty(phone)) {
                AppHelper.savePreference(this, "name_phone", phone);
                phoneVerified = true;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Sends the field text as typed, so it may still carry its plus. It goes out as action
     * "phone_number_verified" with extra "phone_number" through LocalBroadcastManager, so only
     * receivers registered inside this app's process get it.
     */
    protected void broadcastPhoneVerified() {
        try {
            String phone = phoneNumberField.getText().toString();
            Intent i = new Intent("phone_number_verified");
            i.putExtra("phone_number", phone);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        } catch(Exception e) {
        }
    }

    /**
     * The flag is cleared before broadcasting so a repeated back press cannot send the number
     * again. The keyboard is hidden before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (phoneVerified) {
                phoneVerified = false;
                broadcastPhoneVerified();
            }
            AppHelper.hideKeyboard(this, phoneNumberField);
            super.onBackPressed();
        } catch(Exception e) {
        }
    }

    /**
     * Order matters here. setFullscreen calls requestFeature, which the platform only accepts
     * before content is set. The locale is applied before inflation so the layout loads strings in
     * that language. The layout is found by its name "coord_phone".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int coord = AppHelper.getResourceId(this, "layout", "coord_phone");
            setFullscreen(this);
            applyLanguageExtra();
            setContentView(coord);
            bindViews();
            // Restore instance state
            if (savedInstanceState != null) {
                // Called here because the framework calls onRestoreInstanceState only after
                // onStart. This way verifyInProgress is already restored when onStart checks it.
                onRestoreInstanceState(savedInstanceState);
            }
            // With a saved number, Firebase setup is skipped and auth stays null, so onStart does
            // nothing more.
            if (!restoreSavedPhoneNumber()) {
                initFirebase();
            }
            // Getting the country code
            getNetworkCountryCode();
        } catch(Exception e) {
        }
    }

    /**
     * Returns the ISO country code of the registered network as TelephonyManager reports it. It
     * returns "" when that is null or the lookup throws.
     */
    protected String getNetworkCountryCode() {
        String cc = "";
        try {
            getApplicationContext();
            final TelephonyManager tm = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            String cnt = tm.getNetworkCountryIso();
            if (cnt != null) {
                cc = cnt;
            }
        }
         catch(Exception e) {
        }
        return cc;
    }

    /**
     * Acts only when the launching intent carries extras. The "lang" value read, or the device
     * language when it is missing, is passed to AppHelper.setLocale.
     */
    protected void applyLanguageExtra() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                String accent = b.getString("lang");
                if (accent == null) {
                    accent = AppHelper.getLanguageCode();
                }
                AppHelper.setLocale(this, accent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the title bar and sets the fullscreen window flag. Any error from requestFeature,
     * such as one thrown after content has been added, is swallowed.
     */
    protected void setFullscreen(Activity activity) {
        try {
            Window w = activity.getWindow();
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable ignore) {
        }
    }

    /**
     * A null auth means initFirebase never ran because a verified number was saved, so the screen
     * keeps its locked state.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (auth == null) {
                return;
            }
            // Check if user is signed in (non-null) and update UI accordingly.
            FirebaseUser currentUser = auth.getCurrentUser();
            checkCurrentUser(currentUser);
            // After recreation, the restored flag restarts the request for the number still in the
            // field, but only if it passes the length check.
            if (verifyInProgress && isPhoneNumberValid()) {
                startPhoneVerification(phoneNumberField.getText().toString());
            }
        } catch(Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    /**
     * A signed-in user leads to SIGNIN_SUCCESS with that user, and applyUiState then locks the
     * screen when a number is saved. Otherwise the entry screen is shown.
     */
    private void checkCurrentUser(FirebaseUser currentUser) {
        if (currentUser != null) {
            // User is signed in
            setUiStateWithUser(STATE_SIGNIN_SUCCESS, currentUser);
        } else {
            // User is signed out
            setUiState(STATE_INITIALIZED);
        }
    }

    /**
     * Asks Firebase to send a code, waiting up to 60 seconds for automatic retrieval. The outcome
     * arrives only through verificationCallbacks. The flag is set after the request so a restart
     * knows to repeat it.
     */
    private void startPhoneVerification(String phoneNumber) {
        try {
            // Add "+" prefix, if missing
            phoneNumber = addPlusPrefix(phoneNumber);
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60L,                 // Timeout duration
                    TimeUnit.SECONDS,    // Unit of timeout
                    this,                // Activity (for callback binding)
                    verificationCallbacks);        // OnVerificationStateChangedCallbacks
            verifyInProgress = true;
        } catch(Exception e) {
        }
    }

    /**
     * Same request as startPhoneVerification, plus the resend token. The token is null if no code
     * was sent yet. Unlike a fresh start, this does not set verifyInProgress.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        try {
            // Add "+" prefix, if missing
            phoneNumber = addPlusPrefix(phoneNumber);
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60L,                 // Timeout duration
                    TimeUnit.SECONDS,    // Unit of timeout
                    this,               // Activity (for callback binding)
                    verificationCallbacks,        // OnVerificationStateChangedCallbacks
                    token);             // ForceResendingToken from callbacks
        } catch(Exception e) {
        }
    }

    /**
     * The listener is bound to this activity, so Firebase drops it when the activity stops. Inside
     * the anonymous listener `this` is the listener, which is why the activity is captured first.
     * On success the number is saved again; for a typed code this is the first save.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            final Activity activity = this;
            auth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");

                                // The signed-in user from the task result is passed on, so
                                // applyUiState takes its locked branch.
                                FirebaseUser user = task.getResult().getUser();
                                Log.d(TAG, "signInWithCredential:user=" + user);
                                savePhoneNumber();
                                setUiStateWithUser(STATE_SIGNIN_SUCCESS, user);
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // A wrong or expired code is flagged on the code field. Every
                                // failure then re-enables all inputs.
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    String msg = activity.getResources().getString(R.string.err_code);
                                    verificationCodeField.setError(msg);
                                }
                                setUiState(STATE_SIGNIN_FAILED);
                            }
                        }
                    });
        } catch(Exception e) {
        }
    }

    /**
     * Start and resend both run the length check, which also flags the phone field, before any
     * request. Verify only refuses an empty code; verificationId may still be null if no code was
     * sent.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.button_start_verification:
                    if (!isPhoneNumberValid()) {
                        return;
                    }
                    startPhoneVerification(phoneNumberField.getText().toString());
                    break;
                case R.id.button_verify_phone:
                    String code = verificationCodeField.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        String msg = getResources().getString(R.string.err_6);
                        verificationCodeField.setError(msg);
                        return;
                    }
                    verifyCode(verificationId, code);
                    break;
                case R.id.button_resend:
                    if (!isPhoneNumberValid()) {
                        return;
                    }
                    resendVerificationCode(phoneNumberField.getText().toString(), resendToken);
                    break;
                }
            } catch(Exception e) {
            }
        }

        /**
         * Only STATE_CODE_SENT maps to a message; any other id leaves msg empty and returns
         * without a dialog. The dialog uses the alertbox layout on a translucent dark background,
         * and its OK button just dismisses it.
         */
        protected void showAlert(int optional_event_id) {
        try {
            String msg = "";
            if (optional_event_id == STATE_CODE_SENT) {
                msg = getResources().getString(R.string.sent_sms);
            }
            if (AppHelper.isEmpty(msg)) {
                return;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int color = ContextCompat.getColor(this, R.color.color_dark_translucent);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
            dialog.setContentView(R.layout.alertbox);
            TextView txtMessage = dialog.findViewById(R.id.alerttext);
            txtMessage.setText(msg);
            Button btnOK = dialog.findViewById(R.id.alertok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * These values only need to be distinct. They act as the switch cases in applyUiState and as
     * showAlert's event id.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;

    /**
     * Needs auth to be set. Whatever auth.getCurrentUser() returns is passed on as the user.
     */
    private void setUiState(int uiState) {
        applyUiState(uiState, auth.getCurrentUser(), null);
    }

    /**
     * Passes the given user on instead of reading it from auth, for callers that already hold one.
     */
    private void setUiStateWithUser(int uiState, FirebaseUser user) {
        applyUiState(uiState, user, null);
    }

    /**
     * Passes a null user, so the phone fields stay visible while the credential's code is shown.
     */
    private void applyUiStateFromCredential(int uiState, PhoneAuthCredential cred) {
        applyUiState(uiState, null, cred);
    }

    /**
     * First applies the state's enabled, visible and status-text changes, then handles the user
     * separately. No user makes the phone fields visible. A user triggers restoreSavedPhoneNumber,
     * which locks the screen when a number is stored.
     */
    private void applyUiState(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        try {
            switch (uiState) {
                case STATE_INITIALIZED:
                    // Initialized
                    enableViews(startButton, phoneNumberField);
                    hideVerificationViews();
                    // The text reads like "[ <countrycode> ] [ <phonelogin> ]", built from two
                    // string resources.
                    String loc = "[ " + getResources().getString(R.string.countrycode) + " ] [ " +
                            getResources().getString(R.string.phonelogin) + " ]";
                    detailText.setText(loc);
                    AppHelper.initLoginScreen(this);
                    break;
                case STATE_CODE_SENT:
                    // Code sent state
                    showVerificationViews();
                    enableViews(verifyButton, resendButton, phoneNumberField, verificationCodeField);
                    disableViews(startButton);
                    detailText.setText(R.string.status_code_sent);
                    showAlert(STATE_CODE_SENT);
                    break;
                case STATE_VERIFY_FAILED:
                    // Verification has failed, show all options
                    enableViews(startButton, verifyButton, resendButton, phoneNumberField,
                            verificationCodeField);
                    detailText.setText(R.string.status_verification_failed);
                    break;
                case STATE_VERIFY_SUCCESS:
                    // Verification has succeeded, proceed to firebase sign in
                    disableViews(startButton, verifyButton, resendButton, phoneNumberField,
                            verificationCodeField);
                    detailText.setText(R.string.status_verification_succeeded);

                    // Set the verification text based on the credential
                    if (cred != null) {
                        // When cred.getSmsCode() is null, the field shows the instant_validation string
                        // instead.
                        if (cred.getSmsCode() != null) {
                            verificationCodeField.setText(cred.getSmsCode());
                        } else {
                            verificationCodeField.setText(R.string.instant_validation);
                        }
                    }
                    break;
                case STATE_SIGNIN_FAILED:
                    // Sign-in has failed, show all options
                    enableViews(startButton, verifyButton, resendButton, phoneNumberField,
                            verificationCodeField);
                    detailText.setText(R.string.status_verification_failed);
                    break;
                // Only the text changes here; the locking comes from the user branch below.
                case STATE_SIGNIN_SUCCESS:
                    detailText.setText(R.string.status_verification_succeeded);
                    break;
            }
            if (user == null) {
                // Signed out
                phoneFieldsLayout.setVisibility(View.VISIBLE);
            } else {
                restoreSavedPhoneNumber();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Only length is checked, 7 to 16 characters inclusive, counting any leading plus; the
     * characters themselves are not checked. Example: "+4915112345678" has 14 characters and
     * passes, while "12345" has 5, so the field gets an error and false is returned.
     */
    private boolean isPhoneNumberValid() {
        try {
            String phone_text = phoneNumberField.getText().toString();
            int minLength = 7;
            int maxLength = 16;
            boolean valid = ((!TextUtils.isEmpty(phone_text)) &&
                    (phone_text.length() >= minLength) && (phone_text.length() <= maxLength));
            if (!valid) {
                String msg = getResources().getString(R.string.err_phone);
                phoneNumberField.setError(msg);
                return false;
            }
        } catch(Exception e) {
        }
        return true;
    }

    /**
     * The credential is built locally from the id and the typed code. Whether the code is right is
     * only known when signInWithCredential completes.
     */
    private void verifyCode(String verificationId, String code) {
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential);
        } catch(Exception e) {
        }
    }

    /**
     * Changes only the enabled state; visibility is left as it is.
     */
    private void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    /**
     * Changes only the enabled state; hidden views stay hidden until showVerificationViews runs.
     */
    private void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    /**
     * Hides the code field and its buttons, so only the number entry is usable in the initial
     * state.
     */
    private void hideVerificationViews() {
        try {
            verifyButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
            verificationCodeField.setVisibility(View.GONE);
        } catch(Exception e) {
        }
    }

    /**
     * Makes the code field touch-focusable and focuses it so the user can type the SMS code right
     * away.
     */
    private void showVerificationViews() {
        try {
            verifyButton.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.VISIBLE);
            verificationCodeField.setVisibility(View.VISIBLE);
            verificationCodeField.setFocusableInTouchMode(true);
            verificationCodeField.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * Takes a View so it fits the signature of a click handler, and leaves by the same path as the
     * system back button, including the one-time broadcast.
     */
    public void tapBack(View view) {
        onBackPressed();
    }
}
