/*
 * Static helpers with no state of their own: logging under a prefixed tag, scroll metrics computed
 * from the first and last visible child, argument and null checks, a chained hash table stored in
 * compact arrays, HTTP 304 response building and stream reading, coroutine launching and context
 * handling, and duration encoding. The null checks build their exception here and pass it through
 * trimStackTrace, so reported traces begin at the caller rather than inside AppUtils. The hash
 * helpers work as one unit. createHashArray sizes the bucket array, getArrayElement and
 * setArrayElement read and write it whatever its slot width, and findIndexInTable walks and
 * unlinks chains using hashOf and mergeBits. The coroutine helpers merge contexts through
 * FormatUtils and add Dispatchers.DEFAULT when no interceptor is present. The only mutable shared
 * field is suppressLayoutSupported, which setLayoutSuppressed may clear once and which nothing
 * here sets back to true.
 */
package app.util;

import coroutines.ContextFlags;
import coroutines.CoroutineScope;
import coroutines.Deferred;
import coroutines.DispatchedState;
import coroutines.Dispatchers;
import coroutines.Job;
import coroutines.JobImpl;
import coroutines.JobKey;
import coroutines.ResultFailure;
import coroutines.RootJob;
import coroutines.ScopeCoroutine;
import coroutines.StandaloneCoroutine;
import coroutines.SuspendInterop;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.datastore.preferences.protobuf.s1_2;
import androidx.recyclerview.widget.i1_2;
import androidx.recyclerview.widget.r0_2;
import androidx.recyclerview.widget.u1_2;

import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.google.android.gms.internal.ads.mt0;

import scopes.ContextScope;
import scopes.DispatchedContinuation;
import scopes.ThreadContextUtils;

import http.CacheEntry;
import http.DefaultRetryPolicy;
import http.Header;
import http.NetworkResponse;
import http.Request;
import http.VolleyLog;

import components.Builder;
import components.Component;
import components.Dependency;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;

import contexts.ContinuationInterceptor;
import contexts.CoroutineContext;
import contexts.Element;
import contexts.EmptyCoroutineContext;
import contexts.Key;

import executors.ExecutorShutdownHook;

import threads.NamedThreadFactory;

import continuations.ContinuationImpl;

import collect.ImmutableSortedSet;
import collect.RegularImmutableSortedSet;
import collect.Ordering;

import support.FormatUtils;
import filters.FilterRule;

import adapters.DeferredListenableFuture;
import callbacks.ListenableFutures;
import classes.ClassReference;
import compat.ContinuationCompat;
import elements.ElementOperations;
import functions.SuspendFunction;
import futures.ListenableFuture;
import intrinsics.CancellableStarter;
import platform.DataComponent;
import platform.DataFactory;
import ranges.ClosedRange;
import ranges.LongRange;
import reflect.KClass;
import results.Failure;
import suspension.IntrinsicsHolder;
import time.DurationUnit;
import wrappers.ObjectWrapper;
import wrappers.SerializableWrapper;
import wrappers.Wrapper;

// Members of app.util.AppUtils that nothing in src/main/java calls (library code merged by
// the minifier, and unused helpers), moved here unchanged from src/main/java.
public abstract class AppUtils {
   /**
    * Starts true and is only ever written false, by setLayoutSuppressed on its first
    * NoSuchMethodError. Once cleared, every later call on a device below API 29 skips
    * suppressLayout.
    */
   public static boolean suppressLayoutSupported = true;

   /**
    * The loggability check and the log call both use the tag returned by makeLogTag, so a long
    * msgTag may be checked under its truncated form. fmt receives exactly one argument.
    */
   public static void logDebug(final String msgTag, final String fmt, final Object arg) {
      String tag = makeLogTag(msgTag);
      // Level 3 is Log.DEBUG. The message is formatted only when that level is enabled for the
      // tag.
      if (Log.isLoggable(tag, 3)) {
         Log.d(tag, String.format(fmt, arg));
      }
   }

   /**
    * In the smooth branch the result is a size rather than a count: the distance from
    * d(firstVisibleChild) to b(lastVisibleChild), capped at g(). For example, b() of 600, d() of
    * 100 and g() of 400 give min(400, 500) = 400.
    */
   public static int getItemCountBetween(u1_2 state, r0_2 mOrientationHelper,
                                                View firstVisibleChild, View lastVisibleChild, i1_2 layoutManager, boolean isSmoothScrollbarEnabled) {
      // All three scroll methods return 0 unless layoutManager.v() and state.b() are non-zero and
      // both views are given.
      if (layoutManager.v() != 0 && state.b() != 0 && firstVisibleChild != null && lastVisibleChild != null) {
         if (!isSmoothScrollbarEnabled) {
            // The result is the inclusive span of i1_2.F over the two views. For example, 10 and
            // 14 give 5.
            return Math.abs(i1_2.F(firstVisibleChild) - i1_2.F(lastVisibleChild)) + 1;
         } else {
            int extraLayoutSpace = mOrientationHelper.b(lastVisibleChild) - mOrientationHelper.d(firstVisibleChild);
            int extraLayoutSpaceDiff = Math.min(mOrientationHelper.g(), extraLayoutSpace);
            return extraLayoutSpaceDiff;
         }
      } else {
         return 0;
      }
   }

