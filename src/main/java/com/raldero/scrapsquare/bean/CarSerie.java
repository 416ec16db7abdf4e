/*
 * One car series with id, name, brand name and logo, plus companyId and companyName, which are the
 * only fields with setters. DataCarSeriesOfBrand.Company fills those two fields, and
 * ChooseCarSeriesAdapter compares the companyId of adjacent rows to decide where a company label
 * appears.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class CarSerie implements Serializable {

	private int id;
	private String name = "";
	private String brandName = "";
	private String brandLogo = "";
	private int companyId;
	private String companyName = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandLogo() {
		return brandLogo;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
