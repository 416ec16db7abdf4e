/*
 * Mutable account record. Every column except authcode has a setter, and authcode, like ret, can
 * only be read. All values, including the coin count, are text, so numeric use needs parsing
 * first. Because userId is the key with autoGen off, it must be filled before the row is stored,
 * and it alone tells one stored user apart from another.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user: the one row of the User table, keyed by userId. ret is read from the login
 * and getInfo answers only and is not stored.
 */
@Table(name = "User")
public class User implements Serializable {

	private String ret = "";
	/**
	 * The key is taken from the data rather than generated, so an empty userId would be stored as
	 * a real key value.
	 */
	@Column(name = "userId", isId = true, autoGen = false)
	private String userId = "";
	/**
	 * authcode has a getter but no setter, so it only changes when a whole new User object takes
	 * this one's place.
	 */
	@Column(name = "authcode")
	private String authcode = "";
	@Column(name = "userName")
	private String userName = "";
	@Column(name = "nickName")
	private String nickName = "";
	@Column(name = "userIcon")
	private String userIcon = "";
	/**
	 * coinNum is text, so callers must parse it before doing arithmetic and must allow for the
	 * empty default.
	 */
	@Column(name = "coinNum")
	private String coinNum = "";
	@Column(name = "phoneNum")
	private String phoneNum = "";
	/**
	 * cityId has a setter but no getter in this class, while cityName has both.
	 */
	@Column(name = "cityId")
	private String cityId = "";
	@Column(name = "cityName")
	private String cityName = "";
	/**
	 * modelId and modelName are separate columns set one at a time; nothing here keeps the two in
	 * step.
	 */
	@Column(name = "modelId")
	private String modelId = "";
	@Column(name = "modelName")
	private String modelName = "";

	public String getRet() {
		return ret;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Changing userId changes the row key, so an object saved after this call refers to a
	 * different row than before.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAuthcode() {
		return authcode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(String coinNum) {
		this.coinNum = coinNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
