/*
 * Checks the user center screen for a certified and an uncertified user. A project user sees their
 * mobile, name and pending project certification with the machine row hidden, and the home item
 * leads to the project main screen. A user without a type is refused home with a toast. Each
 * certification row sends that user to the certification screen with the matching userType.
 * Log-off clears the current user and the stored userData and returns to login.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldatra.zgc.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class UserCenterActivityTest extends AppTest {

    private UserCenterActivity open(String mobile, User.Type type) throws Exception {
        signUp(mobile, type);
        UserCenterActivity activity = Robolectric.setupActivity(UserCenterActivity.class);
        // Waits until the current user has a machines list, so the texts read in the tests come
        // from the loaded user.
        await(() -> MyApplication.currentUser.getMachines() != null);
        return activity;
    }

    private String text(UserCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndItsCertification() throws Exception {
        UserCenterActivity activity = open("13900000001", User.Type.PROJECT);
        assertEquals("13900000001", text(activity, R.id.tv_mobile));
        assertEquals("Owner 13900000001", text(activity, R.id.tv_name));
        assertEquals("认证为工程用户(待审核)", text(activity, R.id.tv_check_project_user));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_check_machine_user).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        assertEquals(ProjectMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUncertifiedUserIsSentToAuthenticateAndCanLogOff() throws Exception {
        UserCenterActivity activity = open("13900000002", null);
        // For an uncertified user, the home item reports the selection as not handled, shows a
        // toast and leaves the screen open.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home)));
        assertEquals("请先认证!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Each certification row starts the certification screen with its own user type as the
        // userType extra.
        activity.findViewById(R.id.tv_check_project_user).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAuthenticateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(User.Type.PROJECT, intent.getSerializableExtra("userType"));
        activity.findViewById(R.id.tv_check_machine_user).performClick();
        assertEquals(User.Type.MACHINE, shadowOf(activity).getNextStartedActivity().getSerializableExtra("userType"));

        // A userData value is stored first so the log-off step can be seen to remove the key from
        // the preferences.
        app().getSharedPreferences("DDGC_PREFS_DATA", Context.MODE_PRIVATE).edit().putString("userData", "{}").commit();
        activity.findViewById(R.id.btn_logoff).performClick();
        assertNull(MyApplication.currentUser);
        assertFalse(app().getSharedPreferences("DDGC_PREFS_DATA", Context.MODE_PRIVATE).contains("userData"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