   /**
    * Uses the same guard as getItemCountBetween, so any missing view or a zero count gives 0.
    */
   public static int computeScrollExtent(u1_2 state, r0_2 mOrientationHelper,
                                         View firstVisibleChild, View lastVisibleChild, i1_2 layoutManager, boolean isSmoothScrollbarEnabled) {
      if (layoutManager.v() != 0 && state.b() != 0 && firstVisibleChild != null && lastVisibleChild != null) {
         if (!isSmoothScrollbarEnabled) {
            // Without smooth scrolling the extent is state.b() itself, whatever the two views are.
            return state.b();
         } else {
            int extraLayoutSpace = mOrientationHelper.b(lastVisibleChild) - mOrientationHelper.d(firstVisibleChild);
            // The measured size is divided by the item span and scaled by state.b(). For example,
            // 500 over 5 items with state.b() at 40 gives 4000.
            int extraLayoutSpaceDiff = (int)((float)extraLayoutSpace / (float)(Math.abs(i1_2.F(firstVisibleChild) - i1_2.F(lastVisibleChild)) + 1) * (float)state.b());
            return extraLayoutSpaceDiff;
         }
      } else {
         return 0;
      }
   }

   public static int computeItemOffset(u1_2 state, r0_2 mOrientationHelper, View firstVisibleChild, View lastVisibleChild, i1_2 layoutManager, boolean isSmoothScrollbarEnabled, boolean shouldReverseLayout) {
      if (layoutManager.v() != 0 && state.b() != 0 && firstVisibleChild != null && lastVisibleChild != null) {
         // Taking the min and max makes the order in which the two views are passed irrelevant.
         int minPosition = Math.min(i1_2.F(firstVisibleChild), i1_2.F(lastVisibleChild));
         int maxPosition = Math.max(i1_2.F(firstVisibleChild), i1_2.F(lastVisibleChild));
         // A reversed layout counts from the far end. For example, state.b() of 40 and a larger
         // position of 14 give 25.
         int itemsBefore = shouldReverseLayout ? Math.max(0, state.b() - maxPosition - 1) : Math.max(0, minPosition);
         if (!isSmoothScrollbarEnabled) {
            // In a normal layout this is the smaller position. For example, positions 10 and 14
            // give 10 items before.
            return itemsBefore;
         } else {
            int laidOutArea = Math.abs(mOrientationHelper.b(lastVisibleChild) - mOrientationHelper.d(firstVisibleChild));
            int laidOutRange = Math.abs(i1_2.F(firstVisibleChild) - i1_2.F(lastVisibleChild)) + 1;
            // The average size of one item is the laid-out area divided by the inclusive item
            // span. For example, 500 over 5 items gives 100.
            float avgSizePerRow = (float)laidOutArea / (float)laidOutRange;
            // For example, 10 items before at 100 per item, plus f() minus d(firstVisibleChild)
            // equal to -30, gives 970.
            return Math.round((float)itemsBefore * avgSizePerRow + (float)(mOrientationHelper.f() - mOrientationHelper.d(firstVisibleChild)));
         }
      } else {
         return 0;
      }
   }

   /**
    * The result is false only when listFiles returns null for some directory at any depth. The
    * return value of File.delete is never consulted.
    */
   public static boolean deleteRecursively(File directory) {
      File[] files;
      boolean success;
      // A path that does not exist is not a directory, so it takes the non-directory branch and
      // reports true.
      if (directory.isDirectory()) {
         success = true;
         files = directory.listFiles();
         // listFiles returns null when the directory cannot be listed. That case reports failure.
         if (files == null) {
            return false;
         }

         for(File file: files) {
            // The recursive call comes first, so a failed child does not short-circuit deletion of
            // the remaining children.
            success = deleteRecursively(file) && success;
         }
      } else {
         // For a non-directory, the result of delete is not checked, so success stays true.
         directory.delete();
         success = true;
      }

      return success;
   }

   /**
    * The tag comes from makeLogTag, as in logDebug. errEx is passed to Log.e, so its stack trace
    * is logged with the message.
    */
   public static void logError(final String msgTag, final String msg, final Exception errEx) {
      String tag = makeLogTag(msgTag);
      // Level 6 is Log.ERROR.
      if (Log.isLoggable(tag, 6)) {
         Log.e(tag, msg, errEx);
      }
   }

   /**
    * Two nulls are equal. Otherwise a's equals decides, so a null a matches only a null b.
    */
   public static boolean objectEquals(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
   }

   public static boolean safeEquals(Object lhs, Object rhs) {
      // This gives the same results as objectEquals, with a reference check first that also covers
      // two nulls.
      return lhs == rhs || lhs != null && lhs.equals(rhs);
   }

   /**
    * Gives the same results as safeEquals for every pair of arguments.
    */
   public static boolean safeEqualsAlt(Object x, Object y) {
      return x == y ? true : x != null && x.equals(y);
   }

   /**
    * Builds a Component for DataComponent with type 1 and a required Context dependency. Its
    * factory is a DataFactory built from instanceName, 0 and carComponent. Unlike
    * createDataComponent, this one declares the Context dependency.
    */
   public static Component createCarComponent(String instanceName, androidx.car.app.e_2 carComponent) {
      Builder builder = Component.builder(DataComponent.class);
      builder.type = 1;
      builder.add(Dependency.required(Context.class));
      builder.factory = new DataFactory(instanceName, 0, carComponent);
      return builder.build();
   }

   public static Element getElementIfKeyMatches(Element element, Key key) {
      // A null key throws NullPointerException naming the calling method. A null element throws
      // when getKey is called.
      checkParameterNotNull(key, "key");
      return !objectEquals(element.getKey(), key) ? null : element;
   }

