/*
 * One post as loaded from the site: id, title, HTML content, links, and the thumbnail both as URL
 * text and as a decoded Bitmap. Because it extends ListData, a post also carries paging and search
 * fields.
 */
package com.fenratia;

import android.graphics.Bitmap;

public class Post extends ListData {

	private int id;

	private String title, content, slug, url, thumbnail, googlePlay, linkApk;

	/**
	 * Set only through saveBitmapThumbail and null until then. While it is null, FrgContent leaves
	 * the image view unchanged.
	 */
	private Bitmap bitmapThumbail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Bitmap getBitmapThumbail() {
		return bitmapThumbail;
	}

	public void saveBitmapThumbail(Bitmap bitmap) {
		this.bitmapThumbail = bitmap;
	}

	/**
	 * Null when the post has no store link, which keeps FrgContent's play button hidden.
	 * getLinkApk works the same way for the apk button.
	 */
	public String getGooglePLay() {
		return googlePlay;
	}

	public void setGooglePLay(String googlePlay) {
		this.googlePlay = googlePlay;
	}

	public String getLinkApk() {
		return linkApk;
	}

	public void setLinkApk(String linkApk) {
		this.linkApk = linkApk;
	}
}
