/*
 * Robolectric tests that drive MainFrgActivity against the local site that Launcher.open starts.
 * They cover the latest list, category and search listings, one post's view and links, and the
 * offline and unreachable-site cases. Results arrive while a progress dialog is showing. For that
 * reason the helpers idle the main looper and wait for the dialog to close before any assertion
 * reads the list.
 */
package com.fenratia;

import static android.os.Looper.getMainLooper;
import static com.fenratia.site.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private MainFrgActivity act;

	private View view(int id) {
		return act.findViewById(id);
	}

	/**
	 * Idling first lets a load show its dialog; waitLoad then blocks until it closes. A click that
	 * opens no dialog, or finds an old closed one, returns at once.
	 */
	private void click(View v) throws Exception {
		v.performClick();
		shadowOf(getMainLooper()).idle();
		if (ShadowDialog.getLatestDialog() instanceof ProgressDialog)
			waitLoad();
	}

	/**
	 * Builds the row from the adapter rather than from the on-screen children, so rows past the
	 * visible area can still be checked.
	 */
	private View row(int i) {
		ListView list = (ListView) view(R.id.list_category);
		return list.getAdapter().getView(i, null, list);
	}

	private void openLatest() throws Exception {
		act = open();
		waitLoad();
	}

	@Test
	public void opensOnLatestPostsAndMoreLoadsTheLastPage() throws Exception {
		openLatest();
		// Eleven rows, where index 10 is the row clicked below to load more.
		assertEquals(11, rows(act).size());
		assertNotNull(((ImageView) row(1).findViewById(R.id.item_img)).getDrawable());
		assertTrue(view(R.id.linearOptionHome).isSelected());
		click(row(10));
		assertEquals(12, rows(act).size());
		assertEquals("Notas Rápidas", rows(act).get(11));
	}

	@Test
	public void categoryLoadsItsPostsIsSelectedAndTracked() throws Exception {
		openLatest();
		click(view(R.id.linearOptionGames));
		// No bracketed entry appears, so every row here is a post title.
		assertEquals("[Fútbol, Puzzle, Sudoku, Ajedrez, Carreras 3D]", rows(act).toString());
		assertTrue(view(R.id.linearOptionGames).isSelected());
		assertFalse(view(R.id.linearOptionHome).isSelected());
		// The category choice is logged as an event whose label is the option's name.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("&el=Juegos"));
	}

	@Test
	public void searchSendsEncodedWordsMoreGoesOnAndIsTracked() throws Exception {
		openLatest();
		((TextView) view(R.id.editSearch)).setText("VERSIÓN nueva");
		view(R.id.buttonSearch).performClick();
		shadowOf(getMainLooper()).idle();
		// Read before waitLoad, while the progress dialog still shows.
		assertEquals("Buscando...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitLoad();
		assertEquals(11, rows(act).size());
		click(row(10));
		assertEquals(11, rows(act).size());
		// This title is row 0 of the latest list. Its absence shows that More went on with the
		// search instead of falling back to the latest posts.
		assertFalse(rows(act).contains("Resumen de la semana"));
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").toString().contains("&el=VERSIÓN nueva"));
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void postShowsItsPartsOpensLinksAndBackKeepsTheList() throws Exception {
		openLatest();
		click(row(1));
		assertEquals("Galería & Fotos", text(R.id.content_title));
		assertEquals("Nueva versión: álbumes compartidos.", text(R.id.content_text).trim());
		assertNotNull(((ImageView) view(R.id.content_img)).getDrawable());
		assertEquals(View.VISIBLE, view(R.id.buttonApk).getVisibility());
		click(view(R.id.buttonPlay));
		assertEquals("https://play.google.com/store/apps/details?id=x.galeria",
				shadowOf(act).getNextStartedActivity().getDataString());
		// The list is checked after only idling, with no waitLoad, so Back must bring back the
		// rows already loaded.
		act.onBackPressed();
		shadowOf(getMainLooper()).idle();
		assertEquals(11, rows(act).size());

		click(row(0)); // no thumbnail, no links
		assertEquals("Resumen de la semana", text(R.id.content_title));
		assertNull(((ImageView) view(R.id.content_img)).getDrawable());
		assertEquals(View.GONE, view(R.id.buttonPlay).getVisibility());
		assertEquals(View.GONE, view(R.id.buttonApk).getVisibility());
	}

	@Test
	public void offlineShowsFailureAndItsButtonCloses() throws Exception {
		// With no active network, Constant.isConnectingToInternet reports offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		act = open();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Conexi\u00f3n Fallida", shadowOf(alert).getTitle().toString());
		// click idles the looper, so the button's handler runs before isFinishing is read.
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(act.isFinishing());
	}

	@Test
	public void siteNotAnsweringLeavesNoRowsAndNoProgress() throws Exception {
		// Launcher.open sets appsite.url again on every call, so this address does not carry over
		// into tests that use it.
		System.setProperty("appsite.url", "http://127.0.0.1:1/");
		act = Robolectric.buildActivity(MainFrgActivity.class).setup().get();
		waitLoad();
		// The latest dialog is the one this load showed; it must have closed even though the
		// request failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(act).isEmpty());
	}
}
