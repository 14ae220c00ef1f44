/*
 * Row for a single option choice, where the inflated root view is itself the TextView showing the
 * choice's title. On bind it colours the text from the component's hex colour, or black when there
 * is none. It also copies the component's selected flag into the view's selected state. On click
 * it flips that state and reports the section and position to the listener.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.OptionSection;
import com.telerik.widget.list.ListViewHolder;

public class ProductOptionSectionComponentViewHolder extends ListViewHolder
{
    public ProductOptionSectionComponentViewHolder(View itemView, int itemType)
    {
        super(itemView);
    }

    public static ProductOptionSectionComponentViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.select_product_specs_list_item, parent, false);
        return new ProductOptionSectionComponentViewHolder(view, itemType);
    }

    public void bind(OptionSection.Component component, final int sectionNumber, final ProductOptionSectionSelectListener productOptionSectionSelectListener, final int position)
    {
        ((TextView) itemView).setText(component.Title);
        // A null colour falls back to black so that a recycled row never keeps the previous
        // choice's colour.
        if (component.Color != null)
            ((TextView) itemView).setTextColor(Utils.parseHexColor(component.Color, 0, "FF"));
        else
            ((TextView) itemView).setTextColor(Color.BLACK);
        // The selection is restored on every bind, because a recycled view would otherwise keep
        // the selected state of its previous item.
        itemView.setSelected(component.isSelected);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the view's state is toggled here, and the component's isSelected flag is
                // not written. Keeping the data in step is left to whoever handles the callback.
                itemView.setSelected(!itemView.isSelected());
                if (productOptionSectionSelectListener != null)
                    productOptionSectionSelectListener.onComponentSelect(sectionNumber, position);
            }
        });
    }
}
