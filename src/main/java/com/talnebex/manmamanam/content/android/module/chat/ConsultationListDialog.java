/*
 * Shows a list of CallInfo entries in a dialog under a title. The constructor wraps each entry, in
 * the given order, with a false flag and builds the adapter at once. onCreate then builds the view
 * in code, a title over a RecyclerView. The outcome of a call request is passed straight to the
 * adapter, which decides how its rows show it.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.common.entity.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An instructor's phone or chat consultations under a title, each row opening to its actions; a
 * call request's outcome is shown on its row.
 */
public class ConsultationListDialog extends Dialog
{
    private final ConsultationListAdapter adapter;
    private final String title;

    public ConsultationListDialog(Context context, List<CallInfo> callInfos, String title, CallInfoElementClickListener listener)
    {
        super(context);
        this.title = title;
        List<ConsultationListAdapter.CallInfoWrapper> wrappers = new ArrayList<>();
        for (CallInfo callInfo : callInfos)
            wrappers.add(new ConsultationListAdapter.CallInfoWrapper(false, callInfo));
        adapter = new ConsultationListAdapter(context, wrappers, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        int padding = AndroidUtilities.dp(16);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the height left under the title and scroll
        // inside it.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * The adapter exists from construction, so these calls reach it even before the dialog is
     * shown.
     */
    public void performCallFailed()
    {
        adapter.performCallFailed();
    }

    public void performCallSucceeded()
    {
        adapter.performCallSucceeded();
    }
}
