/*
 * Stand-in for the page tracker com.google.android.apps.analytics.d, which no registry serves.
 * Each page view is written to the Android log (tag "PageTracker") with its account, campaign
 * referrer and custom variables; b(referrer) takes a referrer only if it names a campaign.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class d {
	private static final d instance = new d();

	private String accountId;
	private String referrer;
	private final String[] customVariables = new String[5];

	public static d a() {
		return instance;
	}

	/** Starts tracking for the account. */
	public void a(String accountId, Context context) {
		this.accountId = accountId;
	}

	/** Called after the start; the caller does not show what it switches, and here it does nothing. */
	public void d() {
	}

	/** Called after the start; the caller does not show what it switches, and here it does nothing. */
	public void f() {
	}

	/**
	 * Sets the campaign referrer, a query string such as "utm_campaign=x&utm_source=y&utm_medium=z".
	 * It is taken only when it has a campaign, a medium and a source, or a click id (gclid).
	 */
	public boolean b(String referrer) {
		boolean campaign = false, medium = false, source = false, clickId = false;
		for (String parameter : referrer.split("&")) {
			int split = parameter.indexOf('=');
			if (split <= 0 || split == parameter.length() - 1)
				continue;
			String name = parameter.substring(0, split);
			campaign |= name.equals("utm_campaign");
			medium |= name.equals("utm_medium");
			source |= name.equals("utm_source");
			clickId |= name.equals("gclid");
		}
		if (!(campaign && medium && source) && !clickId)
			return false;
		this.referrer = referrer;
		return true;
	}

	/** Sets custom variable 1..5; returns false for another slot. */
	public boolean a(int slot, String name, String value) {
		if (slot < 1 || slot > customVariables.length)
			return false;
		customVariables[slot - 1] = name + "=" + value;
		return true;
	}

	/** Tracks a page view. */
	public void a(String page) {
		StringBuilder hit = new StringBuilder(accountId).append(' ').append(page).append(" campaign=").append(referrer);
		for (String variable : customVariables)
			if (variable != null)
				hit.append(' ').append(variable);
		Log.i("PageTracker", hit.toString());
	}
}
