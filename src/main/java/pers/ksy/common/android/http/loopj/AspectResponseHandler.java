/*
 * Adds four hooks to DecoratorResponseHandler around loopj's start, finish, progress and failure
 * callbacks.
 */
package pers.ksy.common.android.http.loopj;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class AspectResponseHandler extends DecoratorResponseHandler {

    public AspectResponseHandler(AsyncHttpResponseHandler responseHandler) {
        super(responseHandler);
    }

    @Override
    public void onStart() {
        // before runs ahead of the superclass start handling. after, process and failure each run
        // after the superclass has handled their event.
        before();
        super.onStart();
    }

    @Override
    public void onFinish() {
        // In loopj, onFinish follows onSuccess or onFailure, so after runs once the request's
        // outcome has already been handled.
        super.onFinish();
        after();
    }

    public abstract void before();

    public abstract void after();

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        process(bytesWritten, totalSize);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        failure(statusCode, headers, responseBody, error);
    }

    public abstract void process(long bytesWritten, long totalSize);


    public abstract void failure(int statusCode, Header[] headers,
                                 byte[] responseBody, Throwable error);

}
