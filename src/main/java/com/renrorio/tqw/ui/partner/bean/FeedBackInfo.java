package com.renrorio.tqw.ui.partner.bean;

/** One feedback entry on a protected company. */
public class FeedBackInfo {

	/**
	 * Both fields are plain strings; neither is parsed or checked here.
	 */
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
