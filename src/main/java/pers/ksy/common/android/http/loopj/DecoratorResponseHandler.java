/*
 * Passes every loopj callback it receives, with the same arguments, to the wrapped handler. A
 * subclass can override one callback to act first and then call super to keep forwarding.
 */
package pers.ksy.common.android.http.loopj;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Wraps a response handler and hands it every callback this handler receives.
 */
public class DecoratorResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Must not be null, because every callback dereferences it.
     */
    protected AsyncHttpResponseHandler responseHandler;

    public DecoratorResponseHandler(AsyncHttpResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onStart() {
        responseHandler.onStart();
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        responseHandler.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Forwards the raw body unparsed; a wrapped Gson handler parses it and may turn a bad body
        // into its own onFailure.
        responseHandler.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        responseHandler.onFailure(statusCode, headers, responseBody, error);
    }

    @Override
    public void onRetry(int retryNo) {
        responseHandler.onRetry(retryNo);
    }

    @Override
    public void onCancel() {
        responseHandler.onCancel();
    }

    @Override
    public void onFinish() {
        responseHandler.onFinish();
    }
}
