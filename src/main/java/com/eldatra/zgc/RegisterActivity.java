/*
 * Registration screen. Two buttons lead through onClick: one to sendCode, which asks SmsNet for a
 * verification code for the typed mobile, and one to attemptRegister. That method requires mobile,
 * password and code, hashes the password with MD5 and sends the user and code through UserNet.
 * Server replies are shown as toasts, and a successful registration closes the screen. The view
 * fields come from initViews, the net helpers from initDatas, and the click wiring in initEvents
 * needs the buttons to be found first.
 */
package com.eldatra.zgc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.SmsNet;
import com.eldatra.zgc.net.UserNet;

import pers.ksy.common.android.MD5Util;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseContentActivity implements View.OnClickListener {

    private EditText inputMobile;

    private EditText inputPassword;

    private EditText inputCode;

    private Button btnSendCode;

    private Button btnRegister;

    private UserNet userNet;

    private SmsNet smsNet;

    /**
     * The layout is set before super.onCreate so it is in place when the base onCreate turns the
     * toolbar into the action bar and shows the up arrow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        this.inputMobile = (EditText) this.findViewById(R.id.input_mobile);
        this.inputPassword = (EditText) this.findViewById(R.id.input_password);
        this.inputCode = (EditText) this.findViewById(R.id.input_code);
        this.btnSendCode = (Button) this.findViewById(R.id.btn_send_code);
        this.btnRegister = (Button) this.findViewById(R.id.btn_register);
    }

    @Override
    public void initDatas() {
        // One helper per service, kept for the screen's life and used by both click paths.
        this.userNet = new UserNet(this);
        this.smsNet = new SmsNet(this);
    }

    @Override
    public void initEvents() {
        // This activity handles both buttons itself, telling them apart by view id in onClick.
        this.btnSendCode.setOnClickListener(this);
        this.btnRegister.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                this.sendCode();
                break;
            case R.id.btn_register:
                this.attemptRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Only the mobile is required here. The password field is sent as typed, even when it is
     * empty. A reply is shown as a toast whether or not its header reports success.
     */
    private void sendCode() {
        this.inputMobile.setError(null);
        String mobile = this.inputMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            this.inputMobile.setError(getString(R.string.error_field_required));
            this.inputMobile.requestFocus();
            return;
        }
        String password = this.inputPassword.getText().toString();
        this.smsNet.login(mobile, password, new BaseGsonHttpResponseHandler<Result<User>>(this, User.RESULT_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<User> result) {
                makeText(result.getHeader().getMessage());
            }
        });
    }

    /**
     * Validation sets an error on every empty field but moves focus only once. For example, with
     * mobile and code both empty, the code branch sets focusView to inputCode and the mobile
     * branch then overwrites it, so focus lands on the mobile field.
     */
    private void attemptRegister() {
        this.inputMobile.setError(null);
        this.inputPassword.setError(null);
        this.inputCode.setError(null);

        String mobile = this.inputMobile.getText().toString();
        String password = this.inputPassword.getText().toString();
        String code = this.inputCode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Checked from the last field up, so the focus ends on the first empty one.
        if (TextUtils.isEmpty(code)) {
            this.inputCode.setError(getString(R.string.error_field_required));
            focusView = this.inputCode;
            cancel = true;
        }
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

        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
            return;
        }

        // The user object carries only the mobile and the MD5 digest of the password; the plain
        // password is never put on it, and the code travels as a separate argument.
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(MD5Util.MD5(password));
        this.userNet.register(user, code, new BaseGsonHttpResponseHandler<Result<String>>(this, Result.RESULT_STRING_TYPE_TOKEN) {
            @Override
            public void onSuccess(Result<String> result) {
                makeText(result.getHeader().getMessage());
                // On a failed header the message still shows and the screen stays open, so the
                // user can correct the fields and try again.
                if (result.getHeader().isSuccess()) {
                    // Back to the login screen.
                    finish();
                }
            }
        });
    }
}
