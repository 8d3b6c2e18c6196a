// Stand-in for the Car App Library's ConstraintManager (androidx.car.app.constraints, not served by any registry).
package androidx.car.app.constraints;

/** The host's limits on how much a template may show. */
public class ConstraintManager {
    public static final int CONTENT_LIMIT_TYPE_PLACE_LIST = 2;
    public static final int CONTENT_LIMIT_TYPE_PANE = 4;

    public ConstraintManager() {
    }

    /** Rows a place list (6) or a pane (4) may have. */
    public int getContentLimit(int contentLimitType) {
        // Fixed limits in this stub; the Car App Library asks the host, whose limits vary by host.
        switch (contentLimitType) {
            case CONTENT_LIMIT_TYPE_PLACE_LIST:
                return 6;
            case CONTENT_LIMIT_TYPE_PANE:
                return 4;
            default:
                throw new IllegalArgumentException("Unknown content limit type " + contentLimitType);
        }
    }
}
