/*
 * Holds a single name string that starts empty.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class CarType implements Serializable {

	private String name = "";

	public String getName() {
		return name;
	}
}
