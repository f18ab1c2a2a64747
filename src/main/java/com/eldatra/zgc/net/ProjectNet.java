/*
 * Client for projects: it creates or updates one as JSON, pages through them with optional sorting
 * and a user filter, loads one by id, and adds a broadcast for a project.
 */
package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.model.Project;
import com.loopj.android.http.RequestParams;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class ProjectNet extends BaseNet {

    private static final String MODULE_URL = "/project";

    @Override
    protected String getModuleUrl() {
        return MODULE_URL;
    }

    public ProjectNet(Context context) {
        super(context);
    }

    public void saveOrUpdate(Project project, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // Uses POST when the project has no id yet and PUT when it has one; both go to "/project/"
        // with the project serialized as the JSON body.
        postJson(getApiUrl("/"), project, responseHandler, project.getId() == null ? RequestMethod.POST : RequestMethod.PUT);
    }

    /**
     * Mirrors MachineNet.page: pageIndex and "length" are always sent, while orderBy, desc and
     * userId are sent only when non-null.
     */
    public void page(int pageIndex, int pageSize, String orderBy, Boolean desc, String userId, BaseGsonHttpResponseHandler<Result<Page<Project>>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex);
        params.put("length", pageSize);
        if (orderBy != null) {
            params.put("orderBy", orderBy);
        }
        if (desc != null) {
            params.put("desc", desc);
        }
        if (userId != null) {
            params.put("userId", userId);
        }

        request(getApiUrl("/page"), params, responseHandler, RequestMethod.GET, true);
    }

    public void get(String id, BaseGsonHttpResponseHandler<Result<Project>> responseHandler) {
        request(getApiUrl("/" + id), null, responseHandler, RequestMethod.GET, true);
    }

    public void addBroadcast(String id, BaseGsonHttpResponseHandler<Result> responseHandler) {
        // A POST with no parameters; for example, id "7" gives API_ROOT + "/project/7/broadcast".
        request(getApiUrl("/" + id + "/broadcast"), null, responseHandler, RequestMethod.POST, true);
    }
}
