/*
 * Shows one product as a list of sections and carries out the actions those sections post.
 * onCreateView reads the product id, hands the sections list to the adapter, registers for every
 * key in KEYS and starts load, which fetches the product and its related sections off the main
 * thread and rebuilds the list. Callbacks are posted to the application handler and acted on only
 * while a loaded product is on screen. Like and buy each run one service call in the background,
 * then update the title section or open the payment screen.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvotix.core.android.widget.support.CRecyclerView;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SendReviewDialog;
import com.talnebex.manmamanam.content.android.module.content.CommentActivity;
import com.talnebex.manmamanam.content.android.module.content.WebViewFragment;
import com.talnebex.manmamanam.content.android.module.wallet.payment.CreditPaymentFragment;
import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemDescriptionListSection;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemMediaListSection;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemRatingSection;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemSimpleLinkSection;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemSpecificationSection;
import com.talnebex.manmamanam.content.android.widget.productList.ProductItemTitleSection;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.ShopService;

import java.util.ArrayList;
import java.util.List;

/**
 * A product's page: pictures, title and price, description, reviews, specifications and related
 * products, in sections. Its buttons post callbacks that this fragment carries out: like, share,
 * buy (an invoice to pay), the specifications, the reviews and the full description.
 */
public class ProductItemFragment extends StandardFragment implements CallbackObserver
{
    /**
     * The callback keys this fragment registers for in onCreateView; perform handles each of them,
     * and onDestroyView drops all of them together with unregisterAll.
     */
    private static final int[] KEYS = {CallbackCenter.likeProduct, CallbackCenter.shareProduct, CallbackCenter.buyProduct,
            CallbackCenter.openProductSpecs, CallbackCenter.moreProductReviewClicked, CallbackCenter.sendReviewClicked,
            CallbackCenter.openWebViewLink};

    private final ShopService shopService = ApplicationContext.getInstance().getService(ShopService.class);
    /**
     * The sections the adapter shows; load refills it and like edits the title section in it, each
     * followed by a notify call on the adapter.
     */
    private final List<ListSection> sections = new ArrayList<>();
    private ProductItemSectionAdapter adapter;
    /**
     * Null until load succeeds; callback ignores every action while it is null, so perform can
     * read its fields without checks.
     */
    private Product product;
    private long productId;

