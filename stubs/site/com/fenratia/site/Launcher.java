/* The app's start here, under Robolectric: starts the stand-in site on
 * stubs/posts.json (or -Dposts=FILE), points the app at it (appsite.url),
 * opens MainFrgActivity and prints the list's rows. */
package com.fenratia.site;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenratia.MainFrgActivity;
import com.fenratia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static SiteServer site;

	public static MainFrgActivity open() throws Exception {
		if (site == null)
			site = new SiteServer(System.getProperty("posts", "stubs/posts.json"));
		System.setProperty("appsite.url", site.url);
		return Robolectric.buildActivity(MainFrgActivity.class).setup().get();
	}

	public static void waitLoad() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	public static List<String> rows(MainFrgActivity act) {
		ListView list = (ListView) act.findViewById(R.id.list_category);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.item_content);
			rows.add(title != null ? title.getText().toString() : "[" + ((TextView) row).getText() + "]");
		}
		return rows;
	}

	@Test
	public void start() throws Exception {
		MainFrgActivity act = open();
		waitLoad();
		for (String row : rows(act))
			System.out.println(row);
	}
}
