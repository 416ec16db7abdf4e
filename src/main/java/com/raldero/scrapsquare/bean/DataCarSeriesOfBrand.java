/*
 * Series of one brand grouped by company: each Company holds its id, its name and its CarSerie
 * list.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataCarSeriesOfBrand implements Serializable {

	private List<Company> companyList = new ArrayList<Company>();

	public List<Company> getCompanyList() {
		return companyList;
	}

	public static class Company implements Serializable {

		private int companyId;
		private String companyName = "";
		private List<CarSerie> seriesList = new ArrayList<CarSerie>();

		public int getCompanyId() {
			return companyId;
		}

		public List<CarSerie> getSeriesList() {
			return seriesList;
		}

		/**
		 * Copies this company's id and name into each of its series.
		 */
		public void setCarSeriesCompany() {
			// Must run before the series are listed through ChooseCarSeriesAdapter, which decides
			// where to show company labels from each CarSerie's companyId.
			for (CarSerie carSerie : seriesList) {
				carSerie.setCompanyId(companyId);
				carSerie.setCompanyName(companyName);
			}
		}
	}
}
