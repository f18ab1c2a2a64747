package com.eldatra.zgc.listener;

import android.view.View;

/**
 * Callback for interactions with an item of a list.
 */
public interface OnListInteractionListener<T> {
    /**
     * Receives the view that was acted on together with the list item bound to it.
     */
    void onListFragmentInteraction(View v, T item);
}
