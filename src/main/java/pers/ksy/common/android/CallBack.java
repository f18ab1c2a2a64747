/*
 * Generic single-method callback that receives a result of type T.
 */
package pers.ksy.common.android;

public interface CallBack<T> {
    void onCallBack(T result);
}
