/*
 * Serializable paging state that starts at page 1 with 20 items per page.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.io.Serializable;

/**
 * 分页
 */
public class PageBeen implements Serializable {
    private static final long serialVersionUID = -3993935201955974586L;
    public int pageNo = 1;
    public int pageSize = 20;

    /**
     * Synchronized so that concurrent increments of pageNo are not lost.
     */
    public synchronized void addPage() {
        pageNo++;
    }
}
