/*
 * HTTP verbs. AsyncHttpSupport fails OPTIONS and TRACE in both request forms.
 */
package pers.ksy.common.android.http;

public enum RequestMethod {

	GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE
}
