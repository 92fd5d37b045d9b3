/*
 * A stand-in for the payment gateway SDK (none is served by the registry and no payment can be
 * made here): every payment attempt answers "unpaid" with a fresh transaction id, on the main
 * thread after pay() returns.
 */
package com.paygateway;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PaymentGateway {

    public interface Callback {
        void onPaymentResult(String status, String txnId, String message);
    }

    private PaymentGateway() {
    }

    public static void pay(Activity activity, String amount, String title, String purpose,
                           final Callback cb) {
        final String txnId = "TXN" + System.currentTimeMillis()
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onPaymentResult("unpaid", txnId, "Payment not completed");
            }
        });
    }
}
