/*
 * Dismantled car type stored through xUtils in the DismantleCarType table. It has an id primary
 * key and modelId, modelName, term, score and imgUrl columns, all strings.
 */
package com.raldero.scrapsquare.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DismantleCarType")
public class DismantleCarType implements Serializable {

	/**
	 * autoGen = false, so the id value must be present before saving because the database does not
	 * generate it.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private String id = "";
	@Column(name = "modelId")
	private String modelId = "";
	@Column(name = "modelName")
	private String modelName = "";
	@Column(name = "term")
	private String term = "";
	@Column(name = "score")
	private String score = "";
	@Column(name = "imgUrl")
	private String imgUrl = "";

	public String getId() {
		return id;
	}

	public String getModelId() {
		return modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public String getTerm() {
		return term;
	}

	public String getScore() {
		return score;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