    /**
     * The id is stored under "id", the same key onCreateView reads it back with.
     */
    public static ProductItemFragment newInstance(long productId)
    {
        ProductItemFragment fragment = new ProductItemFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("id", productId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        productId = getArguments().getLong("id");
        CRecyclerView list = new CRecyclerView(getContext());
        adapter = new ProductItemSectionAdapter(sections);
        list.setAdapter(adapter);
        // Every view creation registers the observers again and reloads the product; onDestroyView
        // unregisters them, so registrations do not pile up when the view is recreated.
        for (int key : KEYS)
            CallbackCenter.getInstance().registerObserver(key, this);
        // Started only after the adapter exists, since the result notifies it.
        load();
        return list;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes this fragment from every key at once, pairing with the registrations in
        // onCreateView.
        CallbackCenter.getInstance().unregisterAll(this);
    }

    private void load()
    {
        new CAsyncTask<Long, Void, List<ListSection>>()
        {
            // Carries the product from the background thread to onPostExecute, since the task's
            // own result is the related sections.
            Product loaded;

            @Override
            protected List<ListSection> doInBackground(Long... params)
            {
                loaded = shopService.getProduct(params[0]);
                // Related sections are fetched only for a product that was found; a missing
                // product leaves both null.
                return loaded == null ? null : shopService.getProductRelatedSections(params[0]);
            }

            @Override
            protected void onPostExecute(List<ListSection> related)
            {
                // The view may be gone by the time the request returns; nothing is shown then.
                if (getView() == null)
                    return;
                if (loaded == null)
                {
                    Toast.makeText(getContext(), "خطا در دریافت محصول.", Toast.LENGTH_SHORT).show();
                    return;
                }
                product = loaded;
                // The list is rebuilt from scratch on every load, so clearing first keeps sections
                // from repeating.
                sections.clear();
                // Order on screen: media when there is any, then title and price (always),
                // description, a link to the full description, ratings, specifications, and last
                // the related sections.
                if (product.Media != null && !product.Media.isEmpty())
                    sections.add(new ProductItemMediaListSection(product.Media, null));
                sections.add(new ProductItemTitleSection(product.Title, product.EnglishTitle, product.Price, product.IsLiked));
                if (product.Description != null)
                    sections.add(new ProductItemDescriptionListSection(product.Description));
                if (product.HasFullDescription)
                    sections.add(new ProductItemSimpleLinkSection(ProductItemSimpleLinkSection.TYPE_LINK_FULL_DESCRIPTION, product.Id));
                if (product.Reviews != null)
                    sections.add(new ProductItemRatingSection(product.Reviews));
                if (product.Specifications != null && !product.Specifications.isEmpty())
                    sections.add(new ProductItemSpecificationSection(product.Specifications));
                if (related != null)
                    sections.addAll(related);
                adapter.notifyDataSetChanged();
            }
        }.execute(productId);
    }

    @Override
    public void callback(final int key, final Object... params)
    {
        // Posting defers the action, and the check inside runs when the runnable runs, not when
        // the callback arrives.
        ApplicationContext.applicationHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the product page on screen acts; one under another page does not.
                if (product != null && getActivity() != null && isResumed())
                    perform(key, params);
            }
        });
    }

    private void perform(int key, Object... params)
    {
        // Share, specifications, web link and the review list work without a session. The session
        // check comes before review, like and buy, so without a session those only start
        // initUserSession and the action itself is not carried out. Keys not listed here do
        // nothing.
        if (key == CallbackCenter.shareProduct)
            ApplicationContext.share(getActivity(), product.Title, product.Title + "\n" + product.Description);
        else if (key == CallbackCenter.openProductSpecs)
        {
            Bundle arguments = new Bundle();
            arguments.putLong("id", product.Id);
            openFragment(SpecificationsFragment.class.getName(), arguments);
        }
        else if (key == CallbackCenter.openWebViewLink)
        {
            Bundle arguments = new Bundle();
            // The link callback carries the address as its first parameter.
            arguments.putString("URLAddress", (String) params[0]);
            openFragment(WebViewFragment.class.getName(), arguments);
        }
        else if (key == CallbackCenter.moreProductReviewClicked)
        {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("CONTENT_TO_SHOW_COMMENTS", product.Id);
            intent.putExtra("COMMENT_TYPE", CommentActivity.TYPE_PRODUCT_REVIEW);
            startActivity(intent);
        }
        else if (UserConfig.currentUserSession == null)
            ((StandardActivity) getActivity()).initUserSession();
        else if (key == CallbackCenter.sendReviewClicked)
            new SendReviewDialog(getActivity(), product.Reviews.CLID, product.Reviews.UserComment).show();
        else if (key == CallbackCenter.likeProduct)
            like();
        else if (key == CallbackCenter.buyProduct)
            buy();
    }

    private void openFragment(String name, Bundle arguments)
    {
        // FragmentHolderActivity receives the fragment's class name and its arguments as extras,
        // so each target opens in its own activity.
        Intent intent = new Intent(getActivity(), FragmentHolderActivity.class);
        intent.putExtra("FragmentName", name);
        intent.putExtra("FragmentBundle", arguments);
        startActivity(intent);
    }

    private void like()
    {
        // The new state is the opposite of the current one, taken before the request starts.
        final boolean like = !product.IsLiked;
        new CAsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                return like ? shopService.likeProduct(product.LLID) : shopService.unLikeProduct(product.LLID);
            }

            @Override
            protected void onPostExecute(Boolean done)
            {
                // A null result counts as failure, as does a view that is gone; the stored state
                // and the title section change only after the server reports success.
                if (!Boolean.TRUE.equals(done) || getView() == null)
                    return;
                product.IsLiked = like;
                // Every title section gets the new state and its position is redrawn.
                for (int i = 0; i < sections.size(); i++)
                    if (sections.get(i) instanceof ProductItemTitleSection)
                    {
                        ((ProductItemTitleSection) sections.get(i)).isLiked = like;
                        adapter.notifyItemChanged(i);
                    }
            }
        }.execute();
    }

    private void buy()
    {
        new CAsyncTask<Void, Void, PaymentMethodOptions>()
        {
            @Override
            protected PaymentMethodOptions doInBackground(Void... params)
            {
                return shopService.createProductInvoice(product.Id);
            }

            @Override
            protected void onPostExecute(PaymentMethodOptions options)
            {
                // Only the activity is needed to show the toast or start the payment screen, so
                // this checks getActivity rather than the view.
                if (getActivity() == null)
                    return;
                // A missing result or one without an invoice means no purchase; otherwise the
                // whole options object goes to CreditPaymentFragment as a serializable argument.
                if (options == null || options.invoice == null)
                {
                    Toast.makeText(getActivity(), "خرید ممکن نشد.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putSerializable("paymentMethodOption", options);
                openFragment(CreditPaymentFragment.class.getName(), arguments);
            }
        }.execute();
    }
}
