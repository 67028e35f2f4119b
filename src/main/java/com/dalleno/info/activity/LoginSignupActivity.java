/*
 * Entry screen offering login and sign-up, each in its own non-cancelable dialog. A dialog checks
 * its fields in a fixed order and toasts the first problem. On valid input it starts the server
 * request through ServerManager and closes itself at once. A progress spinner shows while the
 * request runs. A success reply saves the user and a login flag through SharedPreferencesHelper,
 * returns RESULT_OK with an "AREA_NAME" flag and finishes. A failure reply or a failed request
 * only shows a toast, so the user must open the dialog again.
 */
package com.dalleno.info.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleno.info.BaseActivity;
import com.dalleno.info.R;
import com.dalleno.info.network.Response;
import com.dalleno.info.network.ResponseParser;
import com.dalleno.info.network.ServerManager;
import com.dalleno.info.shared.SharedPreferencesHelper;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoginSignupActivity extends BaseActivity implements View.OnClickListener {


    TextView btnLogin, btnSignup;
    /**
     * Shown in a request's onStart and hidden in both onFailure and onSuccess.
     */
    ProgressBar mProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadBannerAds((AdView) findViewById(R.id.adViewBanner));
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        btnSignup = (TextView) findViewById(R.id.btnSignup);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_circular);
        btnLogin.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnLogin) {
            openLoginDialog();
        } else if (view == btnSignup) {
            openSignupDialog();
        }
    }

    /**
     * setCancelable(false) means back or an outside tap cannot close this dialog. Only the close
     * button or a valid submit dismisses it.
     */
    public void openLoginDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_login);
        ImageView img = (ImageView) dialog.findViewById(R.id.close_btn);
        final EditText mEtName = (EditText) dialog.findViewById(R.id.mEtName);
        final EditText mEtPass = (EditText) dialog.findViewById(R.id.mEtPass);
        TextView btnSubmit = (TextView) dialog.findViewById(R.id.txt_save);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field. Only emptiness is checked
                // here, unlike sign-up, which also checks the email format. Whitespace counts as
                // filled.
                if (mEtName.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_email), Toast.LENGTH_SHORT).show();
                } else if (mEtPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_password), Toast.LENGTH_SHORT).show();

                } else {
                    // The dialog is dismissed right after the request is sent, not after the
                    // reply.
                    login(mEtName.getText().toString(), mEtPass.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        // The close button dismisses without sending anything.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void openSignupDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_signup);
        ImageView img = (ImageView) dialog.findViewById(R.id.close_btn);
        final EditText mEtName = (EditText) dialog.findViewById(R.id.mEtName);
        final EditText mEtUserName = (EditText) dialog.findViewById(R.id.mEtUserName);
        final EditText mEtPass = (EditText) dialog.findViewById(R.id.mEtPass);
        final EditText mEtConfirmPass = (EditText) dialog.findViewById(R.id.mEtConfirmPass);
        TextView btnSubmit = (TextView) dialog.findViewById(R.id.txt_save);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEtName.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_email), Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(mEtName.getText().toString())) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_enter_valid_email), Toast.LENGTH_SHORT).show();
                } else if (mEtUserName.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_name), Toast.LENGTH_SHORT).show();

                } else if (mEtPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_password), Toast.LENGTH_SHORT).show();

                } else if (mEtConfirmPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_conf_password), Toast.LENGTH_SHORT).show();

                } else if (!mEtPass.getText().toString().equals(mEtConfirmPass.getText().toString())) {
                    Toast.makeText(LoginSignupActivity.this, getString(R.string.txt_error_password_not_match), Toast.LENGTH_SHORT).show();

                } else {
                    // mEtName is sent as the email and mEtUserName as the user name, matching
                    // signUp's parameter order.
                    signUp(mEtUserName.getText().toString(), mEtName.getText().toString(), mEtPass.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the sign-up request. R.string.internet_connection_error_text is passed to
     * ServerManager along with the credentials. The success path is the same as login's.
     */
    private void signUp(String username, String email, String password) {

        ServerManager.signup(R.string.internet_connection_error_text,
                LoginSignupActivity.this, username, email, password, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mProgressbar.setVisibility(View.VISIBLE);
                    }

                    // Transport or HTTP failure: the throwable is logged, a generic error is
                    // toasted and the spinner is hidden.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        System.out.println("jsonresponseuserACT" + throwable);
                        Toast.makeText(LoginSignupActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                        mProgressbar.setVisibility(View.GONE);
                    }

                    // Runs for a reply parsed as a JSON object. The spinner is hidden before the
                    // body is examined.
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        mProgressbar.setVisibility(View.GONE);
                        // A server reply can still be a failure, and ResponseParser decides this
                        // from the reply. A value matching neither case only leaves the spinner
                        // hidden.
                        Response response = ResponseParser.parseResponse(jsonObject);
                        switch (response.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(LoginSignupActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                break;
                            case ResponseParser.SUCCESS:
                                // Stores the parsed user as JSON under "attrLoginUser" and the
                                // whole reply under "userProfile", and sets "is_login". All three
                                // are written before the result is set and the activity finishes.
                                userModel = ResponseParser.userModel(jsonObject);
                                Gson gson = new Gson();
                                SharedPreferencesHelper.getInstance().setString("attrLoginUser", gson.toJson(userModel));
                                SharedPreferencesHelper.getInstance().setString("userProfile", jsonObject.toString());
                                SharedPreferencesHelper.getInstance().setBoolean("is_login", true);
                                Toast.makeText(LoginSignupActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                // The caller receives RESULT_OK with "AREA_NAME" set to true.
                                Intent intent = new Intent();
                                intent.putExtra("AREA_NAME", true);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                break;
                        }

                    }
                });


    }

    /**
     * Same handler shape as signUp, but sends only the email and password.
     */
    private void login(String email, String password) {
        ServerManager.login(R.string.internet_connection_error_text,
                LoginSignupActivity.this, email, password, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mProgressbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        System.out.println("jsonresponseuserACT" + throwable);
                        Toast.makeText(LoginSignupActivity.this, getString(R.string.error_failed), Toast.LENGTH_SHORT).show();
                        mProgressbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        mProgressbar.setVisibility(View.GONE);
                        // Same outcome split as sign-up: FAILURE toasts the server message, and
                        // SUCCESS saves the user and finishes.
                        Response response = ResponseParser.parseResponse(jsonObject);
                        switch (response.getSuccess()) {
                            case ResponseParser.FAILURE:
                                Toast.makeText(LoginSignupActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                break;
                            case ResponseParser.SUCCESS:
                                // login sucussful
                                userModel = ResponseParser.userModel(jsonObject);
                                Gson gson = new Gson();
                                SharedPreferencesHelper.getInstance().setString("attrLoginUser", gson.toJson(userModel));
                                SharedPreferencesHelper.getInstance().setString("userProfile", jsonObject.toString());
                                SharedPreferencesHelper.getInstance().setBoolean("is_login", true);
                                Toast.makeText(LoginSignupActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("AREA_NAME", true);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                break;
                        }

                    }
                });

    }

    /**
     * Closes without setting a result, so a caller that started this screen for a result gets
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
