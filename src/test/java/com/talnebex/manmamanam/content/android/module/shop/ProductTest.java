/*
 * Follows a product from the shop section of the home showcase to its page, likes it, and starts a
 * purchase whose invoice must list it. It then opens a related product over the first page and
 * pauses the first one. A buy tap on the second page must start an activity from the second page
 * only. The caught intents are what the checks rest on: getNextStartedActivity hands each intent
 * out once.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.content.Intent;
import android.view.View;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.ShopService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product, from the shop bundle of the home showcase, and its purchase.
 */
public class ProductTest extends BackendTest
{
    @Test
    public void productFromTheHomeShopTakesALikeAndOnlyThePageOnScreenBuys() throws Exception
    {
        returningUser();
        GhadamBeGhadamActivity home = Screen.start();
        View showcase = home.findViewById(R.id.mainShowcaseList);
        // The view holding the shop title is two levels below its section header. The "more" tap
        // is scoped to that header, so another section's "more" button cannot be hit.
        View header = (View) Screen.scrollTo(showcase, "فروشگاه").getParent().getParent();
        Screen.tap(header, "بیشتر");
        Screen.settle(home, 1500);
        Screen.tap(home.getWindow().getDecorView(), "کتاب راهنمای بارداری");
        Screen.settle(home, 1000);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), open.getComponent().getClassName());

        // The controller is kept so that the first page can be paused when the related product
        // opens.
        ActivityController<ProductActivity> first = Robolectric.buildActivity(ProductActivity.class, open).setup();
        ProductActivity product = first.get();
        Screen.settle(product, 1500);
        View page = product.getWindow().getDecorView();
        assertEquals("کتاب راهنمای بارداری", Screen.texts(page).get(0));
        Screen.tap(page.findViewById(R.id.likeBtn));
        Screen.settle(product, 1000);
        // The like must reach the backend, read back for product 1.
        assertTrue(new ShopService().getProduct(1).IsLiked);

        Screen.tap(page, "۴۵۰۰۰۰‌ریال"); // the price is the buy button
        Screen.settle(product, 1500);
        // The price tap starts the invoice screen in a FragmentHolderActivity, built here from the
        // caught intent.
        Intent payment = shadowOf(product).getNextStartedActivity();
        FragmentHolderActivity invoice = Robolectric.buildActivity(FragmentHolderActivity.class, payment).setup().get();
        Screen.settle(invoice, 1500);
        assertNotNull(Screen.scrollTo(invoice.getWindow().getDecorView(), "کتاب راهنمای بارداری"));

        // a related product over it: its buy button buys it alone
        Screen.tap(page, "کتاب تغذیه کودک");
        Screen.settle(product, 500);
        Intent related = shadowOf(product).getNextStartedActivity();
        // Robolectric does not pause an activity when another one starts, so the test pauses it to
        // put the first page behind the second.
        first.pause();
        ProductActivity second = Robolectric.buildActivity(ProductActivity.class, related).setup().get();
        Screen.settle(second, 1500);
        Screen.tap(second.getWindow().getDecorView(), "۳۸۰۰۰۰‌ریال");
        Screen.settle(second, 1500);
        assertNotNull(shadowOf(second).getNextStartedActivity());
        // The first page's payment intent was already taken, so null means the second buy tap
        // started nothing from the first page.
        assertNull(shadowOf(product).getNextStartedActivity());
    }
}
