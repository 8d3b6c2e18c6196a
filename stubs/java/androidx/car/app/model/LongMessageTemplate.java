// Stand-in for the Car App Library's LongMessageTemplate (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A long text (shown only while parked) with action buttons. */
public final class LongMessageTemplate implements Template {
    private final CharSequence message;
    private final List<Action> actions;
    private final Action headerAction;

    private LongMessageTemplate(Builder builder) {
        message = builder.message;
        actions = Collections.unmodifiableList(new ArrayList<>(builder.actions));
        headerAction = builder.headerAction;
    }

    public CharSequence getMessage() {
        return message;
    }

    public List<Action> getActions() {
        return actions;
    }

    public Action getHeaderAction() {
        return headerAction;
    }

    public static final class Builder {
        private final CharSequence message;
        private final List<Action> actions = new ArrayList<>();
        private Action headerAction;

        public Builder(CharSequence message) {
            this.message = message;
        }

        public Builder addAction(Action action) {
            actions.add(action);
            return this;
        }

        public Builder setHeaderAction(Action headerAction) {
            this.headerAction = headerAction;
            return this;
        }

        /**
         * Builds with any message, where the library's build throws IllegalStateException on an
         * empty message.
         */
        public LongMessageTemplate build() {
            return new LongMessageTemplate(this);
        }
    }
}
