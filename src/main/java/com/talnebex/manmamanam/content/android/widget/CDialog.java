/*
 * Dialog builder whose content is the inflated changelog layout. Callers add buttons or a title
 * through the inherited builder methods, then create or show it.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;

public class CDialog extends AlertDialog.Builder {
    public CDialog(@NonNull Context context) {
        super(context);
        // The parent is null because the dialog supplies its own container when setView is
        // applied.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.app_changelog_dialog, null);
        TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        setView(dialogView);
    }
}
