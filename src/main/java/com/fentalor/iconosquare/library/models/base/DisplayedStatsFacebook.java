/*
 * Holds one entry of Facebook stats display configuration, with the same fields and tuple format
 * as DisplayedStats. Its page constants are a subset: there is no stories or profile-activity
 * page.
 */
package com.fentalor.iconosquare.library.models.base;

public class DisplayedStatsFacebook {

    /**
     * These page strings have the same values as the matching constants in DisplayedStats, and
     * toSQLInsertRow writes them verbatim.
     */
    public static final String PAGE_OVERVIEW = "Overview";
    public static final String PAGE_ENGAGEMENT = "Engagement";
    public static final String PAGE_REACH = "Reach";
    public static final String PAGE_CONTENT = "Content";
    public static final String PAGE_COMMUNITY = "Community";
    public static final String PAGE_HASHTAGS = "DetailHashtag";
    public static final String PAGE_COMPETITORS = "DetailCompetitor";

	private long id;
	private String page;
	private String key;
	private String text;
	private String tab;
	private long groupNum;

	public DisplayedStatsFacebook() {}
	
	/**
	 * Sets the fields through the setters; id stays 0 and is left out of the tuple.
	 */
	public DisplayedStatsFacebook(String page, String key, String text, String tab, long groupNum) {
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
	 * Renders ("page", "key", "text", "tab", groupNum); values are quoted without escaping, so
	 * none may contain a double quote, and null prints as null.
	 */
	public String toSQLInsertRow() {
		return "(\"" + getPage() + "\", \"" + getKey() + "\", \"" + getText() 
		+ "\", \"" + tab + "\", " + getGroupNum() + ")";
	}
}
