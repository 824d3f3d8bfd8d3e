/*
 * Holds one list's paging and search state: the search text and flag, the page count, the next
 * page to load and the category id. Post extends it, and MainFrgActivity keeps a shared list of
 * these.
 */
package com.fenratia;

public class ListData {

	private String title_search;

	/**
	 * False by default, so a new instance stands for a category listing until setSearch(true) is
	 * called.
	 */
	private boolean search = false;

	private int maxPage, nextPage, catego;

	public String getTitle_search() {
		return title_search;
	}

	public void setTitle_search(String title_search) {
		this.title_search = title_search;
	}

	public boolean getSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getCatego() {
		return catego;
	}

	public void setCatego(int catego) {
		this.catego = catego;
	}
}