   /**
    * The date style is validated before the time style, so a bad date style throws even if the
    * time style is also bad.
    */
   public static SimpleDateFormat createDateTimeFormat(int dateStyle, int timeStyle) {
      StringBuilder pattern = new StringBuilder();
      String datePattern;
      switch(dateStyle) {
         case 0:
            datePattern = "EEEE, MMMM d, yyyy";
            break;
         case 1:
            datePattern = "MMMM d, yyyy";
            break;
         case 2:
            datePattern = "MMM d, yyyy";
            break;
         case 3:
            datePattern = "M/d/yy";
            break;
         default:
            // Styles 0 to 3 run from the longest pattern to the shortest. For example, (2, 3)
            // gives "MMM d, yyyy h:mm a". Any other style throws.
            throw new IllegalArgumentException(mt0.i("Unknown DateFormat style: ", dateStyle));
      }

      // A single space separates the date part from the time part, as in "M/d/yy h:mm a" for
      // styles (3, 3).
      pattern.append(datePattern).append(" ");
      String timePattern;
      switch(timeStyle) {
         // Time styles 0 and 1 share the pattern that includes the time zone.
         case 0:
         case 1:
            timePattern = "h:mm:ss a z";
            break;
         case 2:
            timePattern = "h:mm:ss a";
            break;
         case 3:
            timePattern = "h:mm a";
            break;
         default:
            throw new IllegalArgumentException(mt0.i("Unknown DateFormat style: ", timeStyle));
      }

      pattern.append(timePattern);
      // Locale.US is fixed, so month names, day names and AM/PM do not follow the device language.
      return new SimpleDateFormat(pattern.toString(), Locale.US);
   }

   /**
    * Kept rules are joined by their toString forms. An empty list, or a list whose rules all lack
    * content, gives an empty string. For example, a rule with text "x" followed by an orJoined
    * rule gives "x-rule || second-rule" in their own toString forms.
    */
   public static String buildFilterDescription(List<FilterRule> rules) {
      StringBuilder result = new StringBuilder();
      boolean first = true;

      for(FilterRule rule : rules) {
         // Rules without any content are left out
         if (!(
               rule.matchesAll
                  || rule.text != null && !"".equals(rule.text)
                  || rule.names != null && !rule.names.isEmpty()
                  || rule.values != null && !rule.values.isEmpty()
                  || rule.attributes != null && !rule.attributes.isEmpty()
                  || rule.classes != null && !rule.classes.isEmpty()
                  || rule.conditions != null && !rule.conditions.isEmpty()
                  || rule.children != null && !rule.children.isEmpty()
                  || rule.subRule != null
            )) {
            continue;
         }

         // The separator is chosen by the flags of the rule being appended, not the previous one.
         // commaJoined wins over orJoined, and the first kept rule gets no separator.
         if (!first) {
            if (rule.commaJoined) {
               result.append(", ");
            } else if (rule.orJoined) {
               result.append(" || ");
            } else {
               result.append("; ");
            }
         } else {
            first = false;
         }

         result.append(rule.toString());
      }

      return result.toString();
   }

   /**
    * Returns true when comparator equals the comparator that orders actualCollection. For example,
    * Ordering.NATURAL against a TreeSet built without a comparator gives true.
    */
   public static boolean isSameComparator(Comparator<?> comparator, Iterable<?> actualCollection) {
      // getClass() is called only to throw NullPointerException on a null argument.
      comparator.getClass();
      actualCollection.getClass();
      Comparator<?> actualComparator;
      if (actualCollection instanceof SortedSet) {
         actualComparator = ((SortedSet<?>)actualCollection).comparator();
         // A SortedSet with a null comparator uses natural ordering, so it is compared as
         // Ordering.NATURAL.
         if (actualComparator == null) {
            actualComparator = Ordering.NATURAL;
         }
      } else {
         // Iterables that are neither kind never count as matching.
         if (!(actualCollection instanceof ImmutableSortedSet)) {
            return false;
         }

         // Every ImmutableSortedSet reaching this line is cast to RegularImmutableSortedSet, and
         // any other subtype throws ClassCastException.
         actualComparator = ((RegularImmutableSortedSet)(ImmutableSortedSet)actualCollection).comparator;
      }

      return objectEquals(comparator, actualComparator);
   }

   public static byte[] readStreamToBytes(InputStream in, int contentLength, ByteArrayPool pool) throws IOException {
      // contentLength sets the starting capacity of the output stream, so an accurate length
      // avoids growing it while reading.
      PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(pool, contentLength);
      byte[] buffer = null;

      byte[] result;
      try {
         // The 1024-byte buffer is borrowed from pool. It is returned in finally, together with
         // closing both streams, whether or not reading fails.
         buffer = pool.a(1024);

         while(true) {
            int count;
            if ((count = in.read(buffer)) == -1) {
               // result is assigned only at end of stream. If read throws, the finally block still
               // runs and the exception propagates with no result.
               result = bytes.toByteArray();
               break;
            }

            // Only the count bytes just read are copied, since a read may fill only part of the
            // buffer.
            bytes.write(buffer, 0, count);
         }
      } finally {
         try {
            in.close();
         } catch (IOException e) {
            // A failure while closing is only logged, so it cannot replace the result or an
            // exception thrown by the read.
            VolleyLog.verbose("Error occurred when closing InputStream");
         }

         pool.b(buffer);
         bytes.close();
      }

      return result;
   }

