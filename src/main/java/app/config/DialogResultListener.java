/*
 * ConfigManager.updatePurchaseState passes it 1 for basic or 2 for pro.
 */
package app.config;

/**
 * Hears the purchase state after a purchase, or when a refresh finds it changed.
 */
public interface DialogResultListener {
    void onDialogResult(int purchaseState);
}
