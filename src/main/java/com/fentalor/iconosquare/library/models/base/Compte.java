/*
 * Holds one account: identity, plan, flags and counts as plain fields with getters and setters. It
 * also defines account-type and blocked-code constants, a field dump in toString, and a static
 * choice of drawable icon by account type.
 */
package com.fentalor.iconosquare.library.models.base;

import com.fentalor.iconosquare.R;

public class Compte {

    public static final String PLAN_IG_FEED = "igfeed";
    /**
     * The account-type constants are the values that typeAccount is meant to hold and that
     * getImageResourceForIdTypeAccount switches on; typeAccount is 0, matching none of them, until
     * it is set.
     */
    public static final int TYPE_INSTAGRAM = 1;
    public static final int TYPE_FACEBOOK = 2;
	public static final int TYPE_INSTAGRAM_BUSINESS = 3;
	public static final int updateInterval = 600;

	/**
	 * These are the known values for blockedCode; the setter accepts any int, and an unset field
	 * stays 0, which matches neither code.
	 */
	public static final int BLOCKED_CODE_NOT_BUSINESS = 1;
	public static final int BLOCKED_CODE_NOT_VERIFIED = 2;

	private long id;
	private String photo;
	private String name;
	private long idIco;
	private long lastUpdate;
	private long nbFollowers;
	private long idUser;
	private String plan;
	private long isDefault;
	private long maxPosts;
	private int typeAccount;
	private String planVersion;
	private long isBusiness;
	private int badToken;
	private long isTrial;
	private boolean canAutopost;
	private int blockedCode;

	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getIdIco() {
		return idIco;
	}
	public void setIdIco(long idIco) {
		this.idIco = idIco;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public long getNbFollowers() {
		return nbFollowers;
	}
	/**
	 * Stores its argument as the follower count.
	 */
	public void setNbFollowers(long nbFollowers) {
		this.nbFollowers = nbFollowers;
	}
	
	/**
	 * Joins the fields as "NAME : value" pairs separated by " | "; null strings print as null, and
	 * blockedCode is not part of the output.
	 */
	public String toString() {
		return "ID : " + String.valueOf(id) + " | PHOTO : " + photo + " | NAME : " + name + " | ID_ICO : " + String.valueOf(idIco) + " | TYPE_ACCOUNT : " + String.valueOf(typeAccount) + " | LAST_UPDATE : " + String.valueOf(lastUpdate) + " | NB_FOLLOWERS : " + String.valueOf(nbFollowers) + " | ID_USER : " + String.valueOf(idUser) + " | PLAN : " + plan + " | IS_DEFAULT : " + String.valueOf(isDefault) + " | MAX_POSTS : " + String.valueOf(maxPosts) + " | PLAN_VERSION : " + planVersion + " | IS_BUSINESS : " + String.valueOf(isBusiness) + " | IS_TRIAL : " + String.valueOf(isTrial) + " | BAD_TOKEN : " + String.valueOf(badToken)  + " | CAN_AUTOPOST : " + String.valueOf(canAutopost) ;
	}
	public long getIdUser() {
		return idUser;
	}
	public void setIdUser(long idUser) {
		this.idUser = idUser;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	public long getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(long isDefault) {
		this.isDefault = isDefault;
	}
	public long getMaxPosts() {
		return maxPosts;
	}
	public void setMaxPosts(long maxPosts) {
		this.maxPosts = maxPosts;
	}
	public int getTypeAccount() {
		return typeAccount;
	}
	public void setTypeAccount(int typeAccount) {
		this.typeAccount = typeAccount;
	}
	public String getPlanVersion() {
		return planVersion;
	}
	public void setPlanVersion(String planVersion) {
		this.planVersion = planVersion;
	}
	
	public long getIsBusiness() {
		return isBusiness;
	}
	public void setIsBusiness(long isBusiness) {
		this.isBusiness = isBusiness;
	}
	public int getBadToken() {
		return badToken;
	}
	public void setBadToken(int bad_token) {
		this.badToken = bad_token;
	}
	public long getIsTrial() {
		return isTrial;
	}
	public void setIsTrial(long isTrial) {
		this.isTrial = isTrial;
	}
	public boolean getCanAutopost() {
		return canAutopost;
	}
	public void setCanAutopost(boolean canAutopost) {
		this.canAutopost = canAutopost;
	}

	public int getBlockedCode() {
		return blockedCode;
	}

	public void setBlockedCode(int blockedCode) {
		this.blockedCode = blockedCode;
	}

	/**
	 * Only TYPE_FACEBOOK (2) gets the Facebook drawable; TYPE_INSTAGRAM, TYPE_INSTAGRAM_BUSINESS
	 * (3) and any other value, such as 0, fall through to the default Instagram drawable. For
	 * example, 3 returns v2bb_ic_account_ig.
	 */
	public static int getImageResourceForIdTypeAccount(int idTypeAccount) {
		switch (idTypeAccount) {
		case TYPE_FACEBOOK:
			return R.drawable.v2bb_ic_account_fb;
		case TYPE_INSTAGRAM:
		default:
			return R.drawable.v2bb_ic_account_ig;
		}
	}
}
