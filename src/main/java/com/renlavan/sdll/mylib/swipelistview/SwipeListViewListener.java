/*
 * Declares the callbacks a swipe list view reports to its owner: items starting to open or close,
 * opening, closing and moving, front and back view clicks, dismissals, reaching the first or last
 * item, choice mode changes, and a per-position swipe mode query.
 */
package com.renlavan.sdll.mylib.swipelistview;

/**
 * SwipeListView listener
 */
public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    void onClickFrontView(int position);

    void onClickBackView(int position);

    void onDismiss(int[] reverseSortedPositions);

    void onFirstListItem();

    void onLastListItem();

    void onChoiceStarted();

    void onChoiceEnded();

    void onChoiceChanged(int position, boolean selected);

    int onChangeSwipeMode(int position);

}
