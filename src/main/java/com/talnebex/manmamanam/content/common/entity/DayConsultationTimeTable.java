/*
 * Plain holder for a date stored as a long and that day's hour slots.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class DayConsultationTimeTable extends StandardEntity {
    public long date;
    public List<HourTimeTable> hourTimeTables;
}
