// Stand-in for the Car App Library's PlaceListMapTemplate (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** A list of places next to a map; either loading or holding an item list. */
public final class PlaceListMapTemplate implements Template {
    private final CharSequence title;
    private final Action headerAction;
    private final ActionStrip actionStrip;
    private final boolean currentLocationEnabled;
    private final Place anchor;
    private final ItemList itemList;
    private final boolean loading;

    private PlaceListMapTemplate(Builder builder) {
        title = builder.title;
        headerAction = builder.headerAction;
        actionStrip = builder.actionStrip;
        currentLocationEnabled = builder.currentLocationEnabled;
        anchor = builder.anchor;
        itemList = builder.itemList;
        loading = builder.loading;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Action getHeaderAction() {
        return headerAction;
    }

    public ActionStrip getActionStrip() {
        return actionStrip;
    }

    public boolean isCurrentLocationEnabled() {
        return currentLocationEnabled;
    }

    /** The place the map centres on, or null. */
    public Place getAnchor() {
        return anchor;
    }

    /** The places, or null while loading. */
    public ItemList getItemList() {
        return itemList;
    }

    public boolean isLoading() {
        return loading;
    }

    public static final class Builder {
        private CharSequence title;
        private Action headerAction;
        private ActionStrip actionStrip;
        private boolean currentLocationEnabled;
        private Place anchor;
        private ItemList itemList;
        private boolean loading;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Any action is kept here, whereas the library's builder accepts only the app icon or back
         * action as a header action and throws IllegalArgumentException for any other.
         */
        public Builder setHeaderAction(Action headerAction) {
            this.headerAction = headerAction;
            return this;
        }

        public Builder setActionStrip(ActionStrip actionStrip) {
            this.actionStrip = actionStrip;
            return this;
        }

        public Builder setCurrentLocationEnabled(boolean currentLocationEnabled) {
            this.currentLocationEnabled = currentLocationEnabled;
            return this;
        }

        public Builder setAnchor(Place anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setItemList(ItemList itemList) {
            this.itemList = itemList;
            return this;
        }

        public Builder setLoading(boolean loading) {
            this.loading = loading;
            return this;
        }

        /** IllegalStateException unless exactly one of loading and an item list is set. */
        public PlaceListMapTemplate build() {
            if (loading == (itemList != null)) {
                throw new IllegalStateException("Set either loading or an item list");
            }
            // Beyond the loading-or-list check, which the library makes too, this stub does not
            // require a title or header action; the library's builder throws IllegalStateException
            // when both are missing.
            return new PlaceListMapTemplate(this);
        }
    }
}
