package pers.ksy.common.android.model;

import java.util.List;

/**
 * One page of a list. Further pages exist exactly while amount is greater than index.
 */
public class Page<T> {

    /**
     * The items of this page.
     */
    private List<T> list;

    /**
     * The number of items up to the end of this page: the page's start plus list's size.
     */
    private int index;

    /**
     * The number of items in the whole list.
     */
    private int amount;

    public List<T> getList() {
        return list;
    }

    public int getIndex() {
        return index;
    }

    public int getAmount() {
        return amount;
    }
}
