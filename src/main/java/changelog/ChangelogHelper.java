/*
 * Tracks the app version that ran last and renders the bundled changelog XML as styled text in a
 * scrolling view. Making an instance has a side effect: it reads the stored last version and
 * overwrites it with the current one at once, so a second instance sees the current version as the
 * last. createView parses the XML again each time it is called.
 */
package changelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import app.crash.CrashLogger;
import app.format.FormatUtils;
import app.util.AppUtils;

import de.alratia.fuellocator.R;

/**
 * The changelog: the version the app ran with last time, the current one, and the view that lists
 * the changes of every release (res/xml/changelog.xml).
 */
public final class ChangelogHelper {
    public final Context context;
    /** Empty on the first start. */
    public final String lastVersion;
    public final String currentVersion;

    /**
     * The current version is stored at once as the last version, so the changelog after an update
     * shows only once.
     */
    public ChangelogHelper(Context context) {
        this.context = context;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.last_version_key);
        this.lastVersion = settings.getString(key, "");
        this.currentVersion = AppUtils.getVersionName(context);
        // apply writes in the background, and the fields already hold the value read before the
        // write.
        settings.edit().putString(key, currentVersion).apply();
    }

    /**
     * Each release as a bold version line, followed by its changes as bullet lines.
     */
    public View createView() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.changelog)) {
            // The loop visits each parser event up to the document's end; only start tags add
            // text.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Tags other than release and change are skipped, and so is any text outside a
                // change element.
                if (parser.getName().equals("release")) {
                    // The previous release already ends with a newline, so one more leaves a blank
                    // line between releases.
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    int start = text.length();
                    // The version attribute fills the changelog_version format string; a missing
                    // attribute gives null there.
                    text.append(context.getString(R.string.changelog_version, parser.getAttributeValue(null, "version")));
                    // The bold span covers only the version text and is exclusive at both ends, so
                    // text appended later is not bold.
                    text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.append("\n");
                } else if (parser.getName().equals("change")) {
                    // nextText reads the element's text and moves to its end tag, so the loop's
                    // next() goes on after the element.
                    text.append("\u2022 ").append(parser.nextText()).append("\n");
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a parse error the text built so far is still shown.
            CrashLogger.getInstance().logException(e);
        }
        // 24 dp of padding on the left, top and right, none at the bottom.
        int padding = (int) FormatUtils.dpToPx(context, 24.0f);
        TextView textView = new TextView(context);
        textView.setPadding(padding, padding, padding, 0);
        textView.setText(text);
        // The ScrollView lets a long changelog scroll inside the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        return scrollView;
    }
}
