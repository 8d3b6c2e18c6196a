// Stand-in for the Car App Library's ScreenManager (androidx.car.app, not served by any registry).
package androidx.car.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's screen stack. The top screen follows the session's lifecycle state; the screens
 * below it are stopped (CREATED); removed screens are destroyed.
 */
public class ScreenManager {
    private final List<Screen> stack = new ArrayList<>();
    private final LifecycleRegistry session;

    ScreenManager(LifecycleRegistry session) {
        this.session = session;
    }

    /** Puts the screen on top (moving it there if it is already in the stack). */
    public void push(Screen screen) {
        stack.remove(screen);
        stack.add(screen);
        update(session.getCurrentState());
    }

    /** Removes the top screen, unless it is the only one. */
    public void pop() {
        if (stack.size() > 1) {
            remove(getTop());
        }
    }

    public Screen getTop() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("The screen stack is empty");
        }
        return stack.get(stack.size() - 1);
    }

    /** Removes and destroys the screen; nothing happens if it is not in the stack. */
    void remove(Screen screen) {
        if (stack.remove(screen)) {
            screen.moveTo(Lifecycle.State.DESTROYED);
            update(session.getCurrentState());
        }
    }

    /** Moves the session's lifecycle; screens go down before the session, and up after it. */
    void moveSession(Lifecycle.State state) {
        boolean down = state.compareTo(session.getCurrentState()) < 0;
        if (down) {
            update(state);
        }
        session.setCurrentState(state);
        if (!down) {
            update(state);
        }
    }

    private void update(Lifecycle.State sessionState) {
        List<Screen> screens = new ArrayList<>(stack);
        if (sessionState == Lifecycle.State.DESTROYED) {
            stack.clear();
        }
        if (screens.isEmpty()) {
            return;
        }
        Screen top = screens.get(screens.size() - 1);
        Lifecycle.State below = sessionState.isAtLeast(Lifecycle.State.CREATED) ? Lifecycle.State.CREATED : sessionState;
        for (Screen screen : screens) {
            if (screen != top) {
                screen.moveTo(below);
            }
        }
        top.moveTo(sessionState);
    }
}
