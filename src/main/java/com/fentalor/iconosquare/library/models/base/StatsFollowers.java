/*
 * Holds one point of a followers graph, with the same fields and the same toMap keys as
 * StatsFansFacebook. Code that reads either map can therefore use the same key names.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsFollowers {
	private long id;
	/**
	 * The account id is an int while the record id is a long, so account ids beyond
	 * Integer.MAX_VALUE do not fit.
	 */
	private int id_compte;
	private String graph;
	private String date;
	private long nb;
	private long lost;
	private long gain;
	private long growth;
	private String label;
	private double evol;
	private long past;

    public StatsFollowers() {}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIdCompte() {
		return id_compte;
	}

	public void setIdCompte(int id_compte) {
		this.id_compte = id_compte;
	}

	public String getGraph() {
		return graph;
	}

	public void setGraph(String graph) {
		this.graph = graph;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getNb() {
		return nb;
	}

	public void setNb(long nb) {
		this.nb = nb;
	}

	public long getLost() {
		return lost;
	}

	public void setLost(long lost) {
		this.lost = lost;
	}

	public long getGain() {
		return gain;
	}

	public void setGain(long gain) {
		this.gain = gain;
	}

	public long getGrowth() {
		return growth;
	}

	public void setGrowth(long growth) {
		this.growth = growth;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getEvol() {
		return evol;
	}

	public void setEvol(double evol) {
		this.evol = evol;
	}

	public long getPast() {
		return past;
	}

	public void setPast(long past) {
		this.past = past;
	}
	
	/**
	 * Converts numbers with String.valueOf, so long fields print without a decimal part (gain 5
	 * gives "5") and evol always has one (1 gives "1.0"). Null strings remain null values.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(getId()));
		map.put("id_compte", String.valueOf(getIdCompte()));
		map.put("graph", getGraph());
		map.put("date", getDate());
		map.put("nb", String.valueOf(getNb()));
		map.put("lost", String.valueOf(getLost()));
		map.put("gain", String.valueOf(getGain()));
		map.put("growth", String.valueOf(getGrowth()));
		map.put("label", getLabel());
		map.put("evol", String.valueOf(getEvol()));
		map.put("past", String.valueOf(getPast()));
		return map;
	}
}
