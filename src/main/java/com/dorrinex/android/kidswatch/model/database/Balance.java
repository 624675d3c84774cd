/*
 * ActiveAndroid table t_balance: per-watch balance or data-usage query texts with their time as a
 * string.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 手表话费/流量查询的短信记录
 */
@Table(name = "t_balance")
public class Balance extends Model {

	@Column(name = "watchId")
	private long watchId;
	@Column(name = "opTime")
	private String opTime;
	@Column(name = "summary")
	private String summary;

	/**
	 * ActiveAndroid builds rows through this no-argument constructor when reading the table.
	 */
	public Balance() {
	}

	public String getOpTime() {
		return opTime;
	}

	public String getSummary() {
		return summary;
	}
}
