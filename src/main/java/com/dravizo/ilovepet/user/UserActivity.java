/*
 * Profile screen for the current user: both the user id and whether to load come from Contants.
 */
package com.dravizo.ilovepet.user;

import com.dravizo.ilovepet.Contants;

public class UserActivity extends BaseProfileActivity {

	@Override
	public int getUserId() {
		return Contants.getUserID(getContext());
	}

	@Override
	public boolean needLoadData() {
		return Contants.isLogined(getContext());
	}
}
