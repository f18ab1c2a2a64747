/*
 * Maps each RequestMethod to the matching call on one shared loopj AsyncHttpClient, created on
 * first use with a 10000 ms timeout. The params form sends GET, POST, PUT, PATCH, DELETE and HEAD;
 * the entity form sends POST, PUT and PATCH. For any other method nothing is sent, and the handler
 * receives a failure message instead.
 */
package pers.ksy.common.android.http.loopj;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import pers.ksy.common.android.http.RequestMethod;

public class AsyncHttpSupport {

	private final static int DEFAULT_TIME_OUT = 10000;
	/**
	 * Public and mutable, so other code can replace the client; getClient builds one only while
	 * this field is null.
	 */
	public static AsyncHttpClient client;

	public static void request(Context context, String url,
			Header[] headers, RequestParams params,
            ResponseHandlerInterface responseHandler, RequestMethod method) {
		// Switching on a null method throws NullPointerException before anything is sent.
		switch (method) {
		case GET:
			getClient().get(context, url, headers, params, responseHandler);
			break;
		case POST:
			getClient().post(context, url, headers, params, null,
					responseHandler);
			break;
		case PUT:
		case PATCH:
			// For PUT and PATCH, the params are sent as a body entity built by paramsToEntity. An
			// entity that failed to build has already been reported, so nothing is sent.
			HttpEntity entity = paramsToEntity(params, responseHandler);
			// When params is null the entity is null too, and the call still goes out without a
			// body.
			if (params != null && entity == null)
				break;
			if (method == RequestMethod.PUT)
				getClient().put(context, url, headers, entity, null, responseHandler);
			else
				getClient().patch(context, url, headers, entity, null, responseHandler);
			break;
		case DELETE:
			getClient().delete(context, url, headers, params, responseHandler);
			break;
		case HEAD:
			getClient().head(context, url, headers, params, responseHandler);
			break;
		default:
			unsupported(method, responseHandler);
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
		case PATCH:
			getClient().patch(context, url, headers, entity, contentType,
					responseHandler);
			break;
		default:
			unsupported(method, responseHandler);
			break;
		}

	}

	/**
	 * The client has no call for this method with these arguments, so the handler is told it
	 * failed instead of waiting for an answer that never comes.
	 */
	private static void unsupported(RequestMethod method, ResponseHandlerInterface responseHandler) {
		// Status 0 with no headers or body, since no response exists.
		responseHandler.sendFailureMessage(0, null, null,
				new UnsupportedOperationException(method + " is not supported here"));
	}

	private static HttpEntity paramsToEntity(RequestParams params,
			ResponseHandlerInterface responseHandler) {
		// Returns null both when params is null and when building fails. request tells these apart
		// by checking params, and sends a bodiless call only in the first case.
		HttpEntity entity = null;
		if (params != null)
			try {
				// The handler is passed in so the built entity can report progress to it.
				entity = params.getEntity(responseHandler);
			} catch (IOException e) {
				if (responseHandler != null)
					responseHandler.sendFailureMessage(0, null, null, e);
				else
					e.printStackTrace();
			}
		return entity;

	}

	/**
	 * The timeout is applied only to a client built here; a client assigned to the public field
	 * keeps its own settings.
	 */
	public static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(DEFAULT_TIME_OUT);
		}
		return client;
	}

}
