/*
 * Login screen: it checks that mobile and password are filled, then sends the mobile and the MD5
 * hash of the password through UserNet. On a successful result it stores the user in
 * MyApplication.currentUser and saves the mobile and hashed password to shared preferences. It
 * then routes by user type: no type goes to the user centre to complete verification, PROJECT and
 * MACHINE go to their main screens, and each of these closes the login screen. Pressing enter in
 * the password field and tapping the login button both lead to attemptLogin; the register button
 * opens RegisterActivity.
 */
package com.eldatra.zgc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.UserNet;
import com.google.gson.Gson;

import pers.ksy.common.android.MD5Util;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputMobile;

    private EditText inputPassword;

    private Button btnLogin;

    private Button btnRegister;

    private UserNet userNet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate looks up the
        // toolbar in whatever layout is set at that moment.
        this.setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        this.inputMobile = (EditText) this.findViewById(R.id.input_mobile);
        this.inputPassword = (EditText) this.findViewById(R.id.input_password);
        this.btnLogin = (Button) this.findViewById(R.id.btn_login);
        this.btnRegister = (Button) this.findViewById(R.id.btn_register);
    }

    @Override
    public void initDatas() {
        userNet = new UserNet(this);
    }

    @Override
    public void initEvents() {
        this.inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id for the enter key, so pressing enter in the password
                // field submits the form.
                if (id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        this.btnLogin.setOnClickListener(this);
        this.btnRegister.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                this.attemptLogin();
                break;
            case R.id.btn_register:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Validates locally before any network call. Password is checked before mobile, so when both
     * are empty focusView ends on the mobile field, while both fields still show their error.
     */
    private void attemptLogin() {
        this.inputMobile.setError(null);
        this.inputPassword.setError(null);

        final String mobile = this.inputMobile.getText().toString();
        String password = this.inputPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            this.inputPassword.setError(getString(R.string.error_field_required));
            focusView = this.inputPassword;
            cancel = true;
        }
        if (TextUtils.isEmpty(mobile)) {
            this.inputMobile.setError(getString(R.string.error_field_required));
            focusView = this.inputMobile;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt task and focus the first
            // form field with an error.
            focusView.requestFocus();
            return;
        }

        // The server receives the MD5 hash of the password, not the typed text; the same hash is
        // set on the returned user before it is saved.
        this.userNet.login(mobile, MD5Util.MD5(password), new BaseGsonHttpResponseHandler<Result<User>>(
                this, User.RESULT_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<User> userResult) {
                // A response can arrive with a failing header; then only the server's message is
                // shown and the user stays on this screen.
                if (userResult.getHeader().isSuccess()) {
                    User user = userResult.getBody();
                    MyApplication.currentUser = user;
                    user.setPassword(MD5Util.MD5(password));
                    saveUserData(user);
                    // check user type
                    if (user.getType() == null) {
                        makeText("您还没有认证用户信息，为了保证正常使用，请您认证用户信息");
                        startActivity(UserCenterActivity.class);
                        finish();
                    } else {
                        switch (user.getType()) {
                            case PROJECT:
                                startActivity(ProjectMainActivity.class);
                                finish();
                                break;
                            case MACHINE:
                                startActivity(MachineMainActivity.class);
                                finish();
                                break;
                            // Any other type leaves the user on the login screen with no message,
                            // although the user was already stored and saved above.
                            default:
                        }
                    }
                } else {
                    makeText(userResult.getHeader().getMessage());
                }
            }
        });
    }

    /**
     * Only the mobile and the hashed password are copied into a fresh User, so just these two
     * values are carried over from the logged-in user. commit writes synchronously under key
     * userData in the private DDGC_PREFS_DATA file.
     */
    private void saveUserData(User user) {
        User simpleUser = new User();
        simpleUser.setMobile(user.getMobile());
        simpleUser.setPassword(user.getPassword());
        // Serialize the user with Gson.
        String userData = new Gson().toJson(simpleUser);
        SharedPreferences settings = this.getSharedPreferences("DDGC_PREFS_DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString("userData", userData);
        preferencesEditor.commit();
    }
}
