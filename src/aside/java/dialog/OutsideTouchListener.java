/*
 * Redirects touches that fall outside a dialog's content view to the dialog itself. The
 * constructor stores the dialog's window origin and touch slop. onTouch rebuilds the content
 * rectangle in event coordinates and lets touches inside it pass on. It feeds a rewritten copy of
 * every other touch to Dialog.onTouchEvent.
 */
package dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect dialogBounds) {
        this.dialog = dialog;
        this.left = dialogBounds.left;
        this.top = dialogBounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View touchView, MotionEvent event) {
        View dialogView = touchView.findViewById(android.R.id.content);
        // With an origin of 100, a content left of 16 and a width of 200, touches count as inside
        // for x from 116 to 316.
        int okLeft = this.left + dialogView.getLeft();
        int okRight = okLeft + dialogView.getWidth();
        int okTop = this.top + dialogView.getTop();
        int okBottom = okTop + dialogView.getHeight();
        RectF okRect = new RectF(okLeft, okTop, okRight, okBottom);

        if (okRect.contains(event.getX(), event.getY())) {
            return false;
        }

        MotionEvent finalEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finalEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // Before Android P the copy becomes ACTION_DOWN, one pixel past the slop above and to the
        // left of the origin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            finalEvent.setAction(MotionEvent.ACTION_DOWN);
            finalEvent.setLocation(-this.touchSlop - 1, -this.touchSlop - 1);
        }
        touchView.performClick();
        return this.dialog.onTouchEvent(finalEvent);
    }
}
