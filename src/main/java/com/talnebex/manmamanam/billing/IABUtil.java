/*
 * Contract for an in-app billing helper: bind it to a fragment or activity with a result listener,
 * check whether billing is available, start purchases, pass activity results back, and dispose of
 * it when done.
 */
package com.talnebex.manmamanam.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface IABUtil {
    void init(Fragment activity, IABResponseListener listener);

    void init(Activity activity, IABResponseListener listener);

    boolean iabEnabled(Context context);

    void purchase(String productId, int requestCode, String extraData);

    void dispose();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    boolean verifyDeveloperPayload(String purchase);
}
