/*
 * Hosts content_frame and keeps app-wide state in static fields: the paging data per list, the
 * selected menu id and the fragment shown. Only a fresh start resets them and shows a FrgCategory.
 * On recreation the fragment manager restores the fragments and the statics are left as they were.
 */
package com.fenratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MainFrgActivity extends FragmentActivity {

	public static List<ListData> dataPost = new ArrayList<ListData>();

	public static int cat_id = R.id.linearOptionHome;

	public static Fragment frg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (savedInstanceState == null) {
			dataPost.clear();
			cat_id = R.id.linearOptionHome;
			frg = new FrgCategory();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, frg).commit();
		}
	}
}
