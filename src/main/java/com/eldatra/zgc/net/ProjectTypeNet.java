package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.model.ProjectType;
import com.loopj.android.http.RequestParams;

import java.util.List;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Result;

public class ProjectTypeNet extends BaseNet {

    private static final String MODULE_URL = "/project-type";

    @Override
    protected String getModuleUrl() {
        return MODULE_URL;
    }

    public ProjectTypeNet(Context context) {
        super(context);
    }

    public void list(BaseGsonHttpResponseHandler<Result<List<ProjectType>>> responseHandler) {
        RequestParams params = new RequestParams();

        // Sends no parameters and expects a complete list of project types rather than a page.
        request(getApiUrl("/list"), params, responseHandler, RequestMethod.GET, false);
    }
}
