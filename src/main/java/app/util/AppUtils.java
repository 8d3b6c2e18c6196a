/*
 * Static helpers for an Android app that build request URLs for nearby-place, Overpass, Wikipedia
 * and fuel-price queries from a Location and string resources. They also compose a problem-report
 * email body with encoded mailto reply links, and launch intents for navigation, websites, search,
 * sharing and detail screens. Every launch goes through startActivitySafely except the watch
 * branch of openWebsite, which hands the intent to RemoteActivityHelper. Version and app-name
 * helpers read the PackageManager and ConfigManager's purchase state. Text is read from raw
 * resources for the mail bodies.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.WearDetailsActivity;

import app.place.Poi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import androidx.wear.remote.interactions.RemoteActivityHelper;

import app.crash.CrashLogger;
import app.config.ConfigManager;

/**
 * Abstract and made only of static methods, so it is used without an instance.
 */
public abstract class AppUtils {

   /**
    * Both the subject (app name, ": ", subject text) and the body (raw answer text, then the raw
    * footer) pass through Uri.encode, so spaces and newlines survive in the query; buildReportBody
    * embeds two of these links.
    */
   public static String buildReportMailto(int resAnswerId, Context context, String mail) {
      return "mailto:"
         + mail
         + "?subject="
         + Uri.encode(context.getString(R.string.app_name) + ": " + context.getString(R.string.report_email_subject))
         + "&body="
         + Uri.encode(readRawResource(context, resAnswerId) + "\n" + readRawResource(context, R.raw.report_footer_links));
   }

   public static String getAppName(Context context) {
      String pkgName = context.getPackageName();
      // The name is the part after the two-part prefix. For example, "ab.cdef.fuellocator.x"
      // yields "fuellocator". A name with no further dot yields everything after the prefix.
      int start = pkgName.indexOf(".", pkgName.indexOf(".") + 1) + 1;
      // With fewer than two dots, start falls to 0: "ab.cd" yields "ab", and a name with no dot is
      // returned whole.
      int end = pkgName.indexOf(".", start);
      return pkgName.substring(start, end == -1 ? pkgName.length() : end);
   }

   /**
    * Returns versionName, a space and the basic or pro label; if package info can't be found, the
    * exception is logged and the localized unknown text is returned instead.
    */
   public static String getVersionLabel(Context context) {
      String version;
      try {
         StringBuilder builder = new StringBuilder();
         String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
         builder.append(versionName).append(" ");
         String label;
         // Purchase state 1 gets the basic label; every other value gets pro.
         if (ConfigManager.getInstance().getPurchaseState() == 1) {
            label = context.getString(R.string.basic);
         } else {
            label = context.getString(R.string.pro);
         }

         version = builder.append(label).toString();
      } catch (PackageManager.NameNotFoundException e) {
         CrashLogger.getInstance().logException(e);
         version = context.getString(R.string.unknown);
      }

      return version;
   }

   /**
    * Labels are right-aligned to an 11-character column, so a multi-line POI has each following
    * line indented by 11 spaces to sit under its first line; an empty poi drops the whole POI
    * block.
    */
   public static String buildReportBody(Context context, String poi, LatLng latLng, String reason, String mail, String comment) {
      String header = (!poi.isEmpty() ? "      POI: " + poi.replaceAll("\n", "\n           ") + "\n\n" : "")
         + "      App: "
         + getAppName(context)
         + "\n  Version: "
         + getVersionName(context)
         + (ConfigManager.getInstance().getPurchaseState() == 1 ? " Basic" : " Pro")
         + " (";
      int versionCode;
      try {
         versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         CrashLogger.getInstance().logException(e);
         // Marks the code as unavailable in the report, while getVersionName supplies "?" for the
         // name.
         versionCode = -1;
      }
      // The Maps and OSM links both open at zoom 21 on the coordinates; the comment appears raw
      // and again URL-encoded after the translate base URL; the two canned-answer mailto links are
      // addressed to the reporter's mail.
      return header
         + versionCode
         + ")\n Language: "
         + Locale.getDefault()
         + "\n\n   Reason: "
         + reason
         + "\n    Email: "
         + mail
         + "\n\nMaps Link: https://www.google.de/maps/@"
         + latLng.latitude
         + ","
         + latLng.longitude
         + ",21z\n\n OSM Link: https://www.openstreetmap.org/edit#map=21/"
         + latLng.latitude
         + "/"
         + latLng.longitude
         + "\n\n\nComment: \n"
         + comment
         + "\n\nComment Translate Link: \n"
         + context.getString(R.string.google_translate_base_url)
         + Uri.encode(comment)
         + "\n\nDefault Answer Link:\n"
         + buildReportMailto(R.raw.report_default_email_answer_text, context, mail)
         + "\n\nAlreadyExistent Answer Link:\n"
         + buildReportMailto(R.raw.report_alreadyexistent_email_answer_text, context, mail)
         + "\n";
   }

