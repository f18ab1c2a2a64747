/*
 * A user-account client offering the same set of calls as UserNet. Its login posts to
 * MyApplication.SMS_URL, and its module path comes from a getModuleUrl that returns null. The
 * other calls build their URLs through getApiUrl and send either form parameters or a JSON body,
 * with the HTTP method chosen per call.
 */
package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.MyApplication;
import com.eldatra.zgc.model.FileInfo;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.model.UserPersonalInfo;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

/**
 * 短信验证网络请求类
 */
public class SmsNet extends BaseNet {

    public SmsNet(Context context) {
        super(context);
    }

    @Override
    protected String getModuleUrl() {
        return null;
    }

    /**
     * The mobile number and password go as form parameters in a POST, not as a JSON body.
     */
    public void login(String mobile, String password, BaseGsonHttpResponseHandler<Result<User>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        // Posts to the SMS service's address (MyApplication.SMS_URL) and does not use getApiUrl, so
        // the module URL has no effect on this call.
        request(MyApplication.SMS_URL, params, responseHandler, RequestMethod.POST, true);
    }

    public void register(User user, String captcha, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // The user is the JSON body of a POST, and the captcha is carried in the query string.
        postJson(getApiUrl("/?captcha=" + captcha), user, responseHandler, RequestMethod.POST);
    }

    @Deprecated
    public void updatePersonalInfo(UserPersonalInfo userPersonalInfo, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        postJson(getApiUrl("/personal-info"), userPersonalInfo, responseHandler, RequestMethod.PUT);
    }

    public void authenticate(User user, User.Type type, User.CertificationType certificationType, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // type and certificationType go into the query by their enum constant names, so neither
        // may be null; the user is sent as the JSON body of a PUT.
        postJson(getApiUrl("/authenticate?type=" + type.name() + "&certificationType=" + certificationType.name()), user, responseHandler, RequestMethod.PUT);
    }

    public void get(BaseGsonHttpResponseHandler<Result<User>> responseHandler) {
        request(getApiUrl("/"), null, responseHandler, RequestMethod.GET, true);
    }

    /**
     * The coordinates and the position text are sent as form parameters of a PUT to the position
     * path.
     */
    public void updatePosition(double latitude, double longitude, String position, BaseGsonHttpResponseHandler<Result> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("position", position);
        request(getApiUrl("/position"), params, responseHandler, RequestMethod.PUT, false);
    }

    /**
     * All files go under the single parameter name "file"; the FileNotFoundException in the
     * signature can arise when they are added to the params.
     */
    public void uploadFile(File[] files, BaseGsonHttpResponseHandler<Result<List<FileInfo>>> responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("file", files);

        request(getApiUrl("/upload"), params, responseHandler, RequestMethod.POST, false);
    }

    public void logout(BaseGsonHttpResponseHandler responseHandler) {
        // Uses the four-argument request overload, without the trailing flag the other calls pass.
        request(getApiUrl("/logout"), null, responseHandler, RequestMethod.GET);
    }

    /**
     * 修改密码
     */
    public void updatePassword(String userId, String oldPassword, String newPassword, BaseGsonHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("oldPassword",oldPassword);
        params.put("newPassword",newPassword);
        // userId is concatenated directly before "/update-password", and the old and new passwords
        // travel as form parameters of a PUT.
        request(getApiUrl(userId+"/update-password"),params,responseHandler,RequestMethod.PUT,true);
    }
}
