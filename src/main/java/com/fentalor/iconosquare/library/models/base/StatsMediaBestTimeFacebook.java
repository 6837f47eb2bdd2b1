/*
 * Holds one Facebook best-time statistics record, with the same fields and accessors as
 * StatsMediaBestTime. The two classes share no type other than Object, so moving data between them
 * means copying each field.
 */
package com.fentalor.iconosquare.library.models.base;

public class StatsMediaBestTimeFacebook
{
	/**
	 * The fields default to 0, 0.0 or null until set; nothing here checks that type or date are
	 * present.
	 */
	private long	id;
	private String	type;
	private String	date;
	/**
	 * The capitalised double fields mirror StatsMediaBestTime one for one, and each setter assigns
	 * through this because its parameter shadows the field.
	 */
	private double	M3;
	private double	D30;
	private double	M;
	private double	D7;
	private double	W;
	private long	idCompte;
	private double	LW;
	private double	LM;
	
	public StatsMediaBestTimeFacebook() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getIdCompte() {
		return idCompte;
	}

	public void setIdCompte(long idCompte) {
		this.idCompte = idCompte;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getM3() {
		return M3;
	}

	public void setM3(double M3) {
		this.M3 = M3;
	}

	public double getD30() {
		return D30;
	}

	public void setD30(double D30) {
		this.D30 = D30;
	}

	public double getM() {
		return M;
	}

	public void setM(double M) {
		this.M = M;
	}

	public double getD7() {
		return D7;
	}

	public void setD7(double D7) {
		this.D7 = D7;
	}
	public double getW() {
		return W;
	}

	public void setW(double W) {
		this.W = W;
	}
	
	public double getLW() {
		return LW;
	}

	public void setLW(double LW) {
		this.LW = LW;
	}
	
	public double getLM() {
		return LM;
	}

	public void setLM(double LM) {
		this.LM = LM;
	}
	
}
