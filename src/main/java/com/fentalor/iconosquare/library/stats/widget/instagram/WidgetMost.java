/*
 * Base for the "most" media widgets, which load their data asynchronously. run triggers
 * buildHTTPQuery, which this class leaves empty, along with parseResult and setDataset, for
 * subclasses to fill in. An account id set through setIdCompte takes precedence over the current
 * account whenever it is above zero.
 */
package com.fentalor.iconosquare.library.stats.widget.instagram;

import android.content.Context;

import com.fentalor.iconosquare.app.IconosquareApplication;
import com.fentalor.iconosquare.library.models.base.Competitor;
import com.fentalor.iconosquare.library.stats.AsyncWidgetInterface;

import java.util.List;
import java.util.Map;

public class WidgetMost implements AsyncWidgetInterface {

	Context context;

	protected long mIdCompte;

	protected boolean mIsCompetitor = false;

	@Override
	public void run() {
		buildHTTPQuery();
	}

	public void setIsCompetitor(boolean pIsCompetitor) {
		this.mIsCompetitor = pIsCompetitor;
	}

	public void setIdCompte(long pIdCompte) {
		this.mIdCompte = pIdCompte;
	}

	protected long getIdCompte() {
		long id;
		if (mIdCompte > 0) {
			id = mIdCompte;
		} else {
			id = IconosquareApplication.from(context).getCompte().getId();
		}
		return id;
	}

	/**
	 * With an explicit id, the number of digits in Competitor.ICO_ID_STAT_PREFIX is cut from the
	 * front of the id's decimal form. For a prefix of 9 and an id of 91234, this yields 1234. The
	 * id is taken to start with that prefix; its digits are not compared.
	 */
	protected long getIdCompteNoPrefix() {
		long id;
		if (mIdCompte > 0) {
			// Strip the leading prefix digits from the id
			String prefixStr = String.valueOf(Competitor.ICO_ID_STAT_PREFIX);
			String idTotal = String.valueOf(mIdCompte);
			idTotal = idTotal.substring(prefixStr.length());
			id = Long.parseLong(idTotal);
		} else {
			id = IconosquareApplication.from(context).getCompte().getId();
		}
		return id;
	}

	@Override
	public void buildHTTPQuery() {

	}

	@Override
	public void parseResult() {

	}

	public void setDataset(List<Map<String, String>> pDataset) {

	}

}
