/*
 * Client for the user's account under "/user": login, registration with a captcha, authentication,
 * profile fetch, position updates, file upload, logout and password change. Each call builds its
 * URL with getApiUrl and sends either form parameters or a JSON body, choosing the HTTP method per
 * call.
 */
package com.eldatra.zgc.net;

import android.content.Context;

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

public class UserNet extends BaseNet {

    private static final String MODULE_URL = "/user";

    @Override
    protected String getModuleUrl() {
        return MODULE_URL;
    }

    public UserNet(Context context) {
        super(context);
    }

    public void login(String mobile, String password, BaseGsonHttpResponseHandler<Result<User>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        // Login sends the mobile number and password as form parameters in a POST to
        // "/user/login".
        request(getApiUrl("/login"), params, responseHandler, RequestMethod.POST, true);
    }

    public void register(User user, String captcha, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // The user is serialized as the JSON body, and the captcha is appended to the query after
        // "/user/?captcha=".
        postJson(getApiUrl("/?captcha=" + captcha), user, responseHandler, RequestMethod.POST);
    }

    @Deprecated
    public void updatePersonalInfo(UserPersonalInfo userPersonalInfo, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        postJson(getApiUrl("/personal-info"), userPersonalInfo, responseHandler, RequestMethod.PUT);
    }

    public void authenticate(User user, User.Type type, User.CertificationType certificationType, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // The enum names fill the query string, so type and certificationType must be non-null;
        // the user object is the body of the PUT.
        postJson(getApiUrl("/authenticate?type=" + type.name() + "&certificationType=" + certificationType.name()), user, responseHandler, RequestMethod.PUT);
    }

    public void get(BaseGsonHttpResponseHandler<Result<User>> responseHandler) {
        // No id is passed and the params are null, so the request to "/user/" carries only the
        // token header that BaseNet may have attached.
        request(getApiUrl("/"), null, responseHandler, RequestMethod.GET, true);
    }

    public void updatePosition(double latitude, double longitude, String position, BaseGsonHttpResponseHandler<Result> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("position", position);
        request(getApiUrl("/position"), params, responseHandler, RequestMethod.PUT, false);
    }

    public void uploadFile(File[] files, BaseGsonHttpResponseHandler<Result<List<FileInfo>>> responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("file", files);

        // All files share the parameter name "file" and go in one POST.
        request(getApiUrl("/upload"), params, responseHandler, RequestMethod.POST, false);
    }

    public void logout(BaseGsonHttpResponseHandler responseHandler) {
        // Uses the four-argument overload, without the trailing boolean the other calls pass.
        request(getApiUrl("/logout"), null, responseHandler, RequestMethod.GET);
    }

    /**
     * 修改密码
     */
    public void updatePassword(String userId, String oldPassword, String newPassword, BaseGsonHttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("oldPassword",oldPassword);
        params.put("newPassword",newPassword);
        // userId becomes a path segment, for example "/user/5/update-password", and the two
        // passwords are sent as PUT form parameters.
        request(getApiUrl("/"+userId+"/update-password"),params,responseHandler,RequestMethod.PUT,true);
    }
}
