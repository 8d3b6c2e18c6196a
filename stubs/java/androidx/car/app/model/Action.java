// Stand-in for the Car App Library's Action (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** A button: title and/or icon and a click listener. BACK and APP_ICON are the host's own. */
public final class Action {
    /**
     * Built empty here, with nothing marking them as the host's standard actions as the library
     * does.
     */
    public static final Action BACK = new Action(new Builder());
    public static final Action APP_ICON = new Action(new Builder());

    private final CharSequence title;
    private final CarIcon icon;
    private final OnClickListener onClickListener;

    private Action(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        onClickListener = builder.onClickListener;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CarIcon getIcon() {
        return icon;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static final class Builder {
        private CharSequence title;
        private CarIcon icon;
        private OnClickListener onClickListener;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(CarIcon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Builds with neither title nor icon, where the library's build throws
         * IllegalStateException.
         */
        public Action build() {
            return new Action(this);
        }
    }
}
