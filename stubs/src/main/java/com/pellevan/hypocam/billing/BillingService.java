/*
 * Stand-in for the app store's billing service (in-app purchases of paid packs). There is no
 * store to pay at here: every purchase is answered as not paid, unless a test has set it paid.
 */
package com.pellevan.hypocam.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
    /**
     * The answer to a purchase, given on the main thread.
     */
    public interface OnPurchaseListener {
        void onPurchaseFinished(String id, boolean paid);
    }

    private static final Set<String> sPaid = new HashSet<>();

    /**
     * For tests only: whether the purchases of the pack id are answered as paid.
     */
    public static void setPaid(String id, boolean paid) {
        if (paid)
            sPaid.add(id);
        else
            sPaid.remove(id);
    }

    /**
     * Starts the purchase of the pack id; the listener gets the answer later.
     */
    public static void purchase(String id, OnPurchaseListener listener) {
        boolean paid = sPaid.contains(id);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(id, paid));
    }
}
