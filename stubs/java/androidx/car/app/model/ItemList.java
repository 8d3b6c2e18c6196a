// Stand-in for the Car App Library's ItemList (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rows of a list template. */
public final class ItemList {
    private final List<Row> items;

    private ItemList(List<Row> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public List<Row> getItems() {
        return items;
    }

    public static final class Builder {
        private final List<Row> items = new ArrayList<>();

        public Builder addItem(Row item) {
            items.add(item);
            return this;
        }

        public ItemList build() {
            return new ItemList(items);
        }
    }
}
