/*
 * Area row stored through xUtils in the AreaName_Bean table, with areaId as the primary key and
 * name, city, province and state columns.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "AreaName_Bean")
public class AreaName_Bean implements Serializable {

	/**
	 * autoGen = false means the database does not assign the key, so setAreaId must be called with
	 * a value before the row is saved.
	 */
	@Column(name = "areaId", isId = true, autoGen = false)
	private String areaId = "";
	@Column(name = "areaName")
	private String areaName = "";
	@Column(name = "city")
	private String city = "";
	@Column(name = "province")
	private String province = "";
	@Column(name = "state")
	private String state = "";

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setState(String state) {
		this.state = state;
	}
}
