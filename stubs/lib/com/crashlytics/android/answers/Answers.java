/*
 * Stand-in for Crashlytics Answers, an outside analytics service that is not rebuilt: events go
 * to the device log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers
{
    private static final Answers instance = new Answers();

    public static Answers getInstance()
    {
        return instance;
    }

    private void log(AnswersEvent<?> event)
    {
        // Events are only written to the device log here; Answers sends them to its service.
        Log.d("Answers", event.toString());
    }

    public void logCustom(CustomEvent event)
    {
        log(event);
    }

    public void logSearch(SearchEvent event)
    {
        log(event);
    }

    public void logPurchase(PurchaseEvent event)
    {
        log(event);
    }

    public void logStartCheckout(StartCheckoutEvent event)
    {
        log(event);
    }

    public void logAddToCart(AddToCartEvent event)
    {
        log(event);
    }
}
