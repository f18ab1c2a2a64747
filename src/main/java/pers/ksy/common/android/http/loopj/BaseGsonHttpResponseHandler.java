package pers.ksy.common.android.http.loopj;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Parses the response body as JSON into T and hands it to onSuccess(T). Dates are read as
 * "yyyy-MM-dd HH:mm:ss", the format AbstractNet writes.
 */
public abstract class BaseGsonHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    protected Context context;
    private TypeToken<T> typeToken;

    public BaseGsonHttpResponseHandler(Context context, TypeToken<T> typeToken) {
        this.context = context;
        this.typeToken = typeToken;
    }

    public abstract void onSuccess(T result);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        T result;
        try {
            String json = responseBody == null ? null : new String(responseBody, getCharset());
            result = GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException | UnsupportedEncodingException e) {
            // A body that is not the expected JSON counts as a failed request.
            onFailure(statusCode, headers, responseBody, e);
            return;
        }
        onSuccess(result);
    }

    /**
     * Does nothing here; the net that sent the request reports failures.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
