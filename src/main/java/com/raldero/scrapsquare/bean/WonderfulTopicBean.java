/*
 * Stored row of the WonderfulTopicBean table, holding an id, name, image address and note count as
 * text, with getters only.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WonderfulTopicBean")
public class WonderfulTopicBean implements Serializable {

	/**
	 * Text key with autoGen off, so the id has to arrive with the data, and it identifies the row.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id = "";
	@Column(name = "name")
	private String name = "";
	@Column(name = "imgUrl")
	private String imgUrl = "";
	@Column(name = "noteNum")
	private String noteNum = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getNoteNum() {
		return noteNum;
	}
}
