/*
 * Exercises the shared Android library inside the app's test setup. The polygon and area views are
 * rendered into 100×100 bitmaps and probed pixel by pixel. SystemUtil is given network states
 * through Robolectric's connectivity shadow. AsyncHttpSupport sends several HTTP methods whose
 * statuses are gathered in a map. A network call is checked to show a progress dialog while it
 * runs and a toast when it fails.
 */
package pers.ksy.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;

import com.eldatra.zgc.AppTest;
import com.eldatra.zgc.MyApplication;
import com.eldatra.zgc.model.Machine;
import com.eldatra.zgc.net.MachineNet;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import pers.ksy.common.android.http.RequestMethod;
import pers.ksy.common.android.http.loopj.AsyncHttpSupport;
import pers.ksy.common.android.http.loopj.BaseGsonHttpResponseHandler;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;
import pers.ksy.common.android.widget.DrawView;
import pers.ksy.common.android.widget.PolygonView;

/**
 * Native graphics mode makes Robolectric draw real pixels into bitmaps, which the pixel checks in
 * the first test depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest extends AppTest {

    /**
     * Every view built from these attributes gets a red-to-blue gradient. Only the coordinates
     * differ: points are separated by | and the two axes of a point by a comma.
     */
    private static AttributeSet attrs(String coordinates) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.gradient_colors, "#FF0000|#0000FF")
                .addAttribute(R.attr.coordinates, coordinates).build();
    }

    /**
     * Measures and lays out at exactly 100×100, so a percentage coordinate maps to a known pixel;
     * for example, 10% becomes pixel 10.
     */
    private static Bitmap render(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void polygonViewDrawsItsGradientPolygonAndDrawViewFillsItsArea() {
        // The triangle has its top corners at (10,10) and (90,10) and its apex at (50,90).
        Bitmap polygon = render(new PolygonView(app(), attrs("10%,10%|90%,10%|50%,90%")));
        // At y 15 the triangle spans x 12.5 to 87.5, so both samples are inside it. The left one
        // must be redder and the right one bluer, meaning the gradient runs left to right.
        int left = polygon.getPixel(20, 15), right = polygon.getPixel(80, 15);
        assertEquals(255, Color.alpha(left));
        assertTrue(Color.red(left) > Color.red(right) && Color.blue(left) < Color.blue(right));
        // At y 95 nothing has been drawn, and at y 50 the right edge is at x 70. So both points
        // stay fully transparent.
        assertEquals(0, Color.alpha(polygon.getPixel(5, 95)));
        assertEquals(0, Color.alpha(polygon.getPixel(95, 50)));
        // With empty coordinates the area view covers the whole view, so every corner is opaque.
        // Its gradient also runs from red on the left to blue on the right.
        Bitmap area = render(new DrawView(app(), attrs("")));
        for (int[] p : new int[][]{{0, 0}, {99, 0}, {0, 99}, {99, 99}}) {
            assertEquals(255, Color.alpha(area.getPixel(p[0], p[1])));
        }
        assertTrue(Color.red(area.getPixel(0, 50)) > Color.red(area.getPixel(99, 50)));
        // With only a background colour and no gradient, the centre pixel must be exactly opaque
        // green.
        Bitmap plain = render(new DrawView(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.background_color, "#00FF00").build()));
        assertEquals(Color.GREEN, plain.getPixel(50, 50));
        // Two points are too few for a polygon, so the constructor itself must throw with this
        // message.
        try {
            new PolygonView(app(), attrs("0,0|10,10"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("polygon at least three points!", e.getMessage());
        }
    }

    @Test
    public void systemUtilReportsThePlatformNetworkState() {
        ShadowConnectivityManager connectivity = shadowOf(
                (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // WiFi is set to CONNECTING, Bluetooth to CONNECTED, and mobile and ethernet to
        // DISCONNECTED.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_BLUETOOTH};
        for (int type : types) {
            boolean last = type == ConnectivityManager.TYPE_BLUETOOTH, first = type == ConnectivityManager.TYPE_WIFI;
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
                    last ? NetworkInfo.State.CONNECTED : first ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED));
        }
        assertEquals(NetworkInfo.State.CONNECTING, SystemUtil.getWifiNetworkStatus(app()));
        assertEquals(NetworkInfo.State.DISCONNECTED, SystemUtil.getMobileNetworkStatus(app()));
        // Only Bluetooth is connected here, so isConnectedNetwork must look beyond WiFi and
        // mobile.
        assertTrue(SystemUtil.isConnectedNetwork(app()));
        // With Bluetooth disconnected as well, the CONNECTING WiFi alone must not count as
        // connected.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(SystemUtil.isConnectedNetwork(app()));
        // Removing the info for ethernet and Bluetooth checks that a type without NetworkInfo
        // gives false rather than an error.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, null);
        assertFalse(SystemUtil.isConnectedNetwork(app()));
    }

    @Test
    public void everyMethodOfTheEnumGetsAnAnswer() throws Exception {
        Map<String, Integer> answers = new HashMap<>();
        // The server has no route for this path, as the 404 answers expected below show.
        String url = server.url() + "/nowhere";
        // The cast to RequestParams selects the parameter-based overload of request when no
        // parameters are sent.
        for (RequestMethod method : new RequestMethod[]{RequestMethod.PATCH, RequestMethod.OPTIONS, RequestMethod.TRACE}) {
            AsyncHttpSupport.request(app(), url, null, (RequestParams) null, answer(answers, "params " + method), method);
        }
        for (RequestMethod method : new RequestMethod[]{RequestMethod.PATCH, RequestMethod.DELETE}) {
            AsyncHttpSupport.request(app(), url, null, new StringEntity("{}"), "application/json",
                    answer(answers, "json " + method), method);
        }
        // Both callbacks record the status, so the five requests each leave one entry whether they
        // succeed or fail.
        await(() -> answers.size() == 5);
        assertEquals(Integer.valueOf(404), answers.get("params PATCH"));
        assertEquals(Integer.valueOf(404), answers.get("json PATCH"));
        // In the loopj handler a status of 0 means the request ended without any HTTP response.
        // This differs from the two PATCH forms, which reach the server and get its 404.
        assertEquals(Integer.valueOf(0), answers.get("params OPTIONS"));
        assertEquals(Integer.valueOf(0), answers.get("json DELETE"));
    }

    /**
     * The status is stored under the key in both success and failure, so a later answer for the
     * same key would overwrite the earlier one.
     */
    private static AsyncHttpResponseHandler answer(Map<String, Integer> answers, String key) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answers.put(key, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                answers.put(key, statusCode);
            }
        };
    }

    @Test
    public void asyncNetShowsItsProgressDuringARequestAndToastsAFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous handler pass its observation out. It stays null
        // until onSuccess runs, and the wait below relies on that.
        Boolean[] showingOnAnswer = new Boolean[1];
        new MachineNet(activity).page(0, 10, null, null, null,
                new BaseGsonHttpResponseHandler<Result<Page<Machine>>>(activity, Machine.RESULT_PAGE_TYPE_TOKEN) {
                    @Override
                    public void onSuccess(Result<Page<Machine>> result) {
                        // Captures whether the latest dialog, the progress shown during the
                        // request, is still up when the answer is delivered.
                        showingOnAnswer[0] = ShadowDialog.getLatestDialog().isShowing();
                    }
                });
        // Waits both for the answer and for the dialog to close afterwards.
        await(() -> showingOnAnswer[0] != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showingOnAnswer[0]);

        // Appending /nowhere to the static API_ROOT makes the same page request miss for the rest
        // of this test, so only the failure path can run.
        MyApplication.API_ROOT += "/nowhere";
        new MachineNet(activity).page(0, 10, null, null, null,
                new BaseGsonHttpResponseHandler<Result<Page<Machine>>>(activity, Machine.RESULT_PAGE_TYPE_TOKEN) {
                    @Override
                    public void onSuccess(Result<Page<Machine>> result) {
                        fail();
                    }
                });
        // A failed call must toast the fixed prefix followed by the 404 reason phrase Not Found,
        // and the progress dialog must be closed.
        await(() -> "网络错误：Not Found".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
    }
}
