/*
 * Single-method callback with no arguments and no result.
 */
package listener;

/**
 * Handed to the response parsers so that they can tell the search that the server answered and
 * its response is being read.
 */
public interface PoiSearchListener {
    void reportRunning();
}
