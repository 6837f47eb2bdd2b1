/*
 * Holds one point of an Instagram graph, with two double values, a date, a label and an int
 * account id. toMap turns the point into a map of strings.
 */
package com.fentalor.iconosquare.library.models.base;

import java.util.HashMap;
import java.util.Map;

public class StatsFollowerIGB {
	private long id;
	/**
	 * This is an int, so account ids wider than int cannot be held; setIdCompte takes an int too.
	 */
	private int id_compte;
	private String graph;
	private String date;
	private double nb;
    private double nb2;
	private String label;
	
	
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

	public double getNb() {
		return nb;
	}

	public void setNb(double nb) {
		this.nb = nb;
	}

    public double getNb2() {
        return nb2;
    }

    public void setNb2(double nb2) {
        this.nb2 = nb2;
    }

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Both values are doubles, so whole numbers come out with a decimal part: nb 3 becomes "3.0".
	 * Null text fields stay as null map values.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(getId()));
		map.put("id_compte", String.valueOf(getIdCompte()));
		map.put("graph", getGraph());
		map.put("label", getLabel());
		map.put("date", getDate());
		map.put("nb", String.valueOf(getNb()));
        map.put("nb2", String.valueOf(getNb2()));
		return map;
	}
}
