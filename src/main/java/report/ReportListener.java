/*
 * Single-method callback, so a lambda can implement it; the flag carries the outcome.
 */
package report;

/**
 * Hears how sending a report ended.
 */
public interface ReportListener {
    void onReportSent(boolean success);
}
