/*
 * Read-only record stored in the FocusImg table, holding an image address, a title and a link.
 * RankingHome carries a list of these records.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "FocusImg")
public class FocusImg implements Serializable {

	/**
	 * Integer key column that leaves autoGen at its default, while the string-keyed tables here
	 * set autoGen to false.
	 */
	@Column(name = "id", isId = true)
	private int id;
	@Column(name = "imgUrl")
	private String imgUrl = "";
	@Column(name = "title")
	private String title = "";
	@Column(name = "url")
	private String url = "";

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
