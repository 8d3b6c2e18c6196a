// Stand-in for the Car App Library's ActionStrip (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A row of actions shown over a map or list. */
public final class ActionStrip {
    private final List<Action> actions;

    private ActionStrip(List<Action> actions) {
        this.actions = Collections.unmodifiableList(new ArrayList<>(actions));
    }

    public List<Action> getActions() {
        return actions;
    }

    public static final class Builder {
        private final List<Action> actions = new ArrayList<>();

        public Builder addAction(Action action) {
            actions.add(action);
            return this;
        }

        /**
         * Builds an empty strip, where the library's build throws IllegalStateException.
         */
        public ActionStrip build() {
            return new ActionStrip(actions);
        }
    }
}
