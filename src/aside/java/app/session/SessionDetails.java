/*
 * Wraps one session id string as a value object whose equality, hash and text form all come from
 * that id alone.
 */
package app.session;

import app.util.AppUtils;

public final class SessionDetails {
    public final String sessionId;

    public SessionDetails(String sessionId) {
        // hashCode later dereferences sessionId with no null guard, so the constructor checks it
        // before storing it.
        AppUtils.checkParameterNotNull(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionDetails)) {
            return false;
        }
        SessionDetails sessionDetails = (SessionDetails) obj;
        if (!AppUtils.objectEquals(this.sessionId, sessionDetails.sessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.sessionId.hashCode();
    }

    @Override
    public final String toString() {
        return "SessionDetails(sessionId=" + this.sessionId + ")";
    }
}
