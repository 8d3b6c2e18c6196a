/*
 * Tracks whether the pro product is owned, keeping the result in purchaseState and reporting it to
 * registered listeners. The constructor registers this object as the billing client's purchase
 * listener and calls refresh, which connects when needed and then queries in-app purchases.
 * purchase fetches the pro product's details before launching the billing flow, whose results come
 * back through onPurchasesUpdated. Both paths end in updatePurchaseState, which recomputes the
 * state from the whole purchase list. The static instance must be assigned before getInstance is
 * used.
 */
package app.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import de.alratia.fuellocator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Knows whether the pro version was bought, from the purchases that Play Billing reports, and
 * offers the purchase. Purchase states: 0 not known yet, 1 basic, 2 pro.
 */
public final class ConfigManager implements PurchasesUpdatedListener {

    /**
     * Nothing in this class assigns it, so getInstance throws until it is set.
     */
    public static ConfigManager instance;

    /** The in-app product that unlocks the pro features. */
    public static final String PRO_PRODUCT_ID = "pro_version";

    public final Context context;
    /**
     * updatePurchaseState iterates over a copy, so a listener may add or remove listeners during
     * its callback.
     */
    public final ArrayList<DialogResultListener> listeners = new ArrayList<>();
    public final BillingClient billingClient;
    /**
     * Stays 0 until a purchase query or a purchase update first succeeds.
     */
    public int purchaseState = 0;

    public ConfigManager(Context context) {
        this.context = context;
        // Play Billing requires enablePendingPurchases before build; purchase results come back to
        // onPurchasesUpdated here.
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        refresh();
    }

    public static ConfigManager getInstance() {
        if (ConfigManager.instance == null) {
            throw new IllegalArgumentException("ConfigManager.initInstance() must be called before ConfigManager.getInstance()");
        }
        return ConfigManager.instance;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Asks Play Billing for the user's purchases, connecting first when needed.
     */
    public void refresh() {
        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A failed setup changes nothing and is not retried until refresh runs again.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // the next refresh connects again
                }
            });
        }
    }

    public void queryPurchases() {
        // Results arrive on a callback; a non-OK result leaves purchaseState and the listeners
        // untouched.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                updatePurchaseState(purchases, false);
            }
        });
    }

    /**
     * The purchase dialog: what pro brings, and the button that starts the purchase.
     */
    public void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.unlock_pro)
                .setMessage(R.string.purchase_dialog_message)
                .setPositiveButton(R.string.unlock_pro, (dialog, which) -> purchase(activity))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void purchase(Activity activity) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(PRO_PRODUCT_ID))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The billing flow is launched from the fetched details, so a failed lookup shows a toast
        // and never reaches the listeners.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            } else {
                Toast.makeText(activity, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // true marks a purchase result, so listeners hear it even when the state is unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            updatePurchaseState(purchases, true);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the item is already owned, querying again lets the stored purchase set the
            // state.
            refresh();
        }
    }

    /**
     * Pro when a completed purchase holds the pro product. Listeners hear every purchase result,
     * and a refresh only when it changes the state.
     */
    public void updatePurchaseState(List<Purchase> purchases, boolean purchased) {
        // Only a completed purchase of the pro product yields 2; pending purchases, other products
        // or an empty list keep 1.
        int state = 1;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(PRO_PRODUCT_ID)) {
                state = 2;
            }
        }
        // For example, from 0 a query with no purchases gives 1 and notifies listeners, while an
        // identical later query notifies no one.
        boolean changed = state != purchaseState;
        purchaseState = state;
        if (changed || purchased) {
            for (DialogResultListener listener : new ArrayList<>(listeners)) {
                listener.onDialogResult(state);
            }
        }
    }
}
