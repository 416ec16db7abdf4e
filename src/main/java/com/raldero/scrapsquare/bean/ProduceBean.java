/*
 * Serializable response holding a ret code, a total count and a product list. The list starts
 * empty and the total starts at 0.
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProduceBean implements Serializable {

	private int ret = 0;
	private Integer total = 0;
	private List<CommodityBean> productList = new ArrayList<CommodityBean>();

	/**
	 * Prints ret, then total, then the product list as Gson JSON, with a new Gson built on each
	 * call.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\nret" + ret).concat("\ntotal" + total).concat(g.toJson(productList));
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public List<CommodityBean> getProductList() {
		return productList;
	}

	public void setProductList(List<CommodityBean> productList) {
		this.productList = productList;
	}
}
