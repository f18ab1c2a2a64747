/*
 * AbstractNet that can show a ProgressDialog during requests and toasts the error message on
 * failure. The showProgress overloads store the flag and message in fields, and the plain request
 * overload clears them, so the hooks act on whatever the latest call set. One dialog is reused:
 * start shows it, progress events set a percentage, and finish cancels it.
 */
package pers.ksy.common.android.http.loopj;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import pers.ksy.common.android.http.RequestMethod;

public class DefaultAsyncNet extends AbstractNet {

    /**
     * These are fields rather than arguments because the hooks run later, from the wrapped
     * handler. Each call that sets them overwrites what the previous call left.
     */
    protected boolean showProgress;
    protected String progressMsg;
    private Dialog dialog;

    public DefaultAsyncNet(Context context) {
        super(context);
    }

    protected void request(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler, RequestMethod method,
                           boolean showProgress, String progressMsg) {
        this.showProgress = showProgress;
        this.progressMsg = progressMsg;
        super.request(url, params, responseHandler, method);
    }

    protected void request(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler, RequestMethod method,
                           boolean showProgress) {
        request(url, params, responseHandler, method, showProgress,
                "Loading...");
    }

    protected void postJson(String url, Object jsonObj,
                            AsyncHttpResponseHandler responseHandler, RequestMethod method,
                            boolean showProgress, String progressMsg) {
        this.showProgress = showProgress;
        this.progressMsg = progressMsg;
        super.postJson(url, jsonObj, responseHandler, method);

    }

    @Override
    protected void request(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler, RequestMethod method) {
        // Cleared so a plain request does not reuse progress settings left by an earlier call on
        // this instance.
        showProgress = false;
        progressMsg = null;
        super.request(url, params, responseHandler, method);
    }

    protected void postJson(String url, Object jsonObj,
                            AsyncHttpResponseHandler responseHandler, RequestMethod method,
                            boolean showProgress) {
        postJson(url, jsonObj, responseHandler, method, showProgress,
                "正在提交...");
    }

    @Override
    public void beforeRequest() {
        if (showProgress) {
            Dialog d = getDialog();
            // Checked so that a request starting while the shared dialog is already up does not
            // show it a second time.
            if (!d.isShowing())
                d.show();
        }
    }

    @Override
    public void afterRequest() {
        // Reads the field through isShowing, so a request that never made a dialog does not create
        // one just to cancel it.
        if (isShowing())
            getDialog().cancel();
    }

    protected boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onProcess(long bytesWritten, long totalSize) {
        if (isShowing()) {
            Dialog d = getDialog();
            // Only a ProgressDialog has a progress value, so a dialog of another type returned by
            // an overridden createDialog is left unchanged.
            if (d instanceof ProgressDialog) {
                ProgressDialog pd = (ProgressDialog) d;

                // Example: 512 of 2048 bytes gives 512*100/2048 = 25. The multiply happens in long
                // before the int cast.
                pd.setProgress((int) (bytesWritten * 100 / totalSize));
            }
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {

        Toast.makeText(context, "网络错误：" + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Created lazily from the current progressMsg and then reused for every later request.
     */
    protected Dialog getDialog() {
        if (dialog == null)
            dialog = createDialog(progressMsg);
        return dialog;
    }

    protected Dialog createDialog(String progressMsg) {
        // Uses the constructor's context, which must be able to host a window, such as an
        // Activity.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(progressMsg);
        return pd;
    }
}
