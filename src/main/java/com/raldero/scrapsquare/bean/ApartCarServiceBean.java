/*
 * Answer of a service listing: the ret status string and serviceList of ApartCarServiceListBean,
 * which starts empty.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApartCarServiceBean implements Serializable {

	private String ret = "";
	private List<ApartCarServiceListBean> serviceList = new ArrayList<ApartCarServiceListBean>();

	public String getRet() {
		return ret;
	}

	public List<ApartCarServiceListBean> getServiceList() {
		return serviceList;
	}

	/**
	 * One service entry: id, name, term, image URL, url and cTime, all strings that start empty
	 * and are exposed only through getters.
	 */
	public static class ApartCarServiceListBean implements Serializable {

		private String id = "";
		private String name = "";
		private String term = "";
		private String imgUrl = "";
		private String url = "";
		private String cTime = "";

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTerm() {
			return term;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getUrl() {
			return url;
		}

		public String getcTime() {
			return cTime;
		}
	}
}
