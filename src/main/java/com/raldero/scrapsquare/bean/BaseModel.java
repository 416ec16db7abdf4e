/*
 * Serializable base class for model beans, with a fixed serialVersionUID of 1.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

}
