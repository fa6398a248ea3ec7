package mobi.obvirix.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play billing, which can't be had here: it answers unpaid and owns no
 * subscription. Only a test's own call to setPaid marks a purchase as paid.
 */
public final class PlayBilling {
    private static boolean paid = false;
    private static final ArrayList<String> owned = new ArrayList<String>();

    /** True only when a test has set purchases paid; the SKU is then owned. */
    public static synchronized boolean purchase(final String sku) {
        if (paid && !owned.contains(sku)) {
            owned.add(sku);
        }
        return paid;
    }

    public static synchronized List<String> getOwnedSubscriptions() {
        return new ArrayList<String>(owned);
    }

    /** For tests only. */
    public static synchronized void setPaid(final boolean isPaid) {
        paid = isPaid;
    }
}
