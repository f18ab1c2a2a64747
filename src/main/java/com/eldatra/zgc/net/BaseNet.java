/*
 * Common base for the app's API clients. The constructor attaches the current user's token header
 * when a user is set. Subclasses build endpoint URLs from API_ROOT, their own module path and a
 * request path.
 */
package com.eldatra.zgc.net;

import android.content.Context;

import com.eldatra.zgc.MyApplication;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

import pers.ksy.common.android.http.loopj.DefaultAsyncNet;

/**
 * 基础网络请求类
 */
public abstract class BaseNet extends DefaultAsyncNet {

    public final static String KEY_TOKEN = "_utoken";

    public BaseNet(Context context) {
        super(context);
        // This is checked once, at construction: a client created while no user is set sends no
        // token header, even if a user logs in later.
        if (MyApplication.currentUser != null) {
            Header header = new Header() {
                @Override
                public String getName() {
                    return KEY_TOKEN;
                }

                @Override
                public String getValue() {
                    // The token is read on each call rather than copied, so it follows whatever
                    // currentUser holds at the moment the header is read.
                    return MyApplication.currentUser.getToken();
                }

                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return new HeaderElement[0];
                }
            };
            this.setHeaders(new Header[]{header});
        }
    }

    protected abstract String getModuleUrl();

    /**
     * For example, module "/machine" and url "/page" give API_ROOT + "/machine/page".
     */
    protected String getApiUrl(String url) {
        return getApiUrl(getModuleUrl(), url);
    }

    protected String getApiUrl(String moduleUrl, String url) {
        return MyApplication.API_ROOT + moduleUrl + url;
    }
}
