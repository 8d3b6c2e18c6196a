// Stand-in for the Car App Library's Row (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list or pane row: title, text lines, optional click listener and metadata. */
public final class Row {
    private final CharSequence title;
    private final List<CharSequence> texts;
    private final OnClickListener onClickListener;
    private final Metadata metadata;

    private Row(Builder builder) {
        title = builder.title;
        texts = Collections.unmodifiableList(new ArrayList<>(builder.texts));
        onClickListener = builder.onClickListener;
        metadata = builder.metadata;
    }

    public CharSequence getTitle() {
        return title;
    }

    public List<CharSequence> getTexts() {
        return texts;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static final class Builder {
        private CharSequence title;
        private final List<CharSequence> texts = new ArrayList<>();
        private OnClickListener onClickListener;
        private Metadata metadata;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder addText(CharSequence text) {
            texts.add(text);
            return this;
        }

        public Builder setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Builds without a title, where the library's build throws IllegalStateException when the
         * row has no title.
         */
        public Row build() {
            return new Row(this);
        }
    }
}
