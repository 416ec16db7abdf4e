/*
 * Serializable response holding a ret code, a total count, and three lists: question types, tags
 * and posts. All three lists start empty. The type and tag entries are non-static inner classes,
 * each with id and name strings that default to "". Creating one in code therefore needs an
 * enclosing instance, for example outer.new PostsTag().
 */
package com.raldero.scrapsquare.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostsClassition implements Serializable {

	private int ret = 0;
	/**
	 * Boxed Integer that starts at 0. If a caller unboxes a null that was stored through the
	 * setter, it fails.
	 */
	private Integer total = 0;
	private List<QuestionClassition> typeList = new ArrayList<QuestionClassition>();
	private List<PostsTag> tagList = new ArrayList<PostsTag>();
	private List<PostsBean> noteList = new ArrayList<PostsBean>();

	/**
	 * Writes ret and total, then the type, tag and post lists as three JSON arrays back to back,
	 * with no separators.
	 */
	@Override
	public String toString() {
		Gson g = new Gson();
		return "Data".concat("\nret" + ret).concat("\ntotal" + total).concat(g.toJson(typeList))
				.concat(g.toJson(tagList)).concat(g.toJson(noteList));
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

	public List<QuestionClassition> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<QuestionClassition> typeList) {
		this.typeList = typeList;
	}

	public List<PostsTag> getTagList() {
		return tagList;
	}

	public void setTagList(List<PostsTag> tagList) {
		this.tagList = tagList;
	}

	public List<PostsBean> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<PostsBean> noteList) {
		this.noteList = noteList;
	}
	/**
	 * This is an inner class, not a static one, so each tag holds an implicit reference to its
	 * enclosing PostsClassition. Java serialization of a tag also writes that enclosing object.
	 */
	public class PostsTag implements Serializable {
		private String id = "";
		private String name = "";

		/**
		 * Only id and name are printed.
		 */
		@Override
		public String toString() {
			return "Data".concat("\nid" + id).concat("\nname" + name);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Has the same shape as PostsTag, an id and a name, and is likewise tied to an enclosing
	 * instance.
	 */
	public class QuestionClassition implements Serializable {
		private String id = "";
		private String name = "";

		@Override
		public String toString() {
			return "Data".concat("\nid" + id).concat("\nname" + name);
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
