/*
 * Dialog builder that shows the rate_app_dialog layout. Its txtNo, txtLater and txtRate views are
 * kept in fields that code in this package can reach.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;

public class RateAppDialogBuilder extends AlertDialog.Builder {

    /**
     * Package-private fields, set once in the constructor; they belong to the inflated view passed
     * to setView.
     */
    TextView txtNo,txtLater,txtRate;
    public RateAppDialogBuilder(Activity activity) {
        super(activity);
        LayoutInflater inflater = activity.getLayoutInflater(); // holding the context of the activity
        View dialogView = inflater.inflate(R.layout.rate_app_dialog, null);
        txtNo = (TextView)dialogView.findViewById(R.id.txtNo);
        txtLater = (TextView)dialogView.findViewById(R.id.txtLater);
        txtRate = (TextView)dialogView.findViewById(R.id.txtRate);
        setView(dialogView);
    }
}
