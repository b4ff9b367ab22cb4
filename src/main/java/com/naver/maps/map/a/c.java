/*
 * Recognises gestures from a stream of MotionEvents passed one by one to a(MotionEvent), reporting
 * to an OnGestureListener and, when set, to double-tap (b) and double-tap-drag (d) listeners. Each
 * event first updates a focus point averaged over the pointers and a shared VelocityTracker, then
 * its action decides which callbacks fire. Timed decisions go through a Handler: message 1 fires a
 * long press, message 2 confirms a single tap after 300 ms, and message 3 briefly blocks scrolling
 * after a pointer lifts. Flag fields carry state from ACTION_DOWN through moves to ACTION_UP or
 * ACTION_CANCEL, which reset most of it.
 */
package com.naver.maps.map.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Turns MotionEvents into tap, double-tap, long-press, scroll and fling callbacks. The handler also
 * changes the fields, so feed events on its looper.
 */
public class c {

    /**
     * Required: init throws NullPointerException when it is null.
     */
    private final OnGestureListener listener;
    /**
     * Set by the constructor when the listener also implements b, or later by a(b); while null,
     * ACTION_DOWN starts no tap timer and no double tap.
     */
    private b doubleTapListener;
    /**
     * Set when the listener implements d or by a(d); called only while isDoubleTapDragging.
     */
    private d doubleTapDragListener;

    /**
     * These are the fling speed bounds in px/s; with a minimum of 0 any nonzero speed flings.
     */
    private int minimumFlingVelocity = 0;
    /**
     * Caps each velocity component computed for the fling check and the pointer-up comparison.
     */
    private int maximumFlingVelocity = 1000;

    /**
     * The slops named Square are squared, e.g. a slop of 8 gives 64, so they compare with
     * dx*dx + dy*dy.
     */
    private int touchSlopSquare;
    private int doubleTapTouchSlopSquare;
    /**
     * Not squared: compared with the raw vertical distance from the down focus.
     */
    private int doubleTapDragSlop;
    private int doubleTapSlopSquare;
    /**
     * Taken from config as it is and compared with the squared distance from the down focus.
     */
    private int longPressSlopSquare;
    /**
     * Compared with the squared step since the last scroll, not the distance since the down.
     */
    private int scrollLongPressSlopSquare;

    /**
     * Focus where the gesture or the last pointer change started; slop distances are measured from
     * here.
     */
    private float downFocusX;
    private float downFocusY;
    /**
     * Focus at the last reported scroll or drag step; the dx and dy of a move are measured from
     * here.
     */
    private float lastFocusX;
    private float lastFocusY;

    // message 1: long press, 2: tap, 3: set shortly after a pointer goes up
    private final Handler handler;
    /**
     * Created on the first event of a gesture and recycled on ACTION_UP or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * A copy owned by this class and recycled when replaced; it is the first event given to
     * scroll, fling, long-press and delayed-tap callbacks.
     */
    private MotionEvent currentDownEvent;
    /**
     * Copy of the last ACTION_UP, kept to time the next double tap.
     */
    private MotionEvent previousUpEvent;

    /**
     * deferConfirmSingleTap means the tap timer expired while the pointer was down.
     */
    private boolean stillDown;
    /**
     * True from an accepted second down until ACTION_UP, cancel or a second finger.
     */
    private boolean isDoubleTapping;
    private boolean isDoubleTapDragging;
    /**
     * Stays true while movement from the down is within touchSlop; on ACTION_UP it selects a tap
     * instead of a fling.
     */
    private boolean alwaysInTapRegion;
    private boolean alwaysInDoubleTapRegion;
    /**
     * Cleared once movement passes longPressSlopSquare, so later moves stop checking for a long
     * press.
     */
    private boolean longPressPossible;
    private boolean deferConfirmSingleTap;
    /**
     * Set by dispatchLongPress; while true, scrolling still needs to pass touchSlop.
     */
    private boolean inLongPress;

    private final class GestureHandler extends Handler {

