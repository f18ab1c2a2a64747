/*
 * Three init hooks, which ViewInitializer calls as views, events, then data.
 */
package pers.ksy.common.android;

public interface ViewCriterion {

    void initViews();

    void initDatas();

    void initEvents();
}
