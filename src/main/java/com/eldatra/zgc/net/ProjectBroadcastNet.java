/*
 * Client for project broadcasts: it offers two paged listings (a general one and one under
 * "my-page"), a fetch by id, and a PUT that marks a broadcast as read.
 */
package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.model.ProjectBroadcast;
import com.loopj.android.http.RequestParams;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class ProjectBroadcastNet extends BaseNet {

    private static final String MODULE_URL = "/project/broadcast";

    @Override
    protected String getModuleUrl() {
        return MODULE_URL;
    }

    public ProjectBroadcastNet(Context context) {
        super(context);
    }

    /**
     * Sends pageIndex, and the page size as "length", with no sort or filter options, to
     * "/project/broadcast/page".
     */
    public void page(int pageIndex, int pageSize, BaseGsonHttpResponseHandler<Result<Page<ProjectBroadcast>>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex);
        params.put("length", pageSize);

        request(getApiUrl("/page"), params, responseHandler, RequestMethod.GET, true);
    }

    /**
     * Takes the same parameters as page but sends them to "/my-page"; no user id is added here, so
     * the only user information sent is the token header BaseNet may attach.
     */
    public void myPage(int pageIndex, int pageSize, BaseGsonHttpResponseHandler<Result<Page<ProjectBroadcast>>> responseHandler) {
        RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex);
        params.put("length", pageSize);

        request(getApiUrl("/my-page"), params, responseHandler, RequestMethod.GET, true);
    }

    public void get(String id, BaseGsonHttpResponseHandler<Result<ProjectBroadcast>> responseHandler) {
        request(getApiUrl("/" + id), null, responseHandler, RequestMethod.GET, true);
    }

    public void read(String id, BaseGsonHttpResponseHandler<Result> responseHandler) {
        // Marking a broadcast as read is a PUT to "/project/broadcast/{id}/read" with no
        // parameters, and the handler receives an untyped Result.
        request(getApiUrl("/" + id + "/read"), null, responseHandler, RequestMethod.PUT, true);
    }
}