        /**
         * With no handler given, messages run on the main looper.
         */
        GestureHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Shares the given handler's looper, so timed callbacks run on that thread.
         */
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A long press that comes due during a double-tap drag is dropped.
                    if (!isDoubleTapDragging) {
                        dispatchLongPress();
                    }
                    break;
                case 2:
                    if (doubleTapListener != null) {
                        // With the finger already up the single tap is confirmed now with the
                        // saved down; otherwise ACTION_UP confirms it.
                        if (!stillDown) {
                            doubleTapListener.e(currentDownEvent);
                        } else {
                            deferConfirmSingleTap = true;
                        }
                    }
                    break;
            }
        }
    }

    public c(com.naver.maps.map.a.b config, OnGestureListener listener) {
        this(config, listener, null);
    }

    public c(com.naver.maps.map.a.b config, OnGestureListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        // A listener that also implements b or d is registered for those callbacks too.
        if (listener instanceof b) {
            a((b) listener);
        }
        if (listener instanceof d) {
            a((d) listener);
        }
        // Runs after the listener is assigned so its null check sees the final value.
        init(config);
    }

    private void init(com.naver.maps.map.a.b config) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        final int touchSlop = config.d();
        final int doubleTapTouchSlop = config.e();
        final int doubleTapSlop = config.f();
        doubleTapDragSlop = config.j();

        touchSlopSquare = touchSlop * touchSlop;
        doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        // These two are used as they are against squared distances.
        longPressSlopSquare = config.i();
        scrollLongPressSlopSquare = config.h();
    }

    public void a(b tapListener) {
        this.doubleTapListener = tapListener;
    }

    public void a(d doubleTapDragListener) {
        this.doubleTapDragListener = doubleTapDragListener;
    }

    /**
     * Feeds one event and returns true when a callback reported it handled; every event of the
     * stream must come in order, since DOWN, MOVE and UP share the state fields.
     */
    public boolean a(MotionEvent ev) {
        boolean handled = false;

        final int action = ev.getActionMasked();
        boolean pointerUp = (action == MotionEvent.ACTION_POINTER_UP);
        // On ACTION_POINTER_UP the lifting pointer is left out of the focus average.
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
        // e.g. pointers at x 100 and 300 while a third lifts give focusX 200.
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The focus moves to the middle of the fingers; starting from there keeps the
                // jump out of the next scroll.
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                // A second finger ends any tap, double-tap or long-press tracking.
                cancelTaps();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;

                // Reset so the remaining fingers start a new slop region from the new focus.
                alwaysInTapRegion = true;

                alwaysInDoubleTapRegion = true;
                // Message 3 blocks scrolling for 100 ms so the focus jump from the lifted finger
                // is not scrolled.
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 100L);

                // Velocity in px per second, capped at maximumFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                final int pointerUpIndex = ev.getActionIndex();
                final int upId = ev.getPointerId(pointerUpIndex);
                final float upX = velocityTracker.getXVelocity(upId);
                final float upY = velocityTracker.getYVelocity(upId);

                // remaining pointers moving against the lifted one clear the velocity
                for (int i = 0; i < count; i++) {
                    if (i == pointerUpIndex) {
                        continue;
                    }

                    final int id = ev.getPointerId(i);
                    final float x = velocityTracker.getXVelocity(id) * upX;
                    final float y = velocityTracker.getYVelocity(id) * upY;

                    // e.g. lifted (100, 0) and remaining (-50, 0) give dot -5000, so the tracker
                    // is cleared and false is returned.
                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        return handled;
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A pending tap message means the previous up came within 300 ms; if this down
                // also passes isConsideredDoubleTap it starts a double tap, otherwise a fresh tap
                // timer starts.
                if (doubleTapListener != null) {
                    final boolean hadTapMessage = handler.hasMessages(2);
                    if (hadTapMessage) {
                        handler.removeMessages(2);
                    }
                    if ((currentDownEvent != null) && (previousUpEvent != null) &&
                            hadTapMessage && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                        isDoubleTapping = true;
                        // a gets the first down and b this second down; later moves and the up
                        // also go to b.
                        handled |= doubleTapListener.a(currentDownEvent);
                        handled |= doubleTapListener.b(ev);
                    } else {
                        // If this 300 ms timer expires, the handler confirms the single tap.
                        handler.sendEmptyMessageDelayed(2, 300L);
                    }
                }
                lastFocusX = downFocusX = focusX;
                lastFocusY = downFocusY = focusY;
                // MotionEvent.obtain makes a pooled copy, so the old one is recycled before being
                // replaced.
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(ev);

                alwaysInTapRegion = true;
                alwaysInDoubleTapRegion = true;
                stillDown = true;
                inLongPress = false;

                longPressPossible = true;
                deferConfirmSingleTap = false;

                handler.removeMessages(1);
                // Long press fires 680 ms after the down time, e.g. a down at 1000 ms fires at
                // 1680 ms.
                final long longPressTime = currentDownEvent.getDownTime() + 180L + 500L;
                handler.sendEmptyMessageAtTime(1, longPressTime);
                // c sees every down; its result is ORed with the double-tap results.
                handled |= listener.c(ev);
                return handled;
            case MotionEvent.ACTION_MOVE:
                // dx and dy point from the new focus back to the last one, e.g. moving right by 10
                // gives dx -10.
                final float dx = lastFocusX - focusX;
                final float dy = lastFocusY - focusY;

                if (isDoubleTapDragging) {
                    // The drag step is the vertical change since the last focus, positive when
                    // moving down the screen.
                    handled |= doubleTapDragListener.a(ev, focusY - lastFocusY);

                    lastFocusX = focusX;
                    lastFocusY = focusY;
                }

                if (isDoubleTapping) {
                    // Vertical travel beyond doubleTapDragSlop from the down switches to drag mode.
                    if (doubleTapDragSlop < Math.abs(focusY - downFocusY)) {
                        isDoubleTapDragging = true;
                    }
                    // Moves during a double tap go to b and skip the scroll, slop and long-press
                    // checks.
                    handled |= doubleTapListener.b(ev);
                } else if (!handler.hasMessages(3)) {
                    // Deltas are truncated to ints, e.g. 3.9 and 4.2 become 3 and 4, giving
                    // distance 25.
                    int deltaX = (int) (focusX - downFocusX);
                    int deltaY = (int) (focusY - downFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);

                    // Inside the slop or after a long press, scrolling needs more than touchSlop
                    // from the down point; otherwise 1 px is enough. The first scroll cancels tap
                    // and long press.
                    if (inLongPress || alwaysInTapRegion) {
                        if (distance > touchSlopSquare) {
                            // The first scroll step carries all travel since the last focus, not
                            // just since the previous move.
                            handled = listener.b(currentDownEvent, ev, dx, dy);
                            lastFocusX = focusX;
                            lastFocusY = focusY;

                            if (alwaysInTapRegion) {
                                alwaysInTapRegion = false;
                                handler.removeMessages(2);
                                handler.removeMessages(1);
                            }
                        }
                    } else {
                        if ((Math.abs(dx) >= 1) || (Math.abs(dy) >= 1)) {
                            handled = listener.b(currentDownEvent, ev, dx, dy);
                            lastFocusX = focusX;
                            lastFocusY = focusY;
                        }
                    }

                    // Once past doubleTapTouchSlop the gesture can no longer be the first tap of a
                    // double tap.
                    if (alwaysInDoubleTapRegion && (distance > doubleTapTouchSlopSquare)) {
                        alwaysInDoubleTapRegion = false;
                    }

                    // Passing longPressSlopSquare ends long press for this gesture; passing
                    // scrollLongPressSlopSquare since the last scroll only drops the pending
                    // message.
                    if (!inLongPress && longPressPossible) {
                        if (distance > longPressSlopSquare) {
                            handler.removeMessages(1);
                            longPressPossible = false;
                        } else {
                            int distance2 = (int) ((dx * dx) + (dy * dy));
                            if (distance2 > scrollLongPressSlopSquare) {
                                handler.removeMessages(1);
                            } else if (currentDownEvent == null) {
                                throw new NullPointerException("mCurrentDownEvent is null");
                            }
                        }
                    }
                }
                return handled;
            case MotionEvent.ACTION_UP:
                // Copied so it can be kept as previousUpEvent for the next double-tap check.
                stillDown = false;
                final MotionEvent currentUpEvent = MotionEvent.obtain(ev);

                if (isDoubleTapDragging) {
                    // Ends the drag with the last vertical step.
                    handled |= doubleTapDragListener.b(ev, focusY - lastFocusY);
                }

                // A double tap's up goes to b; otherwise a long press just drops the pending tap,
                // a still tap goes to f, and a moved gesture may fling.
                if (isDoubleTapping && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
                    handled |= doubleTapListener.b(ev);
                } else if (inLongPress) {
                    handler.removeMessages(2);
                    inLongPress = false;
                } else if (alwaysInTapRegion) {
                    // doubleTapListener.e fires here only when the tap timer ran out while the
                    // finger was down.
                    handled = listener.f(ev);

                    if (deferConfirmSingleTap) {
                        if (doubleTapListener != null) {
                            doubleTapListener.e(ev);
                        }
                    }
                } else {
                    // Uses pointer 0's velocity; one component above minimumFlingVelocity is
                    // enough, e.g. vx 0 and vy 500 fling.
                    final int pointerId = ev.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minimumFlingVelocity) || (Math.abs(velocityX) > minimumFlingVelocity)) {
                        handled = listener.a(currentDownEvent, ev, velocityX, velocityY);
                    }
                }
                // Replaces the earlier up copy, recycling the old one.
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                previousUpEvent = currentUpEvent;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // alwaysInDoubleTapRegion and message 2 are kept so the next ACTION_DOWN can test
                // for a double tap.
                isDoubleTapping = false;
                isDoubleTapDragging = false;
                deferConfirmSingleTap = false;
                // Any long press not yet fired is dropped.
                handler.removeMessages(1);
                return handled;
            case MotionEvent.ACTION_CANCEL:
                // cancel leaves isDoubleTapDragging alone, so it is cleared here.
                isDoubleTapDragging = false;
                cancel();
                return handled;
        }
        return handled;
    }

    /**
     * Clears all timers and gesture flags and releases the tracker; currentDownEvent and
     * previousUpEvent are kept.
     */
    private void cancel() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        velocityTracker.recycle();
        velocityTracker = null;
        isDoubleTapping = false;
        stillDown = false;
        alwaysInTapRegion = false;
        alwaysInDoubleTapRegion = false;
        longPressPossible = false;
        deferConfirmSingleTap = false;
        inLongPress = false;
    }

    /**
     * On a second finger, ends tap and long-press tracking but keeps stillDown and the velocity
     * tracker.
     */
    private void cancelTaps() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        isDoubleTapping = false;
        isDoubleTapDragging = false;
        alwaysInTapRegion = false;
        alwaysInDoubleTapRegion = false;
        longPressPossible = false;
        deferConfirmSingleTap = false;
        inLongPress = false;
    }

    /**
     * True when the first tap stayed within the double-tap slop, 40 to 300 ms passed from first up
     * to second down, and the downs are under the double-tap slop apart, e.g. doubleTapSlopSquare
     * = 10000 means under 100 px.
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!alwaysInDoubleTapRegion) {
            return false;
        }

        // e.g. up at 1000 ms and down at 1200 ms give 200 ms, accepted; a 20 ms gap is too quick.
        long timeDelta = secondDown.getEventTime() - firstUp.getEventTime();
        if ((timeDelta > 300L) || (timeDelta < 40L)) {
            return false;
        }

        // Positions are truncated to ints before squaring.
        final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return ((deltaX * deltaX + deltaY * deltaY) < doubleTapSlopSquare);
    }

    /**
     * Sets stillDown and inLongPress after the reset so the following ACTION_UP only clears the
     * pending tap.
     */
    private void dispatchLongPress() {
        // cancel also removes message 2, so no single tap follows a long press.
        cancel();
        stillDown = true;
        inLongPress = true;
        // Reports the saved down event, not a new one.
        listener.d(currentDownEvent);
    }

    /**
     * Double-tap callbacks: a gets the first down, b the second down with its moves and up, e a
     * confirmed single tap.
     */
    public interface b {

        boolean e(MotionEvent event);

        boolean a(MotionEvent event);

        boolean b(MotionEvent event);
    }

    /**
     * Drag callbacks: a gets each vertical move step, b the final step on up.
     */
    public interface d {

        boolean a(MotionEvent event, float distance);

        boolean b(MotionEvent event, float distance);
    }

    /**
     * Main callbacks: c on down, b on scroll with distances, a on fling with velocities, d on long
     * press, f on a tap's up.
     */
    public interface OnGestureListener {

        boolean c(MotionEvent event);

        boolean b(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean a(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void d(MotionEvent event);

        boolean f(MotionEvent event);

    }

}
