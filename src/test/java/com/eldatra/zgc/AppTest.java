package com.eldatra.zgc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.eldatra.zgc.model.User;
import com.eldatra.zgc.model.UserPersonalInfo;
import com.eldatra.zgc.net.SmsNet;
import com.eldatra.zgc.net.UserNet;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import apiserver.ApiServer;
import pers.ksy.common.android.MD5Util;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

/**
 * Base of the app's tests: the stand-in API server on a free port, with API_ROOT and the SMS
 * address pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        MyApplication.API_ROOT = server.url();
        MyApplication.SMS_URL = server.url() + "/sendCode.json";
        MyApplication.currentUser = null;
        MyApplication.mLocation = null;
    }

    /** Runs the main looper, where loopj delivers its answers, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Sends one request through the app's net classes and returns its parsed answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(TypeToken<T> token, Consumer<BaseGsonHttpResponseHandler<T>> send)
            throws Exception {
        final Object[] answer = new Object[1];
        send.accept(new BaseGsonHttpResponseHandler<T>(app(), token) {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
            }
        });
        await(() -> answer[0] != null);
        return (T) answer[0];
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a mobile with password "secret" through the app's SMS and user calls, authenticated
     * as the given type unless it is null, and leaves it logged in as currentUser.
     */
    protected static User signUp(String mobile, User.Type type) throws Exception {
        call(User.RESULT_TYPE_TOKEN, h -> new SmsNet(app()).login(mobile, null, h));
        User user = new User();
        user.setMobile(mobile);
        user.setPassword(MD5Util.MD5("secret"));
        Result<String> registered = call(Result.RESULT_STRING_TYPE_TOKEN,
                h -> new UserNet(app()).register(user, server.smsCode(mobile), h));
        if (!registered.getHeader().isSuccess()) {
            throw new AssertionError(registered.getHeader().getMessage());
        }
        MyApplication.currentUser = call(User.RESULT_TYPE_TOKEN,
                h -> new UserNet(app()).login(mobile, MD5Util.MD5("secret"), h)).getBody();
        if (type != null) {
            UserPersonalInfo info = new UserPersonalInfo();
            info.setName("Owner " + mobile);
            info.setIdNo("110101199001011234");
            user.setUserPersonalInfo(info);
            call(Result.RESULT_STRING_TYPE_TOKEN, h -> new UserNet(app()).authenticate(user, type,
                    User.CertificationType.INDIVIDUAL, h));
            MyApplication.currentUser = call(User.RESULT_TYPE_TOKEN, h -> new UserNet(app()).get(h)).getBody();
        }
        return MyApplication.currentUser;
    }
}