   /**
    * Both branches build a 304 response with true as the third argument and requestLifetime as the
    * lifetime. With a cache entry, the body is the cached data and the headers are the response's
    * own followed by the cached ones it does not override. For example, response [ETag: b] and
    * cached [etag: a, Date: d] give [ETag: b, Date: d].
    */
   public static NetworkResponse buildNotModifiedResponse(Request<?> request, long requestLifetime, List<Header> responseHeaders) {
      CacheEntry entry = request.getCacheEntry();
      if (entry == null) {
         // Without a cache entry, the 304 carries no body and only the response's own headers.
         return new NetworkResponse(304, (byte[])null, true, requestLifetime, responseHeaders);
      } else {
         // Names are compared case-insensitively, so a fresh "ETag" hides a cached "etag".
         TreeSet<String> combinedHeaders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
         // The set holds only the names of the response's own headers, used to filter the cached
         // ones below.
         if (!responseHeaders.isEmpty()) {
            for (Header header : responseHeaders) {
               combinedHeaders.add(header.name);
            }
         }

         // The merged list is a new ArrayList, so appending cached headers leaves the
         // responseHeaders argument unchanged. The response's own headers keep their order at the
         // front.
         ArrayList<Header> responseHeaderList = new ArrayList<>(responseHeaders);
         List<Header> cachedHeaders = entry.allResponseHeaders;
         // A cached header is added only if the response did not send the same name. The full
         // header list is preferred; the map form is used only when that list is null.
         if (cachedHeaders != null) {
            if (!cachedHeaders.isEmpty()) {
               for (Header header : entry.allResponseHeaders) {
                  if (!combinedHeaders.contains(header.name)) {
                     responseHeaderList.add(header);
                  }
               }
            }
         } else if (!entry.responseHeaders.isEmpty()) {
            for (Map.Entry<String, String> header1 : entry.responseHeaders.entrySet()) {
               if (!combinedHeaders.contains(header1.getKey())) {
                  responseHeaderList.add(new Header(header1.getKey(), header1.getValue()));
               }
            }
         }

         return new NetworkResponse(304, entry.data, true, requestLifetime, responseHeaderList);
      }
   }

   /**
    * The logged size is the body length, or the text "null" when there are no contents.
    */
   public static void logHttpResponse(long requestLifetime, Request<?> request, byte[] responseContents, int statusCode) {
      // Every response is logged when debug logging is on. Otherwise only those with
      // requestLifetime above 3000 are logged.
      if (VolleyLog.debugEnabled || requestLifetime > 3000L) {
         // The retry policy must be a DefaultRetryPolicy, or this cast throws ClassCastException.
         VolleyLog.debug(
            "HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
            request,
            requestLifetime,
            responseContents != null ? Integer.valueOf(responseContents.length) : "null",
            statusCode,
            ((DefaultRetryPolicy)request.getRetryPolicy()).currentRetryCount
         );
      }
   }

   public static int mergeBits(int bits, int value, int mask) {
      // Bits under mask come from value and all other bits from bits. For example, bits 0xF0,
      // value 0x05 and mask 0x0F give 0xF5.
      return bits & ~mask | value & mask;
   }

   public static int smearHash(int hashCode) {
      // The product is computed as a long and truncated, which gives the same low 32 bits as an
      // int multiplication. The multiply, rotate and multiply spread high bits into the low bits
      // that a bucket mask keeps.
      hashCode = (int)((long)hashCode * -862048943L);
      return (int)(Integer.rotateLeft(hashCode, 15) * 461845907L);
   }

   /**
    * A null object hashes as 0, and smearHash keeps 0 as 0, since both multiplications and the
    * rotation map 0 to 0.
    */
   public static int hashOf(Object o) {
      return smearHash(o == null ? 0 : o.hashCode());
   }

   /**
    * The message is fixed, and unlike checkNotNull the trace is not trimmed.
    */
   public static void checkProvidesNotNull(Object value) {
      if (value == null) {
         throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
      }
   }

   /**
    * Throws IllegalArgumentException with no message, so the stack trace is the only clue to which
    * check failed.
    */
   public static void checkArgument(boolean expresstion) {
      if (!expresstion) {
         throw new IllegalArgumentException();
      }
   }

   public static void trimStackTrace(String thisClass, RuntimeException exception) {
      StackTraceElement[] trace = exception.getStackTrace();
      int i = -1;
      // The last frame whose class equals thisClass is found. Everything up to and including it is
      // dropped. If there is no such frame, i stays -1 and the whole trace is kept.
      int length = trace.length;

      // The whole trace is scanned rather than stopping at the first match, which matters when
      // AppUtils frames are nested. For example, getElementIfKeyMatches calling
      // checkParameterNotNull leaves two AppUtils frames, and both are dropped.
      for(int i1 = 0; i1 < length; ++i1) {
         StackTraceElement traceElement = trace[i1];
         if (thisClass.equals(traceElement.getClassName())) {
            i = i1;
         }
      }

      int start = i + 1;
      // For example, frames [AppUtils.checkNotNull, Caller.run, Main.main] become [Caller.run,
      // Main.main].
      exception.setStackTrace(Arrays.copyOfRange(trace, start, length));
   }

   /**
    * length must not exceed elements.length, or the loop throws ArrayIndexOutOfBoundsException.
    * For example, [a, null] with length 2 throws "at index 1", and a length of 0 checks nothing.
    */
   public static void checkElementsNotNull(int length, Object[] elements) {
      // Only the first length entries are checked. The message gives the index of the first null.
      for(int i = 0; i < length; ++i) {
         if (elements[i] == null) {
            StringBuilder result = new StringBuilder(20);
            result.append("at index ");
            result.append(i);
            throw new NullPointerException(result.toString());
         }
      }
   }

