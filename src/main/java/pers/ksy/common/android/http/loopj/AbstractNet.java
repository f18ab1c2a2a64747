/*
 * Base for network classes built on the loopj async client. request sends RequestParams, and
 * postJson sends an object serialized as a JSON body; both go through AsyncHttpSupport with the
 * shared headers. Each call wraps the caller's handler in an AspectResponseHandler whose start,
 * finish, progress and failure hooks call this class's four abstract methods, so a subclass
 * handles those events for all its requests in one place.
 */
package pers.ksy.common.android.http.loopj;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pers.ksy.common.android.http.RequestMethod;

public abstract class AbstractNet {

    private static final String JSON_CONTENT_TYPE = "application/json;charset=utf-8";
    protected Context context;
    /**
     * Null until setHeaders is called; after that the array goes on every later request from this
     * instance.
     */
    private Header[] headers;
    private Gson gson;

    public AbstractNet(Context context) {
        this.context = context;
    }

    protected void request(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler, RequestMethod method) {
        AsyncHttpSupport.request(context, url, headers, params,
                decorateRequestHandle(responseHandler), method);
    }

    protected void postJson(String url, Object jsonObj,
                            AsyncHttpResponseHandler responseHandler, RequestMethod method) {
        // Serialized with getGson's settings, so public fields are skipped and Date values use the
        // yyyy-MM-dd HH:mm:ss pattern.
        String json = getGson().toJson(jsonObj);
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(json, "utf-8");
            stringEntity.setContentType(JSON_CONTENT_TYPE);
        } catch (UnsupportedEncodingException e) {
            // On this path stringEntity stays null and the request still goes out without a body.
            // Every Java runtime supports utf-8, so this path is not expected.
            e.printStackTrace();
        }

        AsyncHttpSupport.request(context, url, headers, stringEntity,
                JSON_CONTENT_TYPE, decorateRequestHandle(responseHandler),
                method);
    }

    private AsyncHttpResponseHandler decorateRequestHandle(
            AsyncHttpResponseHandler responseHandler) {
        // A new wrapper is made per call. Its hooks call back into this instance, so they read its
        // fields at the moment each event arrives.
        return new AspectResponseHandler(responseHandler) {

            @Override
            public void before() {
                AbstractNet.this.beforeRequest();
            }

            @Override
            public void after() {
                AbstractNet.this.afterRequest();
            }

            @Override
            public void process(long bytesWritten, long totalSize) {
                AbstractNet.this.onProcess(bytesWritten, totalSize);
            }

            @Override
            public void failure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable error) {
                AbstractNet.this.onFailure(statusCode, headers, responseBody, error);
            }
        };
    }

    public abstract void beforeRequest();

    public abstract void afterRequest();

    public abstract void onProcess(long bytesWritten, long totalSize);

    public abstract void onFailure(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error);

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }


    /**
     * Built on first use and then reused. Passing only PUBLIC replaces Gson's default exclusion of
     * static and transient fields, so those fields are written while public ones are skipped.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .excludeFieldsWithModifiers(Modifier.PUBLIC).create();
        }
        return gson;
    }
}
