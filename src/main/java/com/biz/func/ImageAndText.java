/*
 * Plain value object for one list row, holding an image path, caption, used text, type, id, link
 * URL and an optional status code. The six-argument constructor leaves func null.
 */
package com.biz.func;

public class ImageAndText {
	private String imageUrl;

	// 图片的文字
	private String name;

	private String used;

	private String type;

	private String ID;

	private String Url;

	private String func;

	public ImageAndText(String imageUrl, String name, String used, String type,
			String id, String url) {
		this.imageUrl = imageUrl;
		this.name = name;
		this.used = used;
		this.type = type;
		this.ID = id;
		this.Url = url;
	}

	public ImageAndText(String imageUrl, String name, String used, String type,
			String id, String url, String func) {
		this.imageUrl = imageUrl;
		this.name = name;
		this.used = used;
		this.type = type;
		this.ID = id;
		this.Url = url;
		this.func = func;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getid() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getUsed() {
		return used;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return Url;
	}

	/**
	 * Null when the six-argument constructor was used, so callers that read it need the
	 * seven-argument one.
	 */
	public String getFunc() {
		return func;
	}

}
