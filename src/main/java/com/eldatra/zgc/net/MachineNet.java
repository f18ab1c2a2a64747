/*
 * Client for machine records: it saves or updates one, fetches a page with optional sorting and a
 * user filter, or loads one by id. Each call passes the caller's typed Gson handler to the
 * inherited request helpers.
 */
package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.model.Machine;
import com.loopj.android.http.RequestParams;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class MachineNet extends BaseNet {

    private static final String MODULE_URL = "/machine";

    @Override
    protected String getModuleUrl() {
        return MODULE_URL;
    }

    public MachineNet(Context context) {
        super(context);
    }

    public void saveOrUpdate(Machine machine, BaseGsonHttpResponseHandler<Result<String>> responseHandler) {
        // A machine without an id is sent as POST to create it, and one with an id as PUT to
        // update it; both go to the same "/machine/" URL.
        postJson(getApiUrl("/"), machine, responseHandler, machine.getId() == null ? RequestMethod.POST : RequestMethod.PUT);
    }

    public void page(int pageIndex, int pageSize, String orderBy, Boolean desc, String userId, BaseGsonHttpResponseHandler<Result<Page<Machine>>> responseHandler) {
        RequestParams params = new RequestParams();
        // Both paging values are always sent; the server receives the page size under the name
        // "length".
        params.put("pageIndex", pageIndex);
        params.put("length", pageSize);
        // orderBy, desc and userId are optional: a null leaves the parameter out entirely rather
        // than sending an empty value.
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

    public void get(String id, BaseGsonHttpResponseHandler<Result<Machine>> responseHandler) {
        // The id is appended as a path segment; for example, id "42" requests API_ROOT +
        // "/machine/42".
        request(getApiUrl("/" + id), null, responseHandler, RequestMethod.GET, true);
    }
}
