// Stand-in for the Car App Library's PaneTemplate (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** A titled pane of rows and actions. */
public final class PaneTemplate implements Template {
    private final Pane pane;
    private final CharSequence title;
    private final Action headerAction;

    private PaneTemplate(Builder builder) {
        pane = builder.pane;
        title = builder.title;
        headerAction = builder.headerAction;
    }

    public Pane getPane() {
        return pane;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Action getHeaderAction() {
        return headerAction;
    }

    public static final class Builder {
        private final Pane pane;
        private CharSequence title;
        private Action headerAction;

        public Builder(Pane pane) {
            this.pane = pane;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setHeaderAction(Action headerAction) {
            this.headerAction = headerAction;
            return this;
        }

        /**
         * Unlike the library's builder, this build checks nothing: the library's builder throws
         * IllegalStateException when neither a title nor a header action is set.
         */
        public PaneTemplate build() {
            return new PaneTemplate(this);
        }
    }
}
