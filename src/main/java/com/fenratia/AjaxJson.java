/*
 * Loads a page of posts as JSON in the background and feeds the parsed entries to the shared list
 * `MainFrgActivity.dataPost` on the UI thread. Callers configure the task with `search`, `page`,
 * `category`, `onlyPost` and `setAdapter`, call `progress`, then call `execute` with a query path.
 * `doInBackground` downloads the response, unzipping it if needed. It parses the JSON there and
 * calls `publishProgress` once per `Post`, plus one trailing `ListData` marker when more pages
 * remain. `onProgressUpdate` appends each value and notifies the adapter; in single-post mode it
 * draws the post into `FrgContent` instead. The progress dialog is dismissed in whichever of
 * `onPostExecute` or `onCancelled` runs.
 */
package com.fenratia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input is a query path, each progress value is a parsed `Post` or a next-page marker, and the
 * result is the raw response text or null.
 */
public class AjaxJson extends AsyncTask<String, ListData, String> {

	private String URL;

	/**
	 * Non-null means search mode; the same object is later published as the "load more" marker, so
	 * the search title travels with it.
	 */
	private ListData search;

	/**
	 * `page` 0 sends no page parameter; after parsing, `page` is incremented to become the next
	 * page. `catego` is only copied onto the marker.
	 */
	private int page, catego;

	private BaseAdapter adapter;

	/**
	 * When true, the response holds a single "post" object that is drawn rather than added to the
	 * list.
	 */
	private boolean only = false;

	private ProgressDialog progress;

	private Context ctx;