   /**
    * Builds a google.navigation URI with the POI's latitude and longitude and sends it as a VIEW
    * intent.
    */
   public static void openNavigation(Context context, Poi poi) {
      Uri naviIntentUri = Uri.parse(
         "google.navigation:q=" + poi.fix.location.getLatitude() + "," + poi.fix.location.getLongitude()
      );
      startActivitySafely(context, new Intent("android.intent.action.VIEW", naviIntentUri));
   }

   public static void openWebsite(Context context, Poi poi) {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(poi.website));
      // On watches, the link is marked BROWSABLE and handed to RemoteActivityHelper, which opens it
      // on the paired phone from a new single-thread executor, instead of being started directly.
      if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
         intent.addCategory("android.intent.category.BROWSABLE");
         new RemoteActivityHelper(context, Executors.newSingleThreadExecutor()).startRemoteActivity(intent);
      } else {
         startActivitySafely(context, intent);
      }
   }

   public static void openWebSearch(Context context, Poi poi) {
      Intent intent = new Intent("android.intent.action.WEB_SEARCH");
      // The search query is the POI key, a comma and the address's name and city.
      intent.putExtra("query", poi.key + ", " + poi.fix.address.getNameAndCity());
      startActivitySafely(context, intent);
   }

   public static void shareText(Context context, Poi poi) {
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", poi.fix.address.toString());
      // Passing null as the chooser title leaves the system's default title in place.
      startActivitySafely(context, Intent.createChooser(intent, null));
   }

   public static void openFaq(Context context) {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setData(Uri.parse(context.getString(R.string.faq_url)));
      startActivitySafely(context, intent);
   }

   /**
    * Opens the Mapillary app, or its store page when it is not installed.
    */
   public static void openMapillaryApp(Context context) {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage("app.mapillary");
      // getLaunchIntentForPackage also returns null when the package is installed but has no
      // launcher activity, which leads to the store page as well.
      if (intent == null) {
         intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=app.mapillary"));
      }
      startActivitySafely(context, intent);
   }

   public static void openDetails(Context context, Poi poi) {
      // Package names containing "knowledgelocator" skip the details screen and open the POI's
      // website.
      if (context.getPackageName().contains("knowledgelocator")) {
         openWebsite(context, poi);
      } else {
         Class cls = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH) ? WearDetailsActivity.class : AppDetailsActivity.class;

         Intent detailsIntent = new Intent(context, cls);
         // The POI travels as a Bundle under the "poi" extra, so the details activities must read
         // that key.
         detailsIntent.putExtra("poi", Poi.toBundle(poi));
         startActivitySafely(context, detailsIntent);
      }
   }

   public static void startActivitySafely(Context context, Intent intent) {
      // Only ActivityNotFoundException is caught; other failures from startActivity propagate to
      // the caller.
      try {
         context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         // A missing activity is shown to the user and recorded instead of propagating.
         Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_LONG).show();
         CrashLogger.getInstance().logException(e);
      }

   }

   public static boolean isCashApp(Context context) {
      // Matches by substring of the package name, so any package containing either word counts.
      return context.getPackageName().contains("cashgrouplocator") || context.getPackageName().contains("cashpoollocator");
   }

   /**
    * Same watch check that openWebsite and openDetails make inline.
    */
   public static boolean isWearDevice(Context context) {
      return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
   }

   public static String buildPlacesUrl(Context context, Location location) {
      // The keyword/types resource is concatenated with no separator right after the key, so any
      // "&" must come from that resource; the places are ranked by distance.
      return context.getString(R.string.places_api_base_url)
         + "/nearbysearch/json?sensor=true"
         + "&rankby=distance"
         + "&key="
         + context.getString(R.string.places_api_key)
         + context.getString(R.string.places_keyword_types_default)
         + "&language="
         + Locale.getDefault().getLanguage()
         + "&location="
         + location.getLatitude()
         + ","
         + location.getLongitude();
   }

   public static String buildOverpassUrl(Context context, Location location, int mirror) {
      String area = "(around:"
         + context.getString(R.string.osm_max_search_radius)
         + ","
         + location.getLatitude()
         + ","
         + location.getLongitude()
         + ");";
      String defaultCores = context.getString(R.string.osm_ql_default_query_cores);
      String simplifiedCores = context.getString(R.string.osm_ql_simplified_query_cores);
      // Only the main server (mirror 1) gets the full query; the others use the simplified one if it is configured
      String categories = mirror != 1 && !simplifiedCores.isEmpty() ? simplifiedCores : defaultCores;
      // Loops run core-outer, type-inner: cores "X;Y" and types "node,way" give
      // "(nodeX(around…);wayX(around…);nodeY(around…);wayY(around…));".
      String[] cores = categories.split(";");
      List<String> types = Arrays.asList(context.getString(R.string.osm_types).split(","));
      StringBuilder gen = new StringBuilder("(");

      for(String core : cores) {
         for(String type : types) {
            gen.append(type).append(core).append(area);
         }
      }

      // "(._;>;)" adds the elements the matches reference, such as the nodes of ways; "body"
      // output is chosen only when "relation" is an exact entry of the comma-split types, which
      // are not trimmed.
      StringBuilder query = gen.append(");")
         .append("(._;>;);")
         .append("out").append(types.contains("relation") ? " body" : " tags").append(" center qt;");
      StringBuilder url = new StringBuilder();
      // Mirror 0 and any value above 3 leave the base empty, so only the encoded query is
      // returned.
      switch(mirror) {
         case 0:
            url.append("");
            break;
         case 1:
            url.append(context.getString(R.string.osm_ql_base_url_main));
            break;
         case 2:
            url.append(context.getString(R.string.osm_ql_base_url_alt1));
            break;
         case 3:
            url.append(context.getString(R.string.osm_ql_base_url_alt2));
      }

      // Only the query is encoded; the base URL is appended as it stands.
      return url.append(Uri.encode(query.toString())).toString();
   }

   public static String buildWikipediaUrl(Context context, Location location, String locale) {
      // The base URL resource is a format string that receives the locale; coordinates are
      // appended as "lat|lng".
      return String.format(
         context.getString(R.string.wikipedia_api_base_url), locale) + "&gscoord=" + (location.getLatitude() + "|" + location.getLongitude()
      );
   }

   public static String buildFuelPricesUrl(Context context, Location location, double radius) {
      // Radius is appended in double form, so 5.0 becomes "rad=5.0"; sort and type are fixed
      // values.
      return context.getString(R.string.tankerkoenig_api_base_url)
         + "lat="
         + location.getLatitude()
         + "&lng="
         + location.getLongitude()
         + "&rad="
         + radius
         + "&sort="
         + "dist"
         + "&type="
         + "all"
         + "&apikey="
         + context.getString(R.string.tankerkoenig_api_key);
   }

   public static String getDisclaimerText(Context context) {
      // If the app-specific add-on is missing, getResourceString yields "" and the text ends with
      // the two newlines.
      return context.getString(R.string.disclaimer_text_base)
         + "\n\n"
         + getResourceString(context, "disclaimer_text_app_addon");
   }

   public static String getResourceString(Context context, String resKey) {
      try {
         // getIdentifier returns 0 for an unknown name, and getString(0) then throws the
         // NotFoundException caught below.
         return context.getString(
            context.getResources().getIdentifier(resKey, "string", context.getPackageName())
         );
      } catch (Resources.NotFoundException e) {
         CrashLogger.getInstance().logException(e);
         return "";
      }
   }

   public static String readRawResource(Context context, int resId) {
      StringBuilder text = new StringBuilder();

      // Resources.NotFoundException from openRawResource is not an IOException, so a bad id
      // propagates rather than being logged.
      try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(context.getResources().openRawResource(resId))
      )) {

         String line;
         // readLine strips line terminators and each line is re-terminated with "\n", so non-empty
         // output always ends in a newline; on IOException the text read so far is returned.
         while((line = reader.readLine()) != null) {
            text.append(line);
            text.append("\n");
         }
      } catch (IOException e) {
         CrashLogger.getInstance().logException(e);
      }

      return text.toString();
   }

   public static String normalizeVersion(String version) {
      int lastDot = version.lastIndexOf('.');
      String prefix;
      if (version.matches(".+\\..+\\..+")) {
         prefix = version.substring(0, lastDot);
      } else if (version.matches(".+\\..+") && version.length() > lastDot + 1) {
         prefix = version.substring(0, lastDot + 2);
      } else {
         // Strings with no dot also land here and yield "".
         prefix = "";
      }

      return prefix;
   }

   public static String getVersionName(Context context) {
      // Returns "?" after logging when the package info can't be found; buildReportBody shows this
      // value as the version.
      try {
         return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         CrashLogger.getInstance().logException(e);
         return "?";
      }
   }
}
