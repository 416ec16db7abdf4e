/*
 * Wrapper for a reply that carries only a ret status text, empty by default.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class UserAction implements Serializable {

	private String ret = "";

	public String getRet() {
		return ret;
	}
}
