/*
 * Gathers several unrelated callback roles in one final class whose only state is the immutable
 * mode. apply turns its argument into bytes: mode 3 JSON-encodes a Report as UTF-8, and every
 * other mode serializes a protobuf message into an array of exactly its computed size. b reads
 * from a JsonReader, parsing a four-key object into a MapController by hand for mode 0 and
 * otherwise deferring to JsonTransform.parse. c sends an update's payload to the crash log,
 * dispatch hands mode and host to ConstraintManager.a, and then discards its argument. No method
 * depends on another being called first.
 */
package listeners;

import actions.Action;

import android.util.Base64;
import android.util.JsonReader;

import androidx.car.app.HostCall;

import callbacks.ItemCallback;

import com.google.android.gms.internal.ads.mm1;
import com.google.protobuf.d0_2;
import com.google.protobuf.o_2;

import crash.CrashLogger;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;
import de.alratia.osmlocator.base.fragments.SettingsFragment;

import encoding.ReportEncoder;

import entries.Entry;

import firebase.FirebaseManager;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;

import json.JsonObjectParser;
import json.JsonTransform;

import listeners.Listener;

import app.location.LocationDataModel;

import models.MapController;

import proto.ProtoMessage;

import providers.ProviderCallback;
import providers.ValueProvider;

import reports.Report;

import results.Result;

import tasks.PendingResult;
import tasks.ResultContinuation;

import text.Strings;

import transforms.ObjectTransformer;

import updates.Update;

/**
 * Shared implementation of several callbacks; {@code mode} selects the behaviour where a method serves more than one.
 */
public final class SharedCallbacks implements HostCall, JsonObjectParser, ItemCallback, ResultContinuation, Listener, ObjectTransformer, Action, ProviderCallback {
    /**
     * Set once in the constructor and never changed; it picks the branch in apply and b and is
     * forwarded unchanged by dispatch.
     */
    public final int mode;

    public SharedCallbacks(int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(Object obj) {
        // Only 3 encodes a Report as JSON; every other value treats the argument as a protobuf
        // message, so a mismatched mode and argument fails with ClassCastException.
        switch(mode) {
            case 3: {
                Report report = (Report) obj;
                // Calling getClass only forces a NullPointerException if the encoder instance is
                // null.
                ReportEncoder.instance.getClass();
                // The JSON text is turned into bytes with an explicit UTF-8 charset, so the result
                // does not depend on the platform default.
                return JsonTransform.encoder.encode(report).getBytes(Charset.forName("UTF-8"));
            }
            default: {
                d0_2 message = (ProtoMessage) obj;
                message.getClass();
                try {
                    // Keeps the IOException catch reachable for the compiler.
                    if (false) {
                        throw (IOException) null;
                    }
                    // The array is sized exactly to the computed length, so no trimming or copying
                    // is needed afterwards.
                    int j9 = message.j(null);
                    byte[] bArr = new byte[j9];
                    o_2 output = new o_2(bArr, j9);
                    message.l(output);
                    // The array is returned only when f equals the precomputed length j9; any
                    // other value raises IllegalStateException.
                    if (j9 - output.f == 0) {
                        return bArr;
                    }
                    throw new IllegalStateException("Did not write as much data as expected.");
                } catch (IOException e9) {
                    // The checked IOException is rethrown unchecked, so callers of apply need no
                    // throws clause.
                    throw new RuntimeException(Strings.concat(ProtoMessage.class, new StringBuilder("Serializing "), " to a byte array threw an IOException (should never happen)."), e9);
                }
            }
        }
    }

    /**
     * Reader errors and malformed JSON surface as IOException or as the reader's runtime
     * exceptions; nothing is caught here.
     */
    @Override
    public Object b(JsonReader jsonReader) throws IOException {
        switch (mode) {
            // Unknown keys are skipped, and missing keys leave the builder's fields as they are.
            case 0: {
                MapController mapController = new MapController(21);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    nextName.getClass();
                    // Keys are matched case-sensitively, and a repeated key simply overwrites the
                    // earlier value.
                    switch (nextName) {
                        case "name":
                            String nextString = jsonReader.nextString();
                            // A null name is rejected here with a NullPointerException.
                            if (nextString == null) {
                                throw new NullPointerException("Null name");
                            }
                            mapController.name = nextString;
                            break;
                        case "size":
                            // size and baseAddress must be JSON numbers or strings holding a long;
                            // otherwise nextLong throws.
                            mapController.size = jsonReader.nextLong();
                            break;
                        // An invalid Base64 value makes Base64.decode throw
                        // IllegalArgumentException, which escapes b.
                        case "uuid":
                            // Flag 2 is Base64.NO_WRAP; the decoded bytes become the uuid string
                            // via Report.CHARSET.
                            mapController.uuid = new String(Base64.decode(jsonReader.nextString(), 2), Report.CHARSET);
                            break;
                        case "baseAddress":
                            mapController.baseAddress = jsonReader.nextLong();
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                // endObject consumes the closing brace, which leaves the reader just past this
                // object for the caller.
                jsonReader.endObject();
                return mapController.build();
            }
            // Both case 1 and default parse the same way.
            case 1:
                return JsonTransform.parse(jsonReader);
            default:
                return JsonTransform.parse(jsonReader);
        }
    }

    /**
     * Only the payload is read, and it goes to the CrashLogger singleton with no mode check, so
     * every mode logs the same way.
     */
    @Override
    public void c(Update update) {
        CrashLogger.getInstance().log(update.payload);
    }

    /**
     * An argument that is not an IConstraintHost fails the cast with ClassCastException before
     * ConstraintManager.a is reached.
     */
    @Override
    public Object dispatch(Object obj) {
        // mode is passed along with the host so ConstraintManager.a can choose the request.
        return ConstraintManager.a(mode, (IConstraintHost) obj);
    }

    /**
     * A null argument passes the cast, so only a non-null value that is not a Result can make this
     * throw.
     */
    @Override
    public PendingResult then(Object obj) {
        // The result is ignored; the continuation always returns mm1.e(null).
        Result result = (Result) obj;
        return mm1.e(null);
    }
}