   public static void checkNotNull(Object value, String message) {
      if (value == null) {
         NullPointerException exception = new NullPointerException(message);
         // The trace is trimmed so that it starts at the caller rather than inside AppUtils.
         trimStackTrace(AppUtils.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * Zero passes. For example, ("size", -1) throws "size cannot be negative but was: -1".
    */
   public static void checkNonNegative(int value, String name) {
      if (value < 0) {
         // The capacity of name length plus 40 is only a sizing hint for the builder. The message
         // is correct either way.
         StringBuilder builder = new StringBuilder(name.length() + 40);
         builder.append(name);
         builder.append(" cannot be negative but was: ");
         builder.append(value);
         String message = builder.toString();
         throw new IllegalArgumentException(message);
      }
   }

   public static int getArrayElement(int index, Object object) {
      if (object instanceof byte[]) {
         // Byte and short slots are read unsigned, so a stored 0xFF comes back as 255, not -1. Any
         // other array is cast to int[] and throws ClassCastException if it is not one.
         return ((byte[])object)[index] & 255;
      } else if (object instanceof short[]) {
         // Masking with 0xFFFF reads short slots unsigned, so values up to 65535 come back intact.
         return ((short[])object)[index] & '\uffff';
      }
      else {
         return ((int[])object)[index];
      }
   }

   /**
    * Uses the same dispatch on array type as getArrayElement, so a value written here reads back
    * through it. For example, 200 stored in a byte[] becomes (byte)-56 and reads back as 200.
    */
   public static void setArrayElement(int index, int value, Object object) {
      if (object instanceof byte[]) {
         byte[] bytes = (byte[])object;
         // The value is narrowed to the slot type. It must fit the unsigned range that
         // getArrayElement reads back.
         bytes[index] = (byte)value;
      } else if (object instanceof short[]) {
         ((short[])object)[index] = (short)value;
      } else {
         ((int[])object)[index] = value;
      }
   }

   /**
    * For example, 16 gives a byte[16], 512 gives a short[512], and 257 throws because it is not a
    * power of two.
    */
   public static Object createHashArray(int size) {
      // Only powers of two from 2 to 2^30 are allowed, so that size minus one works as a bit mask.
      if (size >= 2 && size <= 1073741824 && Integer.highestOneBit(size) == size) {
         // The narrowest slot type that fits is used: bytes up to 256 slots, shorts up to 65536,
         // otherwise ints.
         return (Object)(size <= 256 ? new byte[size] : (size <= 65536 ? new short[size] : new int[size]));
      } else {
         throw new IllegalArgumentException(new StringBuilder(52).append("must be power of 2 between 2^1 and 2^30: ").append(size).toString());
      }
   }

   // Unlinks the matching entry from its bucket chain and returns its index, or -1 if there is none
   public static int findIndexInTable(Object key, Object hash, int value, Object hashTable, int[] next, Object[] table, Object[] values) {
      // Bucket heads in hashTable and links in next are 1-based, so 0 marks an empty bucket or the
      // end of a chain, and each stored value is one more than the index into table.
      int hashCode = hashOf(key);
      // value is the bucket mask. The low bits of each next entry hold the successor link and the
      // high bits hold the rest of that entry's hash.
      int tableIndex = hashCode & value;
      // Despite its name, mask holds the 1-based entry number at the head of the bucket's chain,
      // read unsigned from whatever slot width hashTable has. hashTable needs at least value + 1
      // slots, which createHashArray(value + 1) gives when value + 1 is a power of two.
      int mask = getArrayElement(tableIndex, hashTable);
      if (mask == 0) {
         return -1;
      } else {
         // For example, with value 0x0F and a smeared hash of 0x1234, the bucket is 0x4 and
         // hashPrefix is 0x1230.
         int hash2 = ~value;
         int hashPrefix = hashCode & hash2;
         int lastTableIndex = -1;

         while(true) {
            // The 1-based link is turned into the 0-based index used by next, table and values.
            int index = mask - 1;
            int current = next[index];
            // The stored high hash bits are compared first, so equals runs only on likely matches.
            // When values is null, only the key has to match.
            if ((current & hash2) == hashPrefix && safeEquals(key, table[index]) && (values == null || safeEquals(hash, values[index]))) {
               int nextMask = current & value;
               // The head of a chain is unlinked by pointing its bucket at the successor. A later
               // entry is unlinked by rewriting only the link bits of its predecessor, which keeps
               // the predecessor's hash bits.
               if (lastTableIndex == -1) {
                  setArrayElement(tableIndex, nextMask, hashTable);
               } else {
                  next[lastTableIndex] = mergeBits(next[lastTableIndex], nextMask, value);
               }

               return index;
            }

            // A zero link ends the chain, so the key is not present.
            int nextTableIndex = current & value;
            if (nextTableIndex == 0) {
               return -1;
            }

            // The current entry becomes the predecessor whose link bits are rewritten if the next
            // entry matches.
            lastTableIndex = index;
            mask = nextTableIndex;
         }
      }
   }

   public static String makeLogTag(final String str) {
      // Before API 26, log tags are limited to 23 characters, so the prefixed tag is cut to 23.
      // After the 9-character prefix, at most 14 characters of str survive.
      if (Build.VERSION.SDK_INT < 26) {
         String tag = "TRuntime.".concat(str);
         // For example, a 21-character str gives a 30-character tag, which is cut to its first 23
         // characters. From API 26 on, the full tag is returned.
         if (tag.length() > 23) {
            tag = tag.substring(0, 23);
            return tag;
         }
      }

      return "TRuntime.".concat(str);
   }

   public static final Object unwrapResult(Object result) {
      // A ResultFailure becomes a Failure with the same cause; anything else is returned as it is.
      return result instanceof ResultFailure ? createFailure(((ResultFailure)result).cause) : result;
   }

   /**
    * The object's string form follows format, and a null object appears as "null". For example,
    * ("x", "id=") gives "id=x".
    */
   public static String prefixWith(Object object, String format) {
      return format + object;
   }

   /**
    * The DataComponent is created once here and handed to the factory, so every build of this
    * Component uses that one instance. No dependencies are declared.
    */
   public static Component createDataComponent(String uuid, String text) {
      DataComponent component = new DataComponent(uuid, text);
      Builder builder = Component.builder(DataComponent.class);
      builder.type = 1;
      builder.factory = new androidx.car.app.b_2(component, 0);
      return builder.build();
   }

   public static final Class getJavaObjectType(KClass kClass) {
      // A null kClass throws NullPointerException naming the caller. The cast requires a
      // ClassReference, or it throws ClassCastException.
      checkParameterNotNull(kClass, "<this>");
      Class answer = ((ClassReference)kClass).getJClass();
      // Reference types are returned as they are. Primitives, including void, map to their wrapper
      // classes.
      if (!answer.isPrimitive()) {
         return answer;
      }

      switch(answer.getName()) {
         case "double":
            answer = Double.class;
            break;
         case "int":
            answer = Integer.class;
            break;
         case "byte":
            answer = Byte.class;
            break;
         case "char":
            answer = Character.class;
            break;
         case "long":
            answer = Long.class;
            break;
         case "void":
            answer = Void.class;
            break;
         case "boolean":
            answer = Boolean.class;
            break;
         case "float":
            answer = Float.class;
            break;
         case "short":
            answer = Short.class;
            break;
         // Every primitive name is covered above, so this branch leaves answer unchanged.
         default:
            break;
      }

      return answer;
   }

   public static String capitalize(String input) {
      // Lowercasing uses Locale.US so the result does not depend on the device locale. For
      // example, "hELLO" becomes "Hello"; an empty string is returned unchanged.
      char[] c = input.toLowerCase(Locale.US).toCharArray();
      if (c.length > 0) {
         c[0] = Character.toUpperCase(c[0]);
         return new String(c);
      }
      // The input itself is returned only when it is empty. Any other input yields a new string.
      return input;
   }

   public static boolean isIntInRange(int lo, int hi, String input) {
      boolean answer;
      try {
         int l = Integer.parseInt(input);
         // Both bounds are inclusive. Null or non-numeric input gives false, because parseInt
         // throws NumberFormatException for both.
         answer = l >= lo && l <= hi;
      } catch (NumberFormatException e) {
         answer = false;
      }

      return answer;
   }

   public static int getColumnIndexSafe(Cursor c, String str) {
      int columnIndex = c.getColumnIndex(str);
      // A column not found by its plain name is looked up again in backquoted form. If that also
      // fails, getColumnIndexOrThrow throws IllegalArgumentException.
      return columnIndex < 0 ? c.getColumnIndexOrThrow("`" + str + "`") : columnIndex;
   }

   /**
    * The merged context gets the same dispatcher fallback as launchDispatchedCoroutine. The
    * Deferred is passed to its own start as the second argument together with block, and it is
    * returned right after start.
    */
   public static Deferred newCoroutineFromScope(ContextScope scope, SuspendFunction block) {
      Deferred deferred;
      CoroutineContext context = FormatUtils.mergeContexts(scope.getCoroutineContext(), EmptyCoroutineContext.INSTANCE, true);
      // If the merged context has no interceptor and is not Dispatchers.DEFAULT itself, DEFAULT is
      // added so the coroutine always has a dispatcher.
      if (Dispatchers.DEFAULT != context && context.get(ContinuationInterceptor.KEY) == null) {
         context = context.plus(Dispatchers.DEFAULT);
      }

      deferred = new Deferred(context, true);
      deferred.start(1, deferred, block);
      return deferred;
   }

   /**
    * A null context throws NullPointerException naming the caller before ElementOperations.plus
    * runs.
    */
   public static CoroutineContext addContextElement(Element element, final CoroutineContext context) {
      checkParameterNotNull(context, "context");
      return ElementOperations.plus(element, context);
   }

   /**
    * Follows the same steps as newCoroutineFromScope but builds a StandaloneCoroutine, so the
    * caller gets a job instead of a Deferred.
    */
   public static StandaloneCoroutine launchDispatchedCoroutine(CoroutineScope scope, SuspendFunction block) {
      StandaloneCoroutine job;
      CoroutineContext context = FormatUtils.mergeContexts(scope.getCoroutineContext(), EmptyCoroutineContext.INSTANCE, true);
      // This uses the same dispatcher fallback as newCoroutineFromScope.
      if (Dispatchers.DEFAULT != context && context.get(ContinuationInterceptor.KEY) == null) {
         context = context.plus(Dispatchers.DEFAULT);
      }

      job = new StandaloneCoroutine(context, true);
      job.start(1, job, block);

      return job;
   }

   public static void setLayoutSuppressed(ViewGroup v, boolean suppress) {
      // suppressLayout is public from API 29. Below that, the call is tried until the first
      // NoSuchMethodError, which clears suppressLayoutSupported so later calls skip it.
      if (Build.VERSION.SDK_INT >= 29) {
         v.suppressLayout(suppress);
      } else if (suppressLayoutSupported) {
         try {
            v.suppressLayout(suppress);
         } catch (NoSuchMethodError e) {
            suppressLayoutSupported = false;
         }
      }

   }

   public static ExecutorService newNamedSingleThreadExecutor(String name) {
      // Each executor gets its own counter starting at 1, so thread numbering is not shared
      // between executors built by separate calls.
      AtomicLong threadCount = new AtomicLong(1L);
      NamedThreadFactory threadFactory = new NamedThreadFactory(name, threadCount);
      ThreadPoolExecutor.DiscardPolicy policy = new ThreadPoolExecutor.DiscardPolicy();
      // There is one thread and an unbounded queue, so tasks wait instead of being rejected.
      // DiscardPolicy only applies after shutdown. The unconfigurable wrapper keeps callers from
      // resizing the pool.
      ExecutorService service = Executors.unconfigurableExecutorService(
         new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, policy
         )
      );
      TimeUnit unit = TimeUnit.SECONDS;
      // Every call registers its own shutdown hook, which hands this executor to an
      // ExecutorShutdownHook at JVM exit.
      Runtime
         .getRuntime()
         .addShutdownHook(new Thread(new ExecutorShutdownHook(name, service, unit), "Crashlytics Shutdown Hook for ".concat(name)));
      return service;
   }

   /**
    * The three pieces are combined by mt0.k into the message of an s1_2, which must be a
    * RuntimeException to pass to trimStackTrace. Like the null checks, the trace is trimmed to
    * start at the caller.
    */
   public static void throwUninitialized(String name) {
      String diagnosticMessage = mt0.k("lateinit property ", name, " has not been initialized");
      s1_2 exception = new s1_2(diagnosticMessage);
      trimStackTrace(AppUtils.class.getName(), exception);
      throw exception;
   }

   public static void checkParameterNotNull(Object value, String paramName) {
      if (value == null) {
         // Thread.getStackTrace lists the most recent call first. The first loop skips frames
         // until AppUtils appears, the second skips every AppUtils frame, and what remains on top
         // is the caller. If no AppUtils frame is present, the first loop runs past the end of the
         // array.
         StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
         String className = AppUtils.class.getName();

         int index;
         StackTraceElement caller;
         for(index = 0;
             !stackTrace[index].getClassName().equals(className);
             ++index) {
         }

         while(stackTrace[index].getClassName().equals(className)) {
            ++index;
         }

         caller = stackTrace[index];
         // For example, a null key passed by a method Foo.bar gives "Parameter specified as
         // non-null is null: method Foo.bar, parameter key", with Foo fully qualified.
         String message = caller.getClassName() + '.' + caller.getMethodName();
         StringBuilder builder = (new StringBuilder()).append("Parameter specified as non-null is null: method ").append(message).append(", parameter ");
         String diagnosticMessage = builder.append(paramName).toString();
         NullPointerException exception = new NullPointerException(diagnosticMessage);
         trimStackTrace(AppUtils.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * Same as checkNotNull but without a message.
    */
   public static void requireNonNull(Object value) {
      if (value == null) {
         NullPointerException exception = new NullPointerException();
         trimStackTrace(AppUtils.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * For example, "config" gives "config must not be null".
    */
   public static void requireNonNullWithMessage(Object obj, String name) {
      if (obj == null) {
         String diagnosticMessage = name.concat(" must not be null");
         NullPointerException exception = new NullPointerException(diagnosticMessage);
         trimStackTrace(AppUtils.class.getName(), exception);
         throw exception;
      }
   }

   /**
    * The Deferred is wrapped in a DeferredListenableFuture labelled with the given text, and
    * ListenableFutures.create produces the returned future.
    */
   public static ListenableFuture asListenableFuture(Deferred deferred) {
      return ListenableFutures.create(new DeferredListenableFuture(deferred, "Deferred.asListenableFuture"));
   }

   public static Wrapper wrapSerializable(Wrapper w) {
      // Existing wrappers are returned unchanged. Serializable values get a SerializableWrapper;
      // others get an ObjectWrapper holding them as delegate.
      if (w instanceof ObjectWrapper || w instanceof SerializableWrapper) {
         return w;
      } else if (w instanceof Serializable) {
         w = new SerializableWrapper(w);
      } else {
         ObjectWrapper o = new ObjectWrapper();
         o.delegate = w;
         w = o;
      }

      return w;
   }

   /**
    * Acts as the removal counterpart of getElementIfKeyMatches for a context holding a single
    * element.
    */
   public static CoroutineContext minusKey(Element element, Key key) {
      checkParameterNotNull(key, "key");
      // Removing the element's own key leaves an empty context; any other key leaves the element
      // unchanged.
      return objectEquals(element.getKey(), key)
         ? (CoroutineContext)EmptyCoroutineContext.INSTANCE
         : (CoroutineContext)element;
   }

   /**
    * Runs block in the continuation's context combined with eCtx and returns either the block's
    * result or IntrinsicsHolder.COROUTINE_SUSPENDED. Which of three paths is taken depends on how
    * the combined context differs from the continuation's own.
    */
   public static final Object runInContext(
      ContinuationImpl continuation, CoroutineContext eCtx, SuspendFunction block
   ) {
      Object result;
      CoroutineContext cCtx = continuation.getContext();

      CoroutineContext ctx;
      // If the added context has no elements that need copying, a plain plus is enough. Otherwise
      // the two contexts are merged by FormatUtils.
      if (!(Boolean)eCtx.fold(Boolean.FALSE, ContextFlags.hasCopyableElements)) {
         ctx = cCtx.plus(eCtx);
      } else {
         ctx = FormatUtils.mergeContexts(cCtx, eCtx, false);
      }

      // The job is read from the combined context, so a job supplied in eCtx is the one checked.
      Job job = (Job)ctx.get(JobKey.INSTANCE);
      // A job that is no longer active fails the call with its cancellation exception before the
      // block starts.
      if (job != null && !job.isActive()) {
         throw ((JobImpl)job).getCancellationException();
      } else if (ctx == cCtx) {
         DispatchedContinuation dispCont = new DispatchedContinuation(continuation, ctx);
         return ContinuationCompat.startUndispatched(dispCont, dispCont, block);
      } else {
         ContinuationInterceptor intr = ContinuationInterceptor.KEY;
         // A different interceptor means dispatching. The block is started cancellable on the new
         // context, and its result is taken directly only if it finished before this call decided
         // to suspend.
         if (!objectEquals(ctx.get(intr), cCtx.get(intr))) {
            DispatchedState subC = new DispatchedState(continuation, ctx);
            CancellableStarter.startCancellable(block, subC, subC);

            // Either the block already finished (state 2) or this call suspends
            AtomicIntegerFieldUpdater decision;
            do {
               decision = DispatchedState.DECISION;
               // decision starts at 0. Winning the compare-and-set from 0 to 1 means the result
               // arrives later through continuation. The loop retries if decision changes between
               // the read and the compare-and-set. Any state other than 0 or 2 is an error.
               int state = decision.get(subC);
               if (state != 0) {
                  if (state != 2) {
                     throw new IllegalStateException("Already suspended".toString());
                  }
                  // State 2 means the block already finished, so its stored state is unwrapped and
                  // returned without suspending.
                  result = SuspendInterop.unboxState(subC.getState());
                  if (result instanceof ResultFailure) {
                     // A failed result is rethrown as its original throwable, whether checked or
                     // not.
                     throw sneakyThrow(((ResultFailure)result).cause);
                  }

                  return result;
               }
            } while(!decision.compareAndSet(subC, 0, 1));

            // Returning this marker tells the caller it is suspended. The block's result then
            // reaches continuation through subC.
            return IntrinsicsHolder.COROUTINE_SUSPENDED;
         } else {
            // Here the interceptor is the same but other elements differ. The block still runs
            // undispatched, with the thread context switched for its duration.
            ScopeCoroutine subC = new ScopeCoroutine(continuation, ctx);
            CoroutineContext ctxx = subC.context;
            // The value returned by updateThreadContext is what restoreThreadContext needs to put
            // the previous thread context back.
            Object oldValue = ThreadContextUtils.updateThreadContext(ctxx, (Object)null);

            try {
               result = ContinuationCompat.startUndispatched(subC, subC, block);
            } finally {
               // This is restored in finally, so an exception from the block cannot leave the new
               // thread context installed.
               ThreadContextUtils.restoreThreadContext(ctxx, oldValue);
            }

            return result;
         }
      }
   }

   // Encodes the duration as nanoseconds shifted left by one, or as milliseconds shifted left with the low bit set
   public static final long durationOf(int value, DurationUnit unit) {
      // A null unit throws NullPointerException naming the caller.
      checkParameterNotNull(unit, "unit");
      long result;
      // Units that compare at or below SECONDS are always stored as nanoseconds. For example, 3
      // seconds becomes 3,000,000,000 ns and is encoded as 6,000,000,000 with the low bit clear.
      if (unit.compareTo(DurationUnit.SECONDS) <= 0) {
         result = FormatUtils.convertDuration(value, unit, DurationUnit.NANOSECONDS) << 1;
      } else {
         long longValue = value;
         DurationUnit nanoseconds = DurationUnit.NANOSECONDS;
         // Larger units stay in nanoseconds only while the value lies within this bound converted
         // into unit. Otherwise the encoding falls back to milliseconds.
         long maxInUnit = FormatUtils.convertDuration(4611686018426999999L, nanoseconds, unit);
         long minInUnit;
         // Only the bounds of this range are used, as an inclusive check of longValue from
         // minInUnit to last.
         ClosedRange range = new LongRange(minInUnit = -maxInUnit, maxInUnit);
         if (minInUnit <= longValue && longValue <= range.last) {
            result = FormatUtils.convertDuration(longValue, unit, nanoseconds) << 1;
         } else {
            DurationUnit milliseconds = DurationUnit.MILLISECONDS;
            checkParameterNotNull(milliseconds, "targetUnit");
            // TimeUnit.convert saturates at Long.MIN_VALUE or Long.MAX_VALUE on overflow, and the
            // clamp below then narrows that further.
            long millis = milliseconds.timeUnit.convert(longValue, unit.timeUnit);
            // Clamping to plus or minus 2^62 - 1 keeps millis << 1, plus one, within the range of
            // a long.
            if (millis < -4611686018427387903L) {
               millis = -4611686018427387903L;
            } else if (millis > 4611686018427387903L) {
               millis = 4611686018427387903L;
            }

            // The set low bit marks the millisecond form. For example, 5000 ms is encoded as
            // 10001.
            result = (millis << 1) + 1L;
         }
      }

      return result;
   }

   /**
    * The Failure's exception is rethrown unchanged, even when it is checked. Any other value
    * returns normally.
    */
   public static final void throwIfFailure(Object result) {
      if (result instanceof Failure) {
         throw sneakyThrow(((Failure)result).exception);
      }
   }

   public static ContextScope createCoroutineScope(CoroutineContext context) {
      // A context without a job gets a new RootJob, so the scope always has a job.
      if (context.get(JobKey.INSTANCE) == null) {
         context = context.plus(new RootJob(null));
      }

      return new ContextScope(context);
   }

   /**
    * A null exception throws NullPointerException naming the caller, so a Failure never holds
    * null.
    */
   public static final Failure createFailure(Throwable exception) {
      checkParameterNotNull(exception, "exception");
      return new Failure(exception);
   }

   /**
    * The job found in the context must be a JobImpl, or the cast throws ClassCastException.
    */
   public static void cancelJob(CoroutineContext context, CancellationException cause) {
      Job job = (Job)context.get(JobKey.INSTANCE);
      // A context with no job leaves nothing to cancel.
      if (job != null) {
         ((JobImpl)job).cancel(cause);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so thrown propagates unchanged whatever its type. The
      // declared return value is never produced; it only lets callers write throw
      // sneakyThrow(...).
      throw (T) thrown;
   }
}
