/*
 * Shows a product's specifications. It reads the product id from the arguments, fetches the
 * specification list from ShopService in a background task, and appends one SpecsView per entry to
 * specsLayout. The back button defers to the activity's back handling.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.widget.SpecsView;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.service.ShopService;

import java.util.List;

public class SpecificationsFragment extends StandardFragment
{
    /**
     * Filled only in the task's onPostExecute, one child per specification.
     */
    LinearLayout specsLayout;

    protected ShopService shopService = ApplicationContext.getInstance().getService(ShopService.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_product_specifications, null);
        specsLayout = (LinearLayout) rootView.findViewById(R.id.spec_layout);
        // Bundle.getLong returns 0 when "id" is absent, so the caller must store the product id
        // under that key.
        final long id = getArguments().getLong("id");
        View backBtn = rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        CAsyncTask<Long, Void, List<Product.Specification>> task = new CAsyncTask<Long, Void, List<Product.Specification>>() {
            @Override
            protected List<Product.Specification> doInBackground(Long... params) {
                // params[0] is the id passed to execute below.
                return shopService.getProductSpecs(params[0]);
            }

            @Override
            protected void onPostExecute(List<Product.Specification> specifications) {
                super.onPostExecute(specifications);
                // Views are added in list order, each bound to its own specification; specsLayout
                // is not cleared first, so new views are appended after any it already holds.
                for (Product.Specification specification : specifications) {
                    SpecsView specsView = new SpecsView(getContext());
                    specsView.bind(specification);
                    specsLayout.addView(specsView);
                }
            }
        };
        // Starts the fetch after the views are wired, so the results arrive after onCreateView has
        // returned the root view.
        task.execute(id);
        return rootView;
    }
}
