/*
 * One consultation slot: start and finish times as longs plus the consultation name, all set by
 * the only constructor. There is no no-argument constructor.
 */
package com.talnebex.manmamanam.content.common.entity;

public class HourTimeTable extends StandardEntity {

    public long startTime;

    public String consultationName;

    public long finishTime;

    public HourTimeTable(long startTime, String consultationName, long finishTime) {
        this.startTime = startTime;
        this.consultationName = consultationName;
        this.finishTime = finishTime;
    }
}
