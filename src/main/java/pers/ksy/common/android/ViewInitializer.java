/*
 * Runs a ViewCriterion's hooks in a fixed order: views, then events, then data. setViewCriterion
 * swaps the target for later initialize calls.
 */
package pers.ksy.common.android;

public class ViewInitializer {

    private ViewCriterion viewCriterion;

    public ViewInitializer(ViewCriterion viewCriterion) {
        this.viewCriterion = viewCriterion;
    }

    public void initialize() {
        viewCriterion.initViews();
        viewCriterion.initEvents();
        viewCriterion.initDatas();
    }

    public void setViewCriterion(ViewCriterion viewCriterion) {
        this.viewCriterion = viewCriterion;
    }
}
