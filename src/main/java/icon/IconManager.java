/*
 * Supplies each point of interest with a list icon and with normal and selected pin bitmaps. The
 * constructor decodes the default images and loads region rules from iconconfig.xml, first from
 * internal storage and otherwise from assets, then starts an IconTask. When generic icons are off,
 * getIcon returns bundled or default images. Otherwise it takes the first rule whose patterns
 * match the POI and renders that rule's icons on first use. For an unmatched key it appends a
 * generated rule to the same list, so later lookups reuse it. loadConfig clears and refills that
 * list.
 */
package icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import androidx.core.content.ContextCompat;

import de.alratia.fuellocator.R;

import app.location.LocationDataModel;

import app.crash.CrashLogger;

import app.maps.MapHelper;

import regions.RegionId;

import parser.IconConfigParser;

import app.place.LabelStyle;
import app.place.MarkerIcons;
import app.place.Poi;
import app.place.RegionStyle;

import tasks.IconTask;

import app.format.FormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public final class IconManager {

    /**
     * getInstance only returns this field and throws while it is null; nothing in this class
     * assigns it.
     */
    public static IconManager instance;

    public final Context context;
    public final MarkerIcons defaultIcon;
    public final ArrayList<Pair<RegionStyle, MarkerIcons>> pairs = new ArrayList<>();
    public final float density;

    public static IconManager getInstance() {
        if (IconManager.instance == null) {
            throw new IllegalArgumentException(
                    "IconManager.initInstance() must be called before "
                            + "IconManager.getInstance()");
        }
        return IconManager.instance;
    }

    public IconManager(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.defaultIcon = new MarkerIcons(
                ContextCompat.getDrawable(context, R.drawable.icon_list_default),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pin_default),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_pin_default)
        );
        this.loadConfig();
        new IconTask(this, 0).execute();
    }

    public MarkerIcons getIcon(Poi poi) {

        // With generic icons off, only a package whose name contains aroundme looks up drawables
        // named icon_list_ and icon_pin_ followed by the source name. Every other package gets the
        // default icon.
        if (!MapHelper.useGenericIcons(this.context)) {
            if (this.context.getPackageName().contains("aroundme")) {
                try {
                    @DrawableRes
                    int listIcon = this.context.getResources().getIdentifier(
                            "icon_list_" + poi.source.name,
                            "drawable",
                            context.getPackageName()
                    );
                    @DrawableRes
                    int pinIcon = this.context.getResources().getIdentifier(
                            "icon_pin_" + poi.source.name,
                            "drawable",
                            context.getPackageName()
                    );
                    return new MarkerIcons(
                            ContextCompat.getDrawable(context, listIcon),
                            BitmapFactory.decodeResource(context.getResources(), pinIcon),
                            BitmapFactory.decodeResource(context.getResources(), pinIcon)
                    );
                } catch (Resources.NotFoundException e) {
                    // For a missing name getIdentifier returns 0, and the drawable lookup rejects
                    // that id with this exception.
                    CrashLogger.getInstance().logException(e);
                    // Icon missing, just return the default
                    return defaultIcon;
                }
            }
            return this.defaultIcon;
        }

        // Look for a configured icon for this POI
        for (Pair<RegionStyle, MarkerIcons> pair : pairs) {
            // Rules are tried in list order and the first match wins. find accepts a match
            // anywhere in the country or key unless the pattern is anchored.
            if (pair.first.region.regionPattern.matcher(poi.fix.address.country).find()
                    && pair.first.region.keyPattern.matcher(poi.key).find()) {
                // Rules from loadConfig start with null icons. The first match renders them once
                // and stores them in the shared MarkerIcons, so later calls return the cached set.
                if (pair.second.icon == null || pair.second.normalBitmap == null || pair.second.selectedBitmap == null) {
                    CircleIconDrawable icon = new CircleIconDrawable(this.context, pair.first.style);
                    Drawable pin = new PinDrawable(this.context, pair.first.style, 0);
                    Bitmap normalBitmap = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    pin.draw(new Canvas(normalBitmap));
                    pin = new PinDrawable(this.context, pair.first.style, 1);
                    Bitmap selectedBitmap = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    pin.draw(new Canvas(selectedBitmap));
                    pair.second.icon = icon;
                    pair.second.normalBitmap = normalBitmap;
                    pair.second.selectedBitmap = selectedBitmap;
                }
                return pair.second;
            }
        }

        // No config specified, generate some defaults
        String keyRegex = "^" + Pattern.quote(poi.key) + "$";
        RegionId region = new RegionId(".*", keyRegex);
        // The label is the key's first character in upper case for the default locale, or empty
        // for an empty key; for example, diesel gives D.
        String label = poi.key.isEmpty() ? "" : poi.key.substring(0, 1).toUpperCase(Locale.getDefault());
        String id = poi.key;
        // The key's hash picks one of 22 palette colors, so a key keeps the same color; for
        // example, a hash of -47 gives index 47 % 22 = 3.
        @ColorInt int bgColor = FormatUtils.colors[Math.abs(id.hashCode()) % 22];
        // A secondary color of 0 turns the top band off, so the 0.5 ratio has no visible effect.
        LabelStyle style = new LabelStyle(label, id, bgColor, Color.WHITE, 0, 0.5f);
        CircleIconDrawable icon = new CircleIconDrawable(this.context, style);
        Drawable pin = new PinDrawable(this.context, style, 0);
        Bitmap normalBitmap = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        pin.draw(new Canvas(normalBitmap));
        pin = new PinDrawable(this.context, style, 1);
        Bitmap selectedBitmap = Bitmap.createBitmap(pin.getIntrinsicWidth(), pin.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        pin.draw(new Canvas(selectedBitmap));
        MarkerIcons icons = new MarkerIcons(icon, normalBitmap, selectedBitmap);
        this.pairs.add(new Pair<>(new RegionStyle(region, style), icons));
        return icons;
    }

    public void loadConfig() {
        ArrayList<Pair<RegionStyle, MarkerIcons>> pairs = this.pairs;
        try {
            ArrayList<RegionStyle> regionStyles = new ArrayList<>();
            File configFile = new File(this.context.getFilesDir() + File.separator + "iconconfig.xml");
            if (configFile.exists()) {
                regionStyles = new IconConfigParser().parse(new FileInputStream(configFile));
            } else if (Arrays.asList(this.context.getAssets().list("")).contains("iconconfig.xml")) {
                regionStyles = new IconConfigParser().parse(this.context.getAssets().open("iconconfig.xml"));
            }
            // The list is cleared only after parsing succeeds, so an IOException leaves the
            // previous rules in place. If no config file exists anywhere, the list ends up empty.
            pairs.clear();
            for (RegionStyle regionStyle : regionStyles) {
                pairs.add(new Pair<>(regionStyle, new MarkerIcons(null, null, null)));
            }
            LocationDataModel m = LocationDataModel.getInstance();
            // Listeners are notified with 1 only when neither location task is set.
            if (m.userLocationTask == null && m.searchLocationTask == null) {
                m.notifyListeners(1);
            }
        } catch (IOException e) {
            CrashLogger.getInstance().logException(e);
        }
    }
}
