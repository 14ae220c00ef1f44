/*
 * Shows one hour entry of a timetable: start and finish times formatted by Utils.getTime, the
 * session title, and a side bar tinted from the start time. create inflates the row layout and
 * builds the holder, and bind fills it for each entry.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.HourTimeTable;
import com.telerik.widget.list.ListViewHolder;

import java.util.Random;

public class TimeTableHourViewHolder extends ListViewHolder {

    private TextView sessionsTitle;
    private TextView startTimeTxt;
    private TextView finishTimeTxt;
    private View sideBar;

    public TimeTableHourViewHolder(View itemView, int itemType) {
        super(itemView);
        sessionsTitle = (TextView) itemView.findViewById(R.id.sessionsTitle);
        startTimeTxt = (TextView) itemView.findViewById(R.id.startTime);
        finishTimeTxt = (TextView) itemView.findViewById(R.id.finishTime);
        sideBar = itemView.findViewById(R.id.sideBar);

    }


    /**
     * Inflates the hour layout without attaching it, leaving that to the parent list.
     */
    public static TimeTableHourViewHolder create(ViewGroup parent, int itemType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.instructor_hour_time_table_item, parent, false);

        return new TimeTableHourViewHolder(view, itemType);
    }

    public void bind(HourTimeTable hourTimeTable) {

        startTimeTxt.setText(Utils.getTime(hourTimeTable.startTime));
        finishTimeTxt.setText(Utils.getTime(hourTimeTable.finishTime));
        sessionsTitle.setText(hourTimeTable.consultationName);

        // seeded by start time so the same session keeps its colour
        Random random = new Random(hourTimeTable.startTime);
        // Alpha is fixed at 255; red is drawn from 0 to 249 and green and blue from 0 to 254,
        // since nextInt excludes its bound. Entries with equal start times share a colour whatever
        // their title.
        int color = Color.argb(255, random.nextInt(250), random.nextInt(255), random.nextInt(255));
        sideBar.setBackgroundColor(color);

    }

}