	public AjaxJson(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With no connection, the task shows a non-cancellable alert whose button finishes the
		// activity, so `ctx` must be a `MainFrgActivity`. Cancelling here leads to `onCancelled`,
		// which removes any progress dialog.
		if (!Constant.isConnectingToInternet(ctx)) {
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(ctx);
			dialogo1.setTitle("Conexi\u00f3n Fallida");
			dialogo1.setMessage("Compruebe su conexi\u00f3n de Internet");
			dialogo1.setCancelable(false);
			dialogo1.setPositiveButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogo1, int id) {
							((MainFrgActivity) ctx).finish();
						}
					});
			dialogo1.show();
			this.cancel(true);
		}

	}

	public void search(String title) {
		this.search = new ListData();
		this.search.setTitle_search(title);
		this.search.setSearch(true);
	}

	public void page(int p) {
		this.page = p;
	}

	public void category(int i) {
		this.catego = i;
	}

	public void clearData() {
		if (MainFrgActivity.dataPost != null)
			MainFrgActivity.dataPost.clear();
	}

	/**
	 * Call after `search` so the message matches the mode, and before `execute`, since the dialog
	 * is only dismissed by the task callbacks.
	 */
	public void progress() {
		if (ctx != null) {
			if (search == null)
				progress = ProgressDialog.show(ctx, null, "Cargando...", true,
						false);
			else
				progress = ProgressDialog.show(ctx, null, "Buscando...", true,	false);	
		}
	}

	public void onlyPost() {
		this.only = true;
	}

	/**
	 * Nulling the field makes a second call a no-op.
	 */
	private void hiddenProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// For example, the path "?json=1" becomes the base URL, then "?json=1", then the exclude
		// list and "&count=10", so each page holds at most 10 posts.
		URL = System.getProperty("appsite.url", "http://www.appsite.example/") + params[0]
				+ "&exclude=excerpt,comments,custom_fields,tags,comment_count,comment_status&count=10";

		// Each search request sends one analytics event labelled with the search text and valued
		// 0.
		if (search != null){
			EasyTracker easyTracker = EasyTracker.getInstance(this.ctx);
			easyTracker.send(MapBuilder
			.createEvent("buscar",     // Event category (required)
			             "buscar",  // Event action (required)
			             search.getTitle_search(), // Event label
			             Long.valueOf(0))   // Event value
			.build());
		}

		// Page 2 appends "&page=2"; page 0 leaves the server default.
		if (page != 0){
			URL += "&page=" + page;
		}

		Log.e("---URL---", URL);

		InputStream is = null;

		boolean gzip = false;

		try {
			final HttpParams httpParameters = new BasicHttpParams();
			// Both the connect timeout and the read timeout are 30 seconds.
			final int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			final int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(URL);
			httpGet.setHeader("Host", "www.appsite.example");
			httpGet.setHeader("Connection", "keep-alive");
			httpGet.setHeader("Accept",
					"text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
			httpGet.setHeader("Accept-Encoding", "gzip, deflate");
			httpGet.setHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:22.0) app_android Gecko/20100101 Firefox/22.0");
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			
			// Decompression is applied only when the Content-Encoding header mentions gzip;
			// otherwise the stream is read as is.
			if (httpEntity.getContentEncoding() != null) {
				String encoding = httpEntity.getContentEncoding().getValue();
				gzip = (encoding != null) && encoding.toLowerCase().contains("gzip");
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String result = null;
		if (is != null) {
			if (gzip) {
				try {
					is = new GZIPInputStream(is);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
				// Parsing runs on the background thread before returning, so every item is
				// published before `onPostExecute` hides the dialog.
				readJSONObject(sb.toString());

			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		hiddenProgress();
	}

	/**
	 * A JSON error on any post stops the loop at that post, and no marker is published for that
	 * page.
	 */
	private void readJSONObject(String json) {

		try {
			if (json != null) {

				JSONObject posts = new JSONObject(json);
				try {
					if (!only) {
						int maxPages = posts.getInt("pages");
						JSONArray array = posts.getJSONArray("posts");
						for (int i = 0; i < array.length(); i++) {
							publishProgress(getInfoPost(array.getJSONObject(i)));
						}
						
						// Trace: with `page` 1 and "pages" 3, `page` becomes 2 and a marker with
						// next page 2 is published. With `page` 3 and "pages" 3, `page` becomes 4,
						// which exceeds 3, so no marker is added.
						page++;
						if (page <= maxPages) {
							ListData data;
							if (search == null)
								data = new ListData();
							else
								data = this.search;

							data.setMaxPage(maxPages);
							data.setNextPage(page);
							data.setCatego(catego);
							publishProgress(data);
						}
					} else
						publishProgress(getInfoPost(posts.getJSONObject("post")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the UI thread in publish order, so markers always follow their page's posts in
	 * `dataPost`.
	 */
	@Override
	protected void onProgressUpdate(ListData... values) {
		if (!this.only)
			MainFrgActivity.dataPost.add(values[0]);
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (this.only && MainFrgActivity.frg instanceof FrgContent && values[0] instanceof Post)
			((FrgContent) MainFrgActivity.frg).drawView((Post) values[0]);
	}

	/**
	 * The id, title, content, slug and url fields are required, and a missing one throws to the
	 * caller. The thumbnail and links are optional, and each missing key is skipped on its own.
	 */
	private Post getInfoPost(JSONObject post) throws JSONException {
		int s_id = post.getInt("id");
		String s_title = post.getString("title_plain");
		String s_content = post.getString("content");
		String s_slug = post.getString("slug");
		String s_url = post.getString("url");

		Post temp = new Post();
		temp.setContent(s_content);
		temp.setId(s_id);
		temp.setSlug(s_slug);
		temp.setUrl(s_url);
		temp.setTitle(s_title);

		try {
			String s_thumbnail = post.getString("thumbnail");
			temp.setThumbnail(s_thumbnail);
			// The thumbnail image is downloaded synchronously while parsing, on the background
			// thread.
			temp.saveBitmapThumbail(fetchDrawable(s_thumbnail));
		} catch (JSONException e1) {
		}

		if (!post.isNull("json_links")) {

			try {
				String s_play = post.getJSONObject("json_links").getString(
						"play_store");
				temp.setGooglePLay(s_play);
			} catch (JSONException e) {
			}

			try {
				String s_apk = post.getJSONObject("json_links").getString(
						"apk");
				temp.setLinkApk(s_apk);
			} catch (JSONException e) {
			}
		}
		return temp;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		hiddenProgress();
	}

	/**
	 * Returns null when the download or decoding fails.
	 */
	public Bitmap fetchDrawable(String urlString) {
		Bitmap bitmap = null;
		try {
			InputStream is = fetch(urlString);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sends a plain GET request with the same headers as the page request but no timeouts, and
	 * returns the body stream, which the caller closes.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		request.setHeader("Host", "www.appsite.example");
		request.setHeader("Connection", "keep-alive");
		request.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml,application/json;q=0.9,*/*;q=0.8");
		request.setHeader("Accept-Encoding", "gzip, deflate");
		request.setHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.2; WOW64; rv:22.0) app_android Gecko/20100101 Firefox/22.0");

		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}

	/**
	 * The adapter is notified after every published value; if it is null, no notification is sent.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

}
