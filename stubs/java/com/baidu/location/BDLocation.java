// Stand-in for Baidu location's BDLocation (com.baidu.location), which no registry serves: a position
// that LocationClient reports.
package com.baidu.location;

public class BDLocation {

	private final String province;
	private final String city;
	private final String addrStr;

	BDLocation(String province, String city, String addrStr) {
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
