/*
 * In a full-screen window SOFT_INPUT_ADJUST_RESIZE does not shrink the content when the soft
 * keyboard opens (Android issue 5497). This watches the web view's layouts and, while the
 * visible display frame is more than a quarter shorter than the root view (keyboard shown), sets
 * the view's height so that it ends at the keyboard's top; once the keyboard is gone it restores
 * the height the layout gave it.
 */
package com.talbeto.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class MyAndroidBug5497Workaround {
    private final View view;
    private final ViewGroup.LayoutParams params;
    private final int originalHeight;
    private int usableHeightPrevious;

    public static void assistActivity(View view) {
        new MyAndroidBug5497Workaround(view);
    }

    private MyAndroidBug5497Workaround(View view) {
        this.view = view;
        this.params = view.getLayoutParams();
        this.originalHeight = params.height;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResize);
    }

    private void possiblyResize() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow == usableHeightPrevious)
            return;
        int fullHeight = view.getRootView().getHeight();
        int[] top = new int[2];
        view.getLocationOnScreen(top);
        // Keyboard shown: the view ends where the visible frame ends, i.e. at the keyboard's top.
        params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow - top[1] : originalHeight;
        view.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
