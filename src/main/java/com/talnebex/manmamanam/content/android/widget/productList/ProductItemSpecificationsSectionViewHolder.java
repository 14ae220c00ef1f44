/*
 * Shows a product's specification box. Each bind clears the layout, adds one new SpecsView per
 * specification in list order, and wires the more button to broadcast openProductSpecs through
 * CallbackCenter. The constructor finds the layout and the button once, so a bind only rebuilds
 * the rows.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.widget.SpecsView;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

public class ProductItemSpecificationsSectionViewHolder extends ListSectionViewHolder<BannerListItem> {
    private View moreBtn;
    private LinearLayout specsLayout;


    public ProductItemSpecificationsSectionViewHolder(View itemView) {
        super(itemView);
        specsLayout = (LinearLayout)itemView.findViewById(R.id.specsLayout);
        moreBtn = itemView.findViewById(R.id.moreBtn);

    }

    public static ProductItemSpecificationsSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_specification_box, parent, false);
        return new ProductItemSpecificationsSectionViewHolder((itemView));

    }

    @Override
    public void bind(ListSection section) {
        ProductItemSpecificationSection productItemSpecificationSection = (ProductItemSpecificationSection) section;
        Context context = itemView.getContext();

        // Clearing first stops a recycled holder from adding new specs after the previous
        // product's. With two specs, the layout ends up with exactly two views.
        specsLayout.removeAllViews();
        for(Product.Specification specification: productItemSpecificationSection.specification) {
            // A fresh view is built for each entry on every bind, and no views are reused between
            // binds.
            SpecsView specsView = new SpecsView(context);
            specsView.bind(specification);
            specsLayout.addView(specsView);

        }


        // The listener is set again on each bind and carries no product data.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.openProductSpecs);
            }
        });
    }
}
