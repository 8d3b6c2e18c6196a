/*
 * Compiles both strings once when constructed, so a malformed pattern throws
 * PatternSyntaxException from the constructor rather than at match time.
 */
package regions;

import java.util.regex.Pattern;

/**
 * The patterns a POI must match for a region's style: one for its area, one for its key.
 */
public final class RegionId {
    public final Pattern regionPattern;
    public final Pattern keyPattern;

    public RegionId(String region, String key) {
        this.regionPattern = Pattern.compile(region);
        this.keyPattern = Pattern.compile(key);
    }
}
