/*
 * Read-only car model record with id, model name, brand, company and series names, displacement
 * and year name. All are strings that start empty, so the getters return "" rather than null until
 * a field is set.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class CarModel implements Serializable {

	private String id = "";
	private String name = "";
	private String brandName = "";
	private String companyName = "";
	private String seriesName = "";
	private String displacement = "";
	private String yearName = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getDisplacement() {
		return displacement;
	}

	public String getYearName() {
		return yearName;
	}
}
