package pers.ksy.common.android.model;

import com.google.gson.reflect.TypeToken;

/**
 * A server response: {"header":{"success":true,"message":"..."},"body":...}.
 */
public class Result<T> {

    /**
     * Token for a Result whose body is a String, such as the id of a saved entity.
     */
    public static final TypeToken<Result<String>> RESULT_STRING_TYPE_TOKEN = new TypeToken<Result<String>>() {};

    /**
     * Token for an untyped Result, when only the header is read.
     */
    public static final TypeToken<Result> RESULT_TYPE_TOKEN = new TypeToken<Result>() {};

    private Header header;

    private T body;

    public Header getHeader() {
        return header;
    }

    public T getBody() {
        return body;
    }

    /**
     * Whether the request succeeded, and the message to show.
     */
    public static class Header {

        private boolean success;

        private String message;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
