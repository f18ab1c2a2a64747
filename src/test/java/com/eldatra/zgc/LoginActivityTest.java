/*
 * Tests the login and register screens against the API server. It covers where each user type
 * lands after login, what login saves, how empty fields, a wrong password and a wrong SMS code are
 * refused, and a full register-then-login run. The tests drive the screens by setting EditTexts
 * and clicking buttons, wait for replies with await, and read the next started activity from the
 * Robolectric shadow.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eldatra.zgc.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pers.ksy.common.android.MD5Util;

public class LoginActivityTest extends AppTest {

    /**
     * Clears currentUser, which signUp leaves set, so the screen starts with no user logged in.
     */
    private LoginActivity login(String mobile, String password) {
        MyApplication.currentUser = null;
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.input_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Signs up with password "secret" and the given type, logs in through the screen, and returns
     * the class of the activity started once the screen finishes.
     */
    private String landing(String mobile, User.Type type) throws Exception {
        signUp(mobile, type);
        LoginActivity activity = login(mobile, "secret");
        await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachUserTypeLandsOnItsScreenWithTheLoginSaved() throws Exception {
        assertEquals(ProjectMainActivity.class.getName(), landing("13800000001", User.Type.PROJECT));
        assertEquals("13800000001", MyApplication.currentUser.getMobile());
        assertTrue(MyApplication.currentUser.getToken() != null);
        // The login is kept in private preferences under userData, holding the mobile and the MD5
        // of the password rather than the typed text.
        String saved = app().getSharedPreferences("DDGC_PREFS_DATA", Context.MODE_PRIVATE)
                .getString("userData", "");
        assertTrue(saved.contains("13800000001") && saved.contains(MD5Util.MD5("secret")));

        assertEquals(MachineMainActivity.class.getName(), landing("13800000002", User.Type.MACHINE));
        // A null type skips authentication in signUp, so this user lands on UserCenterActivity.
        assertEquals(UserCenterActivity.class.getName(), landing("13800000003", null));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        // With both fields empty, the mobile field gets the required-field error and the focus,
        // and no activity is started.
        LoginActivity activity = login("", "");
        EditText mobile = activity.findViewById(R.id.input_mobile);
        assertEquals(activity.getString(R.string.error_field_required), mobile.getError().toString());
        assertTrue(mobile.hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signUp("13800000004", null);
        // A wrong password is refused with the toast 密码错误; the screen stays open and no user is
        // set.
        activity = login("13800000004", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(MyApplication.currentUser);
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
        ((EditText) activity.findViewById(R.id.input_mobile)).setText("13800000005");
        ((EditText) activity.findViewById(R.id.input_password)).setText("pass5");
        // After sending, waits until the server holds a code and the screen has shown a toast.
        activity.findViewById(R.id.btn_send_code).performClick();
        await(() -> server.smsCode("13800000005") != null && ShadowToast.getTextOfLatestToast() != null);

        ((EditText) activity.findViewById(R.id.input_code)).setText("x" + server.smsCode("13800000005"));
        // A code with an extra leading x is refused with 验证码错误, and the screen stays open.
        activity.findViewById(R.id.btn_register).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.input_code)).setText(server.smsCode("13800000005"));
        // The correct code registers the user and finishes the screen.
        activity.findViewById(R.id.btn_register).performClick();
        await(activity::isFinishing);

        // The new user has no authentication type, so login lands on UserCenterActivity.
        LoginActivity again = login("13800000005", "pass5");
        await(again::isFinishing);
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesEmptyFields() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // Sending a code with no mobile sets the required-field error on the mobile field.
        activity.findViewById(R.id.btn_send_code).performClick();
        EditText mobile = activity.findViewById(R.id.input_mobile);
        assertEquals(activity.getString(R.string.error_field_required), mobile.getError().toString());
        ((EditText) activity.findViewById(R.id.input_mobile)).setText("13800000006");
        // With a mobile but no password or code, both fields get errors and the focus goes to the
        // password field.
        activity.findViewById(R.id.btn_register).performClick();
        EditText password = activity.findViewById(R.id.input_password);
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());
        assertTrue(password.hasFocus());
        assertNotNull(((EditText) activity.findViewById(R.id.input_code)).getError());
    }
}
