/*
 * One menu row: the view id it binds to, the label shown and a slug.
 */
package com.fenratia;

public class OptionsMenu {

	private int id;

	private String name, slug;

	public OptionsMenu(int id, String name, String slug) {
		this.id = id;
		this.name = name;
		this.slug = slug;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSlug() {
		return slug;
	}
}
