// Stand-in for the Play Store billing service (in-app billing v3): only what the app's IabHelper
// asks of it. It answers unpaid: nothing is owned unless a test marks a product owned with
// setOwned, and no purchase is ever completed.
package stubs.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BillingStore {

    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> owned = new LinkedHashSet<String>();

    private BillingStore() {
    }

    /** For tests: marks the product (SKU) as owned by the user, or no longer owned. */
    public static synchronized void setOwned(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    /** In-app billing is available, so the helper's setup succeeds. */
    public static int isBillingSupported() {
        return RESULT_OK;
    }

    /** The SKUs the user owns, in the order they were marked. */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(owned);
    }

    /**
     * A purchase request for the SKU. Nobody pays here: the purchase screen is left without
     * buying, so the answer is always RESULT_USER_CANCELED and nothing becomes owned.
     */
    public static int buy(String sku) {
        return RESULT_USER_CANCELED;
    }
}
