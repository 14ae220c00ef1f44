/*
 * Builds and shows a dialog listing the seven days from today's midnight, each with the open spans
 * of one or more timetables. The public show methods gather parallel lists of timetables and
 * display names from consultations, phone consultations or a group. The private show turns these
 * into day rows, walking each timetable through each day in addOpenSpans. The rows go to a Telerik
 * list whose holders all use the one item type chosen by the caller.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.Consultation;
import com.talnebex.manmamanam.content.common.entity.DayConsultationTimeTable;
import com.talnebex.manmamanam.content.common.entity.HourTimeTable;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.TimeTable;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The open hours of the coming week, a day a row: those of consultations (or phone consultations)
 * by their timetables, or of a group chat.
 */
public class InstructorTimeTableDialog
{
    private static final int DAYS = 7;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A list of Consultation or PhoneCallInfo. */
    public static void show(Context context, List timed)
    {
        List<TimeTable> tables = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Items of any other type are skipped. The tables and names lists grow together, so index
        // i of each belongs to the same item.
        for (Object item : timed)
        {
            if (item instanceof Consultation)
            {
                tables.add(((Consultation) item).TimeTable);
                names.add(((Consultation) item).Title);
            }
            else if (item instanceof PhoneCallInfo)
            {
                tables.add(((PhoneCallInfo) item).TimeTable);
                names.add(((CallInfo) item).Title);
            }
        }
        show(context, tables, names, TimeTableDayViewHolder.Consultation);
    }

    public static void show(Context context, PublicGroup group)
    {
        List<TimeTable> tables = new ArrayList<>();
        tables.add(group.TimeTable);
        List<String> names = new ArrayList<>();
        names.add(group.Name);
        show(context, tables, names, TimeTableDayViewHolder.PublicGroup);
    }

    private static void show(Context context, List<TimeTable> tables, List<String> names, final int itemType)
    {
        final List<DayConsultationTimeTable> days = new ArrayList<>();
        // This is midnight of the current day, from ApplicationContext's NTP time in the default
        // time zone. Day d then starts d * DAY later.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(ApplicationContext.getInstance().getNTPTime());
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        for (int d = 0; d < DAYS; d++)
        {
            DayConsultationTimeTable day = new DayConsultationTimeTable();
            day.date = midnight.getTimeInMillis() + d * DAY;
            day.hourTimeTables = new ArrayList<>();
            for (int i = 0; i < tables.size(); i++)
                addOpenSpans(day, tables.get(i), names.get(i));
            days.add(day);
        }
        RadListView list = new RadListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ListViewAdapter(days)
        {
            @Override
            public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // The viewType argument is ignored; every row uses the itemType the caller chose.
                return TimeTableDayViewHolder.create(parent, itemType);
            }

            @Override
            public void onBindViewHolder(ListViewHolder holder, int position)
            {
                ((TimeTableDayViewHolder) holder).bind((DayConsultationTimeTable) getItem(position));
            }
        });
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(list);
        dialog.show();
    }

    /** Each span of the day during which the timetable is open, from one change to the next. */
    private static void addOpenSpans(DayConsultationTimeTable day, TimeTable table, String name)
    {
        // nextChange is taken as a distance from t, and a negative value means no further change.
        // Example: a table open from 9:00 to 12:00 gives a closed step from 0:00 to 9:00, then an
        // open step from 9:00 to 12:00 that is recorded, then steps from 12:00 onward. The last
        // step is cut at the day's end.
        long end = day.date + DAY;
        long t = day.date;
        while (t < end)
        {
            boolean open = TimeTable.isOpen(table, t);
            // A null table has no changes, so the loop makes one step over the whole day. That
            // step is added only if TimeTable.isOpen reports it open.
            long change = table == null ? -1 : table.nextChange(t);
            long next = change < 0 ? end : Math.min(end, t + change);
            if (open)
                day.hourTimeTables.add(new HourTimeTable(t, name, next));
            // An open span reaching the day's end is recorded before the loop stops.
            if (change < 0)
                break;
            t = next;
        }
    }
}
