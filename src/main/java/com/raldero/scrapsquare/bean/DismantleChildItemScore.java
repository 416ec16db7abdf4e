/*
 * One sub-score, an item name and score text, which DismantlingDetailAdapter reads for its child
 * rows.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class DismantleChildItemScore implements Serializable {

	private String itemName = "";
	private String score = "";

	public String getItemName() {
		return itemName;
	}

	public String getScore() {
		return score;
	}
}
