/*
 * Paging request bean that adds a start and end time range.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class AccountRecordsBeen extends PageBeen {
    private static final long serialVersionUID = 7006351525119776562L;
    public long startData;
    public long endDate;
}
