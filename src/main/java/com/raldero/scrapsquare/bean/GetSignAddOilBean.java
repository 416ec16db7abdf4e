/*
 * Serializable result of a sign-in status query. It holds a ret flag, coin counts, a day count and
 * a flag for signing in now. The counts are boxed Integers that start at 0, but their setters
 * accept null.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class GetSignAddOilBean implements Serializable {

	private int ret=0;//0表示未签到，1表示已签到
	private Integer coinNum=0;//累计车币，大于等于零的整数
	private Integer dayNum=0;//签到天数，大于等于零的整数
	private Integer todayCoinNum=0;//历史累计总共车币，加油币
	private boolean ifSign=false;//是否当前签到,true,是 ,false否：
	
	/**
	 * Lists all five fields, each on its own line.
	 */
	@Override
	public String toString() {
		return "CarModel"
				.concat("\n ret:" + ret)
				.concat("\n coinNum:" + coinNum)
				.concat("\n dayNum:" + dayNum)
				.concat("\n todayCoinNum:" + todayCoinNum)
				.concat("\n ifSign:" + ifSign);
	}
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	/**
	 * Boxed Integer: if a caller unboxes a null that was stored through the setter, a
	 * NullPointerException is thrown.
	 */
	public Integer getCoinNum() {
		return coinNum;
	}
	public void setCoinNum(Integer coinNum) {
		this.coinNum = coinNum;
	}
	public Integer getDayNum() {
		return dayNum;
	}
	public void setDayNum(Integer dayNum) {
		this.dayNum = dayNum;
	}
	public Integer getTodayCoinNum() {
		return todayCoinNum;
	}
	public void setTodayCoinNum(Integer todayCoinNum) {
		this.todayCoinNum = todayCoinNum;
	}
	public boolean isIfSign() {
		return ifSign;
	}
	public void setIfSign(boolean ifSign) {
		this.ifSign = ifSign;
	}
	
}
