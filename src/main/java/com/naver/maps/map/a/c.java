package com.naver.maps.map.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Turns MotionEvents into tap, double-tap, long-press, scroll and fling callbacks. Handler i also
 * changes the fields, so feed events on its looper.
 */
public class c {

    private final c_2 j;
    private b k;
    private d l;

    /**
     * These are the fling speed bounds in px/s; with d = 0 any nonzero speed flings.
     */
    private int d = 0;
    private int e = 1000;

    /**
     * a, b and c_3 are squared, e.g. a slop of 8 gives 64, so they compare with dx*dx + dy*dy.
     */
    private int a;
    private int b;
    private int h;
    private int c_3;
    private int f;
    private int g;

    private float y;
    private float z;
    private float w;
    private float x;

    // message 1: long press, 2: tap, 3: set shortly after a pointer goes up
    private final Handler i;
    private VelocityTracker A;
    private MotionEvent s;
    private MotionEvent t;

    /**
     * m means a pointer is down, u a double tap, v a double-tap drag, p/q inside the
     * touch/double-tap slop, r long press still possible, n the tap timer expired while down, o a
     * long press fired.
     */
    private boolean m;
    private boolean u;
    private boolean v;
    private boolean p;
    private boolean q;
    private boolean r;
    private boolean n;
    private boolean o;

    private final class a extends Handler {

        a() {
            super(Looper.getMainLooper());
        }

