/*
 * Lets a scrolling parent and a draggable view beneath share one gesture by switching, per event
 * type, whether the parent may intercept it.
 */
package gestures;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Touch listener whose mode picks the behaviour. Mode 1 sits on a transparent view above a map
 * inside a scroll view: while a finger is down, the scroll view may not take the touch, so the map
 * below can be dragged. It never consumes the touch itself.
 */
public final class ScrollTouchListener implements View.OnTouchListener {
    public final ViewGroup parent;
    public final int mode;

    public ScrollTouchListener(ViewGroup parent, int mode) {
        this.parent = parent;
        this.mode = mode;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 1:
                switch (event.getActionMasked()) {
                    // Down and every move ask again, as the framework clears this request at the
                    // start of each new gesture.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        parent.requestDisallowInterceptTouchEvent(true);
                        break;
                    // Up and cancel hand the touch back to the parent; without cancel, a gesture
                    // taken away by the system would leave the parent unable to intercept.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        parent.requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            // Other modes do nothing.
            default:
                return false;
        }
    }
}
