/*
 * Intent subclass whose equality also needs a matching customId string, so two intents aimed at
 * the same target can be told apart; equals logs its result, then returns it.
 */
package com.fentalor.iconosquare.library.context;

import android.content.Context;
import android.content.Intent;

import com.fentalor.iconosquare.library.utils.Str;

public class ActionButtonIntent extends Intent {
	/**
	 * Starts as an empty string, so equals can compare ids without a null check unless setCustomId
	 * is given null.
	 */
	private String customId = "";

	public ActionButtonIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	@Override
	public boolean equals(Object obj) {
		Str.Log(String.valueOf(super.equals(obj) && getCustomId().equals(((ActionButtonIntent) obj).getCustomId())) + " -- equals", true);

		return super.equals(obj) && getCustomId().equals(((ActionButtonIntent) obj).getCustomId());
	}

	public String getCustomId() {
		return customId;
	}
	public void setCustomId(String customId) {
		this.customId = customId;
	}
}