        a(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!v) {
                        c();
                    }
                    break;
                case 2:
                    if (k != null) {
                        // If the finger is still down, the single tap is reported on ACTION_UP
                        // instead.
                        if (!m) {
                            k.e(s);
                        } else {
                            n = true;
                        }
                    }
                    break;
            }
        }
    }

    public c(com.naver.maps.map.a.b config, c_2 listener) {
        this(config, listener, null);
    }

    public c(com.naver.maps.map.a.b config, c_2 listener, Handler handler) {
        if (handler != null) {
            this.i = new a(handler);
        } else {
            this.i = new a();
        }
        j = listener;
        if (listener instanceof b) {
            a((b) listener);
        }
        if (listener instanceof d) {
            a((d) listener);
        }
        a(config);
    }

    private void a(com.naver.maps.map.a.b config) {
        if (j == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        final int touchSlop = config.d();
        final int doubleTapSlop = config.e();
        final int edgeSlop = config.f();
        h = config.j();

        a = touchSlop * touchSlop;
        b = doubleTapSlop * doubleTapSlop;
        c_3 = edgeSlop * edgeSlop;
        f = config.i();
        g = config.h();
    }

    public void a(b tapListener) {
        this.k = tapListener;
    }

    public void a(d twoFingerListener) {
        this.l = twoFingerListener;
    }

    public boolean a(MotionEvent ev) {
        boolean handled = false;

        final int action = ev.getActionMasked();
        boolean pointerUp = (action == MotionEvent.ACTION_POINTER_UP);
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // focus point: average of all pointers, leaving out the one going up
        final int count = ev.getPointerCount();
        float sumX = 0;
        float sumY = 0;
        int div = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            div++;
        }
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        if (A == null) {
            A = VelocityTracker.obtain();
        }
        A.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The focus moves to the middle of the fingers; starting from there keeps the
                // jump out of the next scroll.
                w = y = focusX;
                x = z = focusY;
                b();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                w = y = focusX;
                x = z = focusY;

                // Opens a 100 ms window in which ACTION_MOVE skips scrolling, so the focus jump
                // from the lift is not reported as a scroll.
                p = true;

                q = true;
                i.removeMessages(3);
                i.sendEmptyMessageDelayed(3, 100L);

                A.computeCurrentVelocity(1000, e);
                final int pointerUpIndex = ev.getActionIndex();
                final int upId = ev.getPointerId(pointerUpIndex);
                final float upX = A.getXVelocity(upId);
                final float upY = A.getYVelocity(upId);

                // remaining pointers moving against the lifted one clear the velocity
                for (int i = 0; i < count; i++) {
                    if (i == pointerUpIndex) {
                        continue;
                    }

                    final int id = ev.getPointerId(i);
                    final float x = A.getXVelocity(id) * upX;
                    final float y = A.getYVelocity(id) * upY;

                    final float dot = x + y;
                    if (dot < 0) {
                        A.clear();
                        return handled;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (k != null) {
                    // A pending message 2 means the previous down was under 300 ms ago.
                    final boolean hadTapMessage = i.hasMessages(2);
                    if (hadTapMessage) {
                        i.removeMessages(2);
                    }
                    if ((s != null) && (t != null) &&
                            hadTapMessage && a(s, t, ev)) {
                        u = true;
                        handled |= k.a(s);
                        handled |= k.b(ev);
                    } else {
                        i.sendEmptyMessageDelayed(2, 300L);
                    }
                }
                w = y = focusX;
                x = z = focusY;
                if (s != null) {
                    s.recycle();
                }
                // Copied because ev belongs to the caller; the old copy is recycled first.
                s = MotionEvent.obtain(ev);

                p = true;
                q = true;
                m = true;
                o = false;

                r = true;
                n = false;

                i.removeMessages(1);
                // Due 680 ms after the down time, e.g. a down at 1000 fires at 1680.
                final long longPressTime = s.getDownTime() + 180L + 500L;
                i.sendEmptyMessageAtTime(1, longPressTime);
                handled |= j.c(ev);
                return handled;
            case MotionEvent.ACTION_MOVE:
                final float dx = w - focusX;
                final float dy = x - focusY;

                if (v) {
                    handled |= l.a(ev, focusY - x);

                    w = focusX;
                    x = focusY;
                }

                if (u) {
                    // Vertical travel beyond h from the down switches to drag mode.
                    if (h < Math.abs(focusY - z)) {
                        v = true;
                    }
                    handled |= k.b(ev);
                } else if (!i.hasMessages(3)) {
                    int deltaX = (int) (focusX - y);
                    int deltaY = (int) (focusY - z);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);

                    // Inside the slop or after a long press, scrolling needs more than sqrt(a)
                    // from the down point; otherwise 1 px is enough. The first scroll cancels tap
                    // and long press.
                    if (o || p) {
                        if (distance > a) {
                            handled = j.b(s, ev, dx, dy);
                            w = focusX;
                            x = focusY;

                            if (p) {
                                p = false;
                                i.removeMessages(2);
                                i.removeMessages(1);
                            }
                        }
                    } else {
                        if ((Math.abs(dx) >= 1) || (Math.abs(dy) >= 1)) {
                            handled = j.b(s, ev, dx, dy);
                            w = focusX;
                            x = focusY;
                        }
                    }

                    // Once past the double-tap slop, this tap cannot start a double tap.
                    if (q && (distance > b)) {
                        q = false;
                    }

                    // Passing f ends long press for this gesture; passing g since the last scroll
                    // only drops the pending message.
                    if (!o && r) {
                        if (distance > f) {
                            i.removeMessages(1);
                            r = false;
                        } else {
                            int distance2 = (int) ((dx * dx) + (dy * dy));
                            if (distance2 > g) {
                                i.removeMessages(1);
                            } else if (s == null) {
                                throw new NullPointerException("mCurrentDownEvent is null");
                            }
                        }
                    }
                }
                return handled;
            case MotionEvent.ACTION_UP:
                m = false;
                final MotionEvent currentUpEvent = MotionEvent.obtain(ev);

                if (v) {
                    handled |= l.b(ev, focusY - x);
                }

                if (u && a(s, t, ev)) {
                    handled |= k.b(ev);
                } else if (o) {
                    i.removeMessages(2);
                    o = false;
                } else if (p) {
                    // k.e fires here only when the tap timer ran out while the finger was down.
                    handled = j.f(ev);

                    if (n) {
                        if (k != null) {
                            k.e(ev);
                        }
                    }
                } else {
                    final VelocityTracker velocityTracker = A;
                    final int pointerId = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, e);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > d) || (Math.abs(velocityX) > d)) {
                        handled = j.a(s, ev, velocityX, velocityY);
                    }
                }
                if (t != null) {
                    t.recycle();
                }
                t = currentUpEvent;
                if (A != null) {
                    A.recycle();
                    A = null;
                }
                u = false;
                v = false;
                n = false;
                i.removeMessages(1);
                return handled;
            case MotionEvent.ACTION_CANCEL:
                v = false;
                a();
                return handled;
        }
        return handled;
    }

    private void a() {
        i.removeMessages(1);
        i.removeMessages(2);
        i.removeMessages(3);
        A.recycle();
        A = null;
        u = false;
        m = false;
        p = false;
        q = false;
        r = false;
        n = false;
        o = false;
    }

    /**
     * On a second finger, ends tap and long-press tracking but keeps m and the velocity tracker.
     */
    private void b() {
        i.removeMessages(1);
        i.removeMessages(2);
        i.removeMessages(3);
        u = false;
        v = false;
        p = false;
        q = false;
        r = false;
        n = false;
        o = false;
    }

    /**
     * True when the first tap stayed within the double-tap slop, 40 to 300 ms passed from first up
     * to second down, and the downs are under sqrt(c_3) apart, e.g. c_3 = 10000 means under 100
     * px.
     */
    private boolean a(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!q) {
            return false;
        }

        long timeDelta = secondDown.getEventTime() - firstUp.getEventTime();
        if ((timeDelta > 300L) || (timeDelta < 40L)) {
            return false;
        }

        final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return ((deltaX * deltaX + deltaY * deltaY) < c_3);
    }

    /**
     * Sets m and o after the reset so the following ACTION_UP only clears the pending tap.
     */
    private void c() {
        a();
        m = true;
        o = true;
        j.d(s);
    }

    /**
     * e is a confirmed single tap, a the first down of a double tap, b its second down, moves and
     * up.
     */
    public interface b {

        boolean e(MotionEvent event);

        boolean a(MotionEvent event);

        boolean b(MotionEvent event);
    }

    /**
     * a fires on each move, b on up; distance is focus Y minus the last Y.
     */
    public interface d {

        boolean a(MotionEvent event, float distance);

        boolean b(MotionEvent event, float distance);
    }

    /**
     * c fires on down, b on scroll, a on fling, d on long press, f on up after a tap.
     */
    public interface c_2 {

        boolean c(MotionEvent event);

        boolean b(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean a(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void d(MotionEvent event);

        boolean f(MotionEvent event);

    }

}
