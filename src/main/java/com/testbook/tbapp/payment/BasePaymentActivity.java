/*
 * Base activity for buying tests; registerTests only shows a short "Payment is not available"
 * toast and registers nothing with its arguments.
 */
package com.testbook.tbapp.payment;

import android.app.Activity;
import android.widget.Toast;

import com.testbook.tbapp.models.misc.Test;

/**
 * Stand-in for the payment flow: the billing service is not rebuilt here, so every purchase
 * answers unpaid and nothing is registered.
 */
public class BasePaymentActivity extends Activity {

    public void registerTests(Test test, String[] sources) {
        Toast.makeText(this, "Payment is not available", Toast.LENGTH_SHORT).show();
    }
}
