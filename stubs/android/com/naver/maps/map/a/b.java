// Stand-in for the Naver map SDK (com.naver.maps:map-sdk): the gesture configuration that
// com.naver.maps.map.a.c reads, with values from ViewConfiguration.
package com.naver.maps.map.a;

import android.content.Context;
import android.view.ViewConfiguration;

public class b {
    private final int touchSlop;
    private final int doubleTapSlop;

    public b(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        doubleTapSlop = vc.getScaledDoubleTapSlop();
    }

    /** Touch slop (px): moving farther from the down point makes a scroll, not a tap. */
    public int d() {
        return touchSlop;
    }

    /** Double-tap touch slop (px): a first tap that moves farther cannot start a double tap. */
    public int e() {
        return touchSlop;
    }

    /** Double-tap slop (px): the farthest the second down may be from the first. */
    public int f() {
        return doubleTapSlop;
    }

    /** Squared distance from the last scroll point that drops a pending long press. */
    public int h() {
        return touchSlop * touchSlop;
    }

    /** Squared distance from the down point that ends long press for the gesture. */
    public int i() {
        return touchSlop * touchSlop;
    }

    /** Vertical travel (px) of a double tap's second finger that starts a double-tap drag. */
    public int j() {
        return touchSlop;
    }
}
