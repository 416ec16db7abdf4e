/*
 * Serializable record for a car series: id, manufacturer, guide price, two image paths, name and
 * energy type, plus brand fields. Strings default to "" and ints to 0, so an unset field reads as
 * empty or zero rather than null. getImagePath chooses between the two image paths, and toString
 * writes every field on its own line for logging.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class CarSerieOfFilt implements Serializable {
	private int id=0;// 车系ID
	private String hq="";// 厂商
	private String guidePrice = "";
	private String imagePath = "";
	private String imgPath="";
	private String hqurl="";
	private String name = "";
	private String active = "";// 能源类型
	
	// 拓展属性
	private String brandId = "";
	private String brandName = "";
	private String english="";
	private String brandImagePath= "";
	private int includeModel =0;	
	

	@Override
	public String toString() {
		// Each label is joined straight to its value with no separator. For example, id 12 prints
		// as "id12".
		return "CarSerie:"
				.concat("\nid" + id)
				.concat("\nhq" + hq) 
				.concat("\nguidePrice" + guidePrice)
				.concat("\nimagePath" + imagePath)
				.concat("\n imgPath" + imgPath) 
				.concat("\nhqurl" + hqurl)
				.concat("\nname" + name)
				.concat("\nbrandId" + brandId) 
				.concat("\nbrandName" + brandName) 
				.concat("\nactive" + active)
				.concat("\nenglish" + english)
				.concat("\nbrandImagePath" + brandImagePath) 
				.concat("\nincludeModel" + includeModel);
	}

	
	public String getBrandImagePath() {
		return brandImagePath;
	}

	public void setBrandImagePath(String brandImagePath) {
		this.brandImagePath = brandImagePath;
	}
	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHq() {
		return hq;
	}

	public void setHq(String hq) {
		this.hq = hq;
	}

	public String getGuidePrice() {
		return guidePrice;
	}

	public void setGuidePrice(String guidePrice) {
		this.guidePrice = guidePrice;
	}

	/**
	 * Returns imagePath when it is non-null and non-empty, and otherwise falls back to imgPath,
	 * which may itself be "". For example, imagePath "" and imgPath "a.jpg" returns "a.jpg".
	 */
	public String getImagePath() {
		if (imagePath != null && !"".equals(imagePath)) {
			return imagePath;
		} else {
			return imgPath;
		}
	}

	/**
	 * Setting null or "" here makes getImagePath fall back to imgPath.
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getHqurl() {
		return hqurl;
	}

	public void setHqurl(String hqurl) {
		this.hqurl = hqurl;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public int getIncludeModel() {
		return includeModel;
	}

	public void setIncludeModel(int includeModel) {
		this.includeModel = includeModel;
	}

	/**
	 * Returns the raw field, with no fallback to imagePath.
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
