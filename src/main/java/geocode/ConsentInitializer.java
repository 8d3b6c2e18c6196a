/*
 * Callback with a single method, so a lambda can implement it.
 */
package geocode;

/**
 * Told when the consent flow has ended (or was not needed), so that consent-dependent services
 * can pick up the current consent.
 */
public interface ConsentInitializer {
    void initConsent();
}
