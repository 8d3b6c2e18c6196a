// Stand-in for the Car App Library's HostValidator (androidx.car.app.validation, not served by any registry).
package androidx.car.app.validation;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Decides which host apps may connect, by package name. */
public final class HostValidator {
    public static final HostValidator ALLOW_ALL_HOSTS_VALIDATOR = new HostValidator(null);

    /** Allowed host packages; null allows every host. */
    private final Set<String> allowedHosts;

    private HostValidator(Set<String> allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    /**
     * Takes a bare package name, where the library's check takes a HostInfo.
     */
    public boolean isValidHost(String hostPackageName) {
        return allowedHosts == null || allowedHosts.contains(hostPackageName);
    }

    public static final class Builder {
        private final Context context;
        private final Set<String> allowedHosts = new HashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Adds the hosts of a string array; an entry is "certificate digest,package name" or just a
         * package name. Only the package name is checked here.
         */
        public Builder addAllowedHosts(int allowListResource) {
            for (String entry : context.getResources().getStringArray(allowListResource)) {
                allowedHosts.add(entry.substring(entry.lastIndexOf(',') + 1).trim());
            }
            return this;
        }

        public HostValidator build() {
            return new HostValidator(Collections.unmodifiableSet(new HashSet<>(allowedHosts)));
        }
    }
}
