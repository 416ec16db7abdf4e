/*
 * Record of an id, a name and a topicId, all text that starts empty and can only be read through
 * getters.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

public class HomeTag implements Serializable {

	private String id = "";
	private String name = "";
	private String topicId = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTopicId() {
		return topicId;
	}
}
