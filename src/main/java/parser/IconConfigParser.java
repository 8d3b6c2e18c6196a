package parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.place.RegionStyle;

import errors.InvalidDataException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the icon config (iconconfig.xml): one {@code <icon>} element a style, in the order in
 * which the styles are tried. Its attributes are those of {@link RegionStyle#parse}:
 * {@code country} (pattern for the POI's country), {@code name} (pattern for the POI's name),
 * {@code narrowText}, {@code wideText}, and the optional {@code colorText}, {@code colorPrimary},
 * {@code colorSecondary} and {@code colorSecondaryFactor}.
 */
public final class IconConfigParser {

    /**
     * The stream is closed afterwards. A malformed file or an invalid entry fails the whole file.
     */
    public ArrayList<RegionStyle> parse(InputStream in) throws IOException {
        ArrayList<RegionStyle> styles = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("icon")) {
                    styles.add(RegionStyle.parse(
                            parser.getAttributeValue(null, "country"),
                            parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "narrowText"),
                            parser.getAttributeValue(null, "wideText"),
                            parser.getAttributeValue(null, "colorText"),
                            parser.getAttributeValue(null, "colorPrimary"),
                            parser.getAttributeValue(null, "colorSecondary"),
                            parser.getAttributeValue(null, "colorSecondaryFactor")));
                }
            }
        } catch (XmlPullParserException | InvalidDataException e) {
            throw new IOException("invalid icon config: " + e.getMessage(), e);
        } finally {
            in.close();
        }
        return styles;
    }
}
