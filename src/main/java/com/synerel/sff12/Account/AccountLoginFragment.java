/*
 * Runs the login screen: it prefills email, password and the auto-login checkbox from the private
 * "userPrefs" preferences and mirrors the typed credentials into TixdevApplication. The login and
 * reset buttons check for blank input, copy trimmed text into emailStr or passwordStr, then start
 * an AsyncTask that calls the tixdev object in the background. On a successful login the task
 * saves the preferences and swaps in an AccountFragment; failures and reset results are shown with
 * AccountFragment.displayAlertMessage. The progress dialog opened for login is dismissed by
 * whichever comes first: the task finishing, onPause or onStop.
 */
package com.synerel.sff12.Account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.BaseFragment;
import com.synerel.sff12.R;
import com.synerel.sff12.TixdevActivity;
import com.synerel.sff12.mywidgets.MyButton;
import com.synerel.sff12.mywidgets.MyEditText;

public class AccountLoginFragment extends BaseFragment {
    public static final String TAG = AccountLoginFragment.class.getSimpleName();
    Typeface tf;
    MyEditText email;
    MyEditText password;
    CheckBox autoLoginChk;
    SharedPreferences settings;
    String emailPref;
    String passwordPref;
    Boolean autoLoginPref = false;
    /**
     * Written on the main thread by the click handlers just before a task starts, then read by
     * that task's doInBackground.
     */
    String emailStr;
    String passwordStr;
    /**
     * Only the login button creates it. ResetPassword also dismisses it, which only affects a
     * dialog still left from a login.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Dismissing here keeps the dialog from outliving the window when the user leaves mid-login.
     * onStop repeats this for the same reason.
     */
    public void onPause() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onPause();
    }

    public void onStop() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TixdevActivity) getActivity()).setActionBarTitle(TixdevApplication.appName + " Account Login");
        // The same file and keys are written back in LoadUserData.onPostExecute after a successful
        // login.
        settings = getActivity().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        email = (MyEditText) getView().findViewById(R.id.email);
        password = (MyEditText) getView().findViewById(R.id.password);
        autoLoginChk = (CheckBox) getView().findViewById(R.id.autoLogin);

        // When a key is missing, the defaults apply: the checkbox stays unchecked and the strings
        // are empty.
        autoLoginPref = settings.getBoolean("autoLogin", false);
        emailPref = settings.getString("email", "");
        passwordPref = settings.getString("password", "");

        if (autoLoginPref == true) {
            autoLoginChk.setChecked(true);
        }
        if (emailPref != "") {
            email.setText(emailPref);
        }
        if (passwordPref != "") {
            password.setText(passwordPref);
        }

        // Mirrors the prefilled values at once, so AccountFragment's logout request has
        // credentials even before the login button is pressed.
        TixdevApplication.email = email.getText().toString();
        TixdevApplication.password = password.getText().toString();


        // These locals refer to the same widgets as the fields, since both come from the same view
        // ids.
        final MyEditText email = (MyEditText) getView().findViewById(R.id.email);
        final MyEditText password = (MyEditText) getView().findViewById(R.id.password);

        //The log in button
        MyButton btnLogin = (MyButton) getView().findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The values are copied again on every tap, so a later logout posts whatever was
                // typed last.
                TixdevApplication.email = AccountLoginFragment.this.email.getText().toString();
                TixdevApplication.password = password.getText().toString();

                // The check uses the untrimmed text, so input of spaces only passes here and is
                // trimmed to empty further down.
                if (AccountLoginFragment.this.email.getText().toString().equals("") || password.getText().toString().equals("")) {
                    Log.v("log_tag", "data is blank");
                    AccountFragment.displayAlertMessage("Please enter email and password", getActivity(), "Error");
                } else {

                    // The logged URL shows four asterisks in place of the password.
                    Log.d(TAG, "login:::" + TixdevApplication.iPhoneURL
                            + "accountLogin.asp?aa=1&ia=1&vsi="
                            + TixdevApplication.vistorID + "&e="
                            + AccountLoginFragment.this.email.getText().toString().trim()
                            + "&p=****"
                            + "&av=" + TixdevApplication.applicationVersion
                            + "&UID=" + TixdevApplication.android_id);

                    // An indeterminate dialog that stays up until the task's onPostExecute,
                    // onPause or onStop dismisses it.
                    mProgressDialog = ProgressDialog.show(getActivity(), "Login", "Logging securely into your account", true);
                    // These fields must be set before execute, because the background task reads
                    // them rather than its own parameters.
                    emailStr = AccountLoginFragment.this.email.getText().toString().trim();
                    passwordStr = password.getText().toString().trim();
                    new LoadUserData().execute(TixdevApplication.iPhoneURL
                            + "accountLogin.asp?aa=1&ia=1&vsi="
                            + TixdevApplication.vistorID + "&e="
                            + AccountLoginFragment.this.email.getText().toString().trim()
                            + "&p=" + password.getText().toString().trim()
                            + "&av=" + TixdevApplication.applicationVersion
                            + "&UID=" + TixdevApplication.android_id, AccountLoginFragment.this.email.getText().toString().trim(),
                            password.getText().toString().trim()
                    );

                }
            }
        });

        //The reset password button
        MyButton btnResetPassword = (MyButton) getView().findViewById(R.id.btnResetPassword);
        btnResetPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only the email is mirrored here, since a reset needs no password.
                TixdevApplication.email = AccountLoginFragment.this.email.getText().toString();

                if (AccountLoginFragment.this.email.getText().toString().equals("")) {
                    Log.v("log_tag", "data is blank");
                    AccountFragment.displayAlertMessage("Please enter your email", getActivity(), "Error");
                } else {
                    emailStr = AccountLoginFragment.this.email.getText().toString().trim();
                    // No progress dialog is shown while the reset runs.
                    new ResetPassword().execute();


                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Load login data from auto login
    public void reloadLoginData() {
        // Requires settings to be set, which onActivityCreated does first. Only the password field
        // and the checkbox are refilled here, not the email.
        email = (MyEditText) getView().findViewById(R.id.email);
        password = (MyEditText) getView().findViewById(R.id.password);
        autoLoginChk = (CheckBox) getView().findViewById(R.id.autoLogin);

        Boolean autoLogin = settings.getBoolean("autoLogin", false);
        if (autoLogin == true) {

            autoLoginChk.setChecked(true);
            String emailPref = settings.getString("email", "");
            String passwordPref = settings.getString("password", "");
            if (emailPref != "" && passwordPref != "") {
                password.setText(passwordPref);
            }
        }
    }

    //Logging in
    public class LoadUserData extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... paths) {
            // Stays 0 unless the static login flag is true after the call. Success is read from
            // TixdevApplication.isLogin, not from a return value.
            int iLogin = 0;
            try {
                // If the fragment has been detached, getActivity() returns null here; the
                // resulting exception is caught and the task reports 0.
                tixdev.accountLogin(emailStr, passwordStr, getActivity().getApplicationContext());
                if (TixdevApplication.isLogin == true)
                    iLogin = 1;
            } catch (Exception e) {
                Log.v("log_tag", "Exception: " + e.toString());
            }

            return iLogin;
        }

        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == 1) {           //successful login
                // The checkbox decides both the stored auto-login flag and whether the password is
                // kept.
                boolean autoLogin = autoLoginChk.isChecked();
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("autoLogin", autoLogin);
                editor.putString("email", email.getText().toString());
                // the password is kept only for the remembered login that the splash makes
                editor.putString("password", autoLogin ? password.getText().toString() : "");
                // commit writes synchronously, so the stored values are on disk before the screen
                // changes.
                editor.commit();
                if (getActivity() == null) // the screen was closed while logging in
                    return;
                AccountFragment acccountActivity = new AccountFragment();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragContainer, acccountActivity);
                Log.d(TAG, "addToBackStack:" + acccountActivity.getTag());
                fragmentTransaction.addToBackStack(TAG);
                fragmentTransaction.commitAllowingStateLoss(); // the app may have gone to the background
                (AccountLoginFragment.this).getFragmentManager().executePendingTransactions();

                // after a successful login, loads the account menu
            } else if (getActivity() == null) {
                // the screen was closed while logging in: nothing to show
            } else if (result == 0) {
                AccountFragment.displayAlertMessage("Your login failed - please check your details and try again", getActivity(), "Error");
            } else {
                AccountFragment.displayAlertMessage("Your login failed - please check your details and try again", getActivity(), "Error");
            }

        }
    }


    //Reset password
    public class ResetPassword extends AsyncTask<String, Integer, Integer> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        String message = "";

        @Override
        protected Integer doInBackground(String... paths) {
            int iSuccess = 0;
            try {
                // A non-empty message counts as success, and that message is what gets shown to
                // the user.
                message = tixdev.accountResetPassword(emailStr, getActivity().getApplicationContext());
                Log.v("ResetPassword message", "message: " + message);
                if (!TextUtils.isEmpty(message))
                    iSuccess = 1;
            } catch (Exception e) {
                Log.v("log_tag", "Exception: " + e.toString());
            }
            return iSuccess;
        }

        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (getActivity() == null) { // the screen was closed meanwhile: nothing to show
                return;
            }
            if (result == 1) {           //successful reset

                // When result is 1 the message is already known to be non-empty, so this check
                // always passes.
                if (!TextUtils.isEmpty(message)) {
                    AccountFragment.displayAlertMessage(message, getActivity(), "Info");
                }

            } else {
                AccountFragment.displayAlertMessage("Reset Password failed - please check your email and try again", getActivity(), "Error");
            }
        }
    }



}
