// Stand-in for the Car App Library's Pane (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rows and action buttons of a pane template. */
public final class Pane {
    private final List<Row> rows;
    private final List<Action> actions;

    private Pane(Builder builder) {
        rows = Collections.unmodifiableList(new ArrayList<>(builder.rows));
        actions = Collections.unmodifiableList(new ArrayList<>(builder.actions));
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<Action> getActions() {
        return actions;
    }

    public static final class Builder {
        private final List<Row> rows = new ArrayList<>();
        private final List<Action> actions = new ArrayList<>();

        public Builder addRow(Row row) {
            rows.add(row);
            return this;
        }

        public Builder addAction(Action action) {
            actions.add(action);
            return this;
        }

        /**
         * Builds with no rows, where the library's build throws IllegalStateException for an empty
         * pane that is not loading.
         */
        public Pane build() {
            return new Pane(this);
        }
    }
}
