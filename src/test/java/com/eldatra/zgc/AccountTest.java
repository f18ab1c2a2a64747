/*
 * Tests, against the API server that AppTest starts, flows that no screen drives. These are a
 * simulated platform location fix reaching both the app and the server's user record; password
 * change, personal-info submission and logout through UserNet; and a project broadcast fetched by
 * a machine user. Each test signs up fresh mobiles, sends requests through the app's net classes
 * with call, and waits with await, which runs the main looper where replies arrive.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.model.ProjectBroadcast;
import com.eldatra.zgc.model.ProjectType;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.model.UserPersonalInfo;
import com.eldatra.zgc.net.ProjectBroadcastNet;
import com.eldatra.zgc.net.ProjectNet;
import com.eldatra.zgc.net.UserNet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import pers.ksy.common.android.MD5Util;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

/** The position updates and the net calls that no screen makes. */
public class AccountTest extends AppTest {

    /** The user as the server keeps it, with the fields the app's model leaves out. */
    private static JsonObject serverUser(String token) throws Exception {
        // Reads the user straight from /user/ with the session token, bypassing the app's User
        // model, so that latitude, longitude and position can be checked.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/user/").openConnection();
        connection.setRequestProperty("_utoken", token);
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            // Unwraps the body from the header/body envelope that Result models.
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("body");
        }
    }

    @Test
    public void aPlatformLocationBecomesTheUsersPosition() throws Exception {
        User user = signUp("13700000001", User.Type.MACHINE);
        // Granted before the fix is simulated, so the app already holds the permission when the
        // fix is delivered.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Waits for both the app's own location and the server's copy, since they arrive
        // separately. serverUser runs again on every pass of await, which gives up after ten
        // seconds.
        await(() -> MyApplication.mLocation != null && serverUser(user.getToken()).has("latitude"));
        assertEquals(30.25, MyApplication.mLocation.getLatitude(), 1e-9);
        JsonObject kept = serverUser(user.getToken());
        assertEquals(30.25, kept.get("latitude").getAsDouble(), 1e-9);
        assertEquals(120.5, kept.get("longitude").getAsDouble(), 1e-9);
        assertEquals(MyApplication.mLocation.getAddrStr(), kept.get("position").getAsString());
    }

    @Test
    public void passwordPersonalInfoAndLogout() throws Exception {
        User user = signUp("13700000002", null);
        UserNet net = new UserNet(app());
        // Uses the untyped token because only the header is read.
        Result wrong = call(Result.RESULT_TYPE_TOKEN,
                h -> net.updatePassword(user.getId(), MD5Util.MD5("nope"), MD5Util.MD5("new"), h));
        assertFalse(wrong.getHeader().isSuccess());
        assertEquals("原密码错误", wrong.getHeader().getMessage());
        // The server compares old-password hashes, so the same MD5Util hashing that signUp applied
        // to "secret" must be used here.
        assertTrue(call(Result.RESULT_TYPE_TOKEN, h -> net.updatePassword(user.getId(), MD5Util.MD5("secret"),
                MD5Util.MD5("new"), h)).getHeader().isSuccess());
        assertTrue(call(User.RESULT_TYPE_TOKEN, h -> net.login("13700000002", MD5Util.MD5("new"), h))
                .getHeader().isSuccess());

        UserPersonalInfo info = new UserPersonalInfo();
        info.setName("Zhang");
        info.setIdNo("110101199001010000");
        assertTrue(call(Result.RESULT_STRING_TYPE_TOKEN, h -> net.updatePersonalInfo(info, h)).getHeader().isSuccess());
        User kept = call(User.RESULT_TYPE_TOKEN, h -> net.get(h)).getBody();
        assertEquals("Zhang", kept.getUserPersonalInfo().getName());
        assertEquals("待审核", kept.getUserPersonalInfo().getCheckStatus().toString());

        assertTrue(call(Result.RESULT_TYPE_TOKEN, h -> net.logout(h)).getHeader().isSuccess());
        // After logout, get returns a failed header, even through a newly made UserNet.
        assertFalse(call(User.RESULT_TYPE_TOKEN, h -> new UserNet(app()).get(h)).getHeader().isSuccess());
    }

    @Test
    public void aBroadcastIsFetchedByItsId() throws Exception {
        User machineUser = signUp("13700000003", User.Type.MACHINE);
        signUp("13700000004", User.Type.PROJECT);
        Project project = new Project();
        project.setName("Bridge");
        ProjectType type = new ProjectType();
        // Takes the id of the first project type the server lists.
        type.setId(call(ProjectType.RESULT_LIST_TYPE_TOKEN,
                h -> new com.eldatra.zgc.net.ProjectTypeNet(app()).list(h)).getBody().get(0).getId());
        project.setProjectType(type);
        // Saved while the project user from the second signUp is current; the reply body is the
        // new project's id.
        String id = call(Result.RESULT_STRING_TYPE_TOKEN, h -> new ProjectNet(app()).saveOrUpdate(project, h)).getBody();
        assertTrue(call(Result.RESULT_TYPE_TOKEN, h -> new ProjectNet(app()).addBroadcast(id, h)).getHeader().isSuccess());

        // Switches back to the machine user, whose inbox the broadcast is expected to reach.
        MyApplication.currentUser = machineUser;
        ProjectBroadcastNet net = new ProjectBroadcastNet(app());
        Page<ProjectBroadcast> inbox = call(ProjectBroadcast.RESULT_PAGE_TYPE_TOKEN, h -> net.page(0, 10, h)).getBody();
        ProjectBroadcast broadcast = call(new TypeToken<Result<ProjectBroadcast>>() {},
                h -> net.get(inbox.getList().get(0).getId(), h)).getBody();
        assertEquals("Bridge", broadcast.getProject().getName());
        // Fetching the broadcast by its id still reports it as UNREAD.
        assertEquals(ProjectBroadcast.Status.UNREAD, broadcast.getStatus());
    }
}
