/*
 * Holds one entry of stats display configuration: a page name, key, text, tab and group number.
 * The PAGE_* constants give the page names, and toSQLInsertRow renders the entry as one
 * parenthesised SQL values tuple.
 */
package com.fentalor.iconosquare.library.models.base;

public class DisplayedStats {

    /**
     * These page strings are written verbatim into the page column by toSQLInsertRow, so changing
     * one changes the stored value.
     */
    public static final String PAGE_OVERVIEW = "Overview";
    public static final String PAGE_ENGAGEMENT = "Engagement";
    public static final String PAGE_REACH = "Reach";
    public static final String PAGE_CONTENT = "Content";
    public static final String PAGE_COMMUNITY = "Community";
    public static final String PAGE_HASHTAGS = "DetailHashtag";
    public static final String PAGE_COMPETITORS = "DetailCompetitor";
    public static final String PAGE_STORIES = "Stories";
	public static final String PAGE_PROFIL_ACTIVITY = "ProfileActivity";

	private long id;
	private String page;
	private String key;
	private String text;
	private String tab;
	private long groupNum;

	public DisplayedStats() {}
	
	/**
	 * Fills the fields through the setters; id keeps its default 0 and is not part of the SQL
	 * tuple.
	 */
	public DisplayedStats(String page, String key, String text, String tab, long groupNum) {
		setPage(page);
		setKey(key);
		setText(text);
		setTab(tab);
		setGroupNum(groupNum);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(long groupNum) {
		this.groupNum = groupNum;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
	
	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}
	
	
	/**
	 * Gives ("page", "key", "text", "tab", 3) for groupNum 3. Text fields are placed between
	 * double quotes as they are, so they must not contain a double quote. A null field comes out
	 * as the bare word null inside the quotes.
	 */
	public String toSQLInsertRow() {
		return "(\"" + getPage() + "\", \"" + getKey() + "\", \"" + getText() 
		+ "\", \"" + tab + "\", " + getGroupNum() + ")";
	}
}
