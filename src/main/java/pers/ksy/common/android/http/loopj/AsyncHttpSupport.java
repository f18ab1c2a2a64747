package pers.ksy.common.android.http.loopj;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import pers.ksy.common.android.http.RequestMethod;

/**
 * Sends every request through one shared AsyncHttpClient.
 */
public class AsyncHttpSupport {

	private final static int DEFAULT_TIME_OUT = 10000;
	/**
	 * Public and mutable. getClient builds a client only while this is null, so a client assigned
	 * here keeps its own timeout.
	 */
	public static AsyncHttpClient client;

	public static void request(Context context, String url,
			Header[] headers, RequestParams params,
            ResponseHandlerInterface responseHandler, RequestMethod method) {
		switch (method) {
		case GET:
			getClient().get(context, url, headers, params, responseHandler);
			break;
		case POST:
			getClient().post(context, url, headers, params, null,
					responseHandler);
			break;
		case PUT:
			// For PUT, the params are sent as a body entity built by paramsToEntity.
			getClient().put(context, url, headers,
					paramsToEntity(params, responseHandler), null,
					responseHandler);
			break;
		case DELETE:
			getClient().delete(context, url, headers, params, responseHandler);
			break;
		case HEAD:
			getClient().head(context, url, headers, params, responseHandler);
			break;
		}
		
	}
	
	public static void request(Context context, String url,
			Header[] headers, HttpEntity entity,
			String contentType, ResponseHandlerInterface responseHandler,
			RequestMethod method) {
		switch (method) {
		case POST:
			getClient().post(context, url, headers, entity, contentType,
					responseHandler);
			break;
		case PUT:
			getClient().put(context, url, headers, entity, contentType,
					responseHandler);
			break;
		}

	}

	/**
	 * Returns null for null params. On IOException the failure goes to the handler with status 0,
	 * or is printed when there is no handler, and null is returned in both cases.
	 */
	private static HttpEntity paramsToEntity(RequestParams params,
			ResponseHandlerInterface responseHandler) {
		HttpEntity entity = null;
		if (params != null)
			try {
				entity = params.getEntity(responseHandler);
			} catch (IOException e) {
				if (responseHandler != null)
					responseHandler.sendFailureMessage(0, null, null, e);
				else
					e.printStackTrace();
			}
		return entity;

	}

	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			// 10000 ms, i.e. 10 seconds.
			client.setTimeout(DEFAULT_TIME_OUT);
		}
		return client;
	}

}
