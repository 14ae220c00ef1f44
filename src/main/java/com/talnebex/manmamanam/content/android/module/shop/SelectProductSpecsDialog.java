/*
 * Presents a product's option sections, each a list of components, and lets the user pick one
 * component per section before continuing. The constructor stores the sections and a
 * ProductSelectListener, then init sets up the window and the list. The
 * ProductOptionSectionSelectListener handed to ProductOptionSectionListAdapter marks the tapped
 * component and records it under its section index in selectedComponent. It enables continueBtn
 * once every section has a choice, and pressing continue notifies the listener and dismisses the
 * dialog.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.OptionSection;
import com.telerik.widget.list.RadListView;

import java.util.List;

public class SelectProductSpecsDialog extends Dialog
{
    private List<OptionSection> optionSectionList;
    private View continueBtn;
    private ProductSelectListener productSelectListener;
    private ProductOptionSectionListAdapter adapter;
    /**
     * Keyed by option section index and holding the component chosen there, so its size is the
     * number of sections that already have a choice.
     */
    private SparseArray<OptionSection.Component> selectedComponent = new SparseArray<>();

    public SelectProductSpecsDialog(@NonNull Context context, List<OptionSection> optionSectionList, ProductSelectListener productSelectListener)
    {
        super(context);
        this.optionSectionList = optionSectionList;
        this.productSelectListener = productSelectListener;
        // Runs inside the constructor, so the window and content are fully set before the dialog
        // can be shown.
        init();
    }

    private void init()
    {
        Window window = getWindow();
        if (window != null)
        {
            // A transparent window background lets the layout's own background define the visible
            // shape, and windowAnimations applies the slide style on show and dismiss.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.SlideDialogAnimation;
        }

        // Must come before setContentView, because Android rejects a window feature request after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_product_specs);

        RadListView optionSectionListView = (RadListView) findViewById(R.id.optionSectionListView);
        continueBtn = findViewById(R.id.continueBtn);

        ProductOptionSectionSelectListener selectOptionListener = new ProductOptionSectionSelectListener()
        {
            @Override
            public void onComponentSelect(int optionSectionIndex, int componentIndex)
            {
                List<OptionSection.Component> componentList = optionSectionList.get(optionSectionIndex).Components;
                int size = componentList.size();
                // Walks every component of the tapped section so that only the tapped index stays
                // selected and all the others are cleared.
                for(int i = 0; i < size; i++)
                {
                    OptionSection.Component component = componentList.get(i);
                    if (i == componentIndex)
                    {
                        component.isSelected = true;
                        // SparseArray.append replaces the entry when the key is already present,
                        // so choosing again in a section keeps one entry for it. With 3 sections,
                        // choices in sections 0 and 2 give size 2, and continue stays disabled
                        // until section 1 is chosen.
                        selectedComponent.append(optionSectionIndex,component);
                    }
                    else
                        component.isSelected = false;
                }
                if (adapter != null)
                    adapter.notifyItemChanged(optionSectionIndex);
                if (selectedComponent.size() == optionSectionList.size())
                    continueBtn.setEnabled(true);
                else
                    continueBtn.setEnabled(false);
            }
        };

        RecyclerView.ItemAnimator itemAnimator = ((RecyclerView) optionSectionListView).getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // With a null section list no adapter is attached, so no selection can ever enable
        // continueBtn.
        if(optionSectionList != null)
        {
            adapter = new ProductOptionSectionListAdapter(optionSectionList, selectOptionListener);
            optionSectionListView.setAdapter(adapter);
        }

        continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is optional; the dialog is dismissed whether or not one was given.
                if (productSelectListener != null)
                    productSelectListener.onOptionsSelected();
                dismiss();
            }
        });

    }

    interface ProductSelectListener
    {
        void onOptionsSelected();
    }
}
