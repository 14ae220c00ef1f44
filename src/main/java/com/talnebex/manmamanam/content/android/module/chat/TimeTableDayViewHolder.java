/*
 * Shows one day of a timetable as a list row, with a Persian-calendar date header, a nested list
 * of hour entries and an empty-day message. The constructor picks the empty message by item type
 * and installs an empty hour adapter. bind then fills the date fields and moves the day's hours
 * into that same adapter, so it relies on the cast to HourListAdapter holding.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.calendar.dateutil.PersianCalendar;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.DayConsultationTimeTable;
import com.talnebex.manmamanam.content.common.entity.HourTimeTable;
import com.telerik.widget.list.ListViewHolder;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

public class TimeTableDayViewHolder extends ListViewHolder {

    /**
     * Item types for the constructor: PublicGroup selects the first empty-day message, and any
     * other value the second.
     */
    public static final int PublicGroup = 1;
    public static final int Consultation = 2;
    private RadListView consultationTimeList;
    private TextView monthNameTxt;
    private TextView dayTxt;
    private TextView yearTxt;
    private TextView emptyTxt;

    public TimeTableDayViewHolder(View itemView, int itemType) {
        super(itemView);
        consultationTimeList = (RadListView) itemView.findViewById(R.id.consultation_time_list);
        monthNameTxt = (TextView) itemView.findViewById(R.id.monthNameTxt);
        dayTxt = (TextView) itemView.findViewById(R.id.dayTxt);
        yearTxt = (TextView) itemView.findViewById(R.id.yearTxt);
        emptyTxt = (TextView) itemView.findViewById(R.id.emptyText);

        if (itemType == PublicGroup)
            emptyTxt.setText("\u062f\u0631 \u0627\u06cc\u0646 \u0631\u0648\u0632 \u06af\u0631\u0648\u0647 \u0628\u0633\u062a\u0647 \u0627\u0633\u062a.");
        else
            emptyTxt.setText("\u062f\u0631 \u0627\u06cc\u0646 \u0631\u0648\u0632 \u0645\u0634\u0627\u0648\u0631\u0647\u200c\u0627\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.");



        // The nested list starts with an empty adapter that bind reuses instead of creating a new
        // one each time.
        List<HourTimeTable> items = new ArrayList<HourTimeTable>();

        HourListAdapter adapter = new HourListAdapter(items);

        consultationTimeList.setAdapter(adapter);
    }


    /**
     * Inflates the day layout without attaching it, leaving that to the parent list, and passes
     * itemType on for the empty-message choice.
     */
    public static TimeTableDayViewHolder create(ViewGroup parent, int itemType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.instructor_day_time_table_item, parent, false);

        return new TimeTableDayViewHolder(view, itemType);
    }

    public void bind(DayConsultationTimeTable dayConsultationTimeTable) {


        // The date is turned into Persian calendar fields; the day and year digits go through
        // Utils.persianNumbers before display.
        PersianCalendar calendar = new PersianCalendar(dayConsultationTimeTable.date);
        int dayOfMonth = calendar.getPersianDay();
        String monthName = calendar.getPersianMonthName();
        int year = calendar.getPersianYear();


        monthNameTxt.setText(monthName);
        dayTxt.setText(Utils.persianNumbers(String.valueOf(dayOfMonth)));
        yearTxt.setText(Utils.persianNumbers(String.valueOf(year)));

        // INVISIBLE rather than GONE keeps the message's space in the layout when the day has
        // hours.
        if (dayConsultationTimeTable.hourTimeTables.isEmpty())
            emptyTxt.setVisibility(View.VISIBLE);
        else
            emptyTxt.setVisibility(View.INVISIBLE);
        HourListAdapter adapter = ((HourListAdapter) this.consultationTimeList.getAdapter());

        // Items are replaced only when the lists differ by equals, so binding the same day again
        // leaves the nested adapter untouched.
        if (!adapter.getItems().equals(dayConsultationTimeTable.hourTimeTables))
            ((HourListAdapter) this.consultationTimeList.getAdapter()).setItems(dayConsultationTimeTable.hourTimeTables);

    }

}
