/*
 * A fragment that lists the shared posts in `MainFrgActivity.dataPost` through `AdapterData` and
 * fills that list with `AjaxJson` tasks for either a category or a search. `search` only stores
 * the text; `onActivityCreated` runs it, or otherwise loads page 1 of the category when the list
 * is empty or an initial category was set. Tapping a post row opens `FrgContent`. Tapping a marker
 * row removes the marker and requests the next page with the category or search it carries. The
 * instance is retained across configuration changes, and `onPause` cancels the current category
 * task.
 */
package com.fenratia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class FrgCategory extends Fragment {

	private AjaxJson ajax;

	private AdapterData adapter;

	private String search;

	/**
	 * Holds the home option id, which also serves as the value for "latest entries" when no menu
	 * option matches.
	 */
	private int category = R.id.linearOptionHome;
	
	/**
	 * Set by `setInitCategory` to force a reload even when the shared list already holds data.
	 */
	private boolean init = false;
	
	public void setInitCategory (int cat){
		this.category = cat;
		this.init = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Categorias");
		easyTracker.send(MapBuilder.createAppView().build());

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_category, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = this.getView();

		adapter = new AdapterData(getActivity());

		// A pending search takes priority and is consumed once. Otherwise, existing shared data is
		// reused unless the list is empty or an initial category was requested.
		if (search != null) {
			_search(search, 1);
			search = null;
		} else if (MainFrgActivity.dataPost.isEmpty() || this.init) {
			setCategory(category, 1, true);
		}

		ListView listCategory = (ListView) view.findViewById(R.id.list_category);
		listCategory.setAdapter(adapter);

		FrgMenu menu = (FrgMenu) getFragmentManager().findFragmentById(
				R.id.frgMenu);
		// Highlights the menu option stored in `MainFrgActivity.cat_id`.
		menu.optionsSelect(MainFrgActivity.cat_id);
	}

	/**
	 * Linear lookup in `Constant.options`; returns null when no option has this id.
	 */
	private OptionsMenu getIDMenu(int id) {
		OptionsMenu opt;
		Iterator<OptionsMenu> iterator = Constant.options.iterator();
		while (iterator.hasNext()) {
			opt = iterator.next();
			if (opt.getId() == id)
				return opt;
		}
		return null;
	}

	public void setCategory(int cat, int pag, boolean clear) {
		ajax = new AjaxJson(getActivity());
		OptionsMenu opt = this.getIDMenu(cat);

		String value;
		// An unknown id falls back to home, so the branch below uses "?json=1" and never reads
		// `opt.getSlug()` on a null `opt`.
		if (opt == null) {
			value = "Ultimas entradas";
			cat = R.id.linearOptionHome;
		} else
			value = opt.getName();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Categorias");
		easyTracker.set("&ec", "Categorias");
		easyTracker.set("&ea", "ver");
		easyTracker.set("&el", value);
		easyTracker.send(MapBuilder.createAppView().build());

		ajax.progress();
		// Page 1 of a new category clears the list; the "load more" pages pass false and append.
		if (clear)
			ajax.clearData();

		ajax.setAdapter(adapter);
		ajax.page(pag);
		ajax.category(cat);

		if (cat != R.id.linearOptionHome)
			ajax.execute("?json=get_category_posts&slug=" + opt.getSlug());
		else
			ajax.execute("?json=1");

	}

	/**
	 * Only the task held in `ajax` is cancelled; search tasks from `_search` are local and are not
	 * stored in it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (ajax != null)
			ajax.cancel(true);
	}

	/**
	 * Storing the new fragment in `MainFrgActivity.frg` lets a single-post `AjaxJson` task find it
	 * and draw into it. The back stack entry lets the user return to this list.
	 */
	private void loadContent(int id) {
		FragmentManager fragmentManager = getFragmentManager();
		MainFrgActivity.frg = new FrgContent();
		Bundle args = new Bundle();
		args.putInt("id", id);
		MainFrgActivity.frg.setArguments(args);

		fragmentManager.beginTransaction().addToBackStack(null)
				.replace(R.id.content_frame, MainFrgActivity.frg).commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void search(String title) {
		this.search = title;
	}

	private void _search(String title, int p) {
		AjaxJson x = new AjaxJson(getActivity());
		x.search(title);
		x.progress();
		if (p == 1)
			x.clearData();
		x.setAdapter(adapter);
		x.page(p);
		// the search text goes into the query string, so it must be encoded
		String query = title;
		if (title != null) {
			try {
				query = URLEncoder.encode(title, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		x.execute("?json=get_search_results&search=" + query);
	}

	/**
	 * Reads straight from the static `dataPost`, so any change to that list must be followed by
	 * `notifyDataSetChanged`; rows are inflated fresh each time.
	 */
	class AdapterData extends BaseAdapter {
		Activity context;

		AdapterData(Context context) {
			super();
			this.context = (Activity) context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			final ListData _temp = MainFrgActivity.dataPost.get(position);
			View item;
			if (_temp instanceof Post) {
				final Post temp = (Post) _temp;
				item = inflater.inflate(R.layout.frg_category_item, null);
				TextView option = (TextView) item
						.findViewById(R.id.item_content);

				// The title is first reduced to basic HTML by Jsoup and then rendered as styled
				// text.
				option.setText(Html.fromHtml(Jsoup.clean(temp.getTitle(),
						Whitelist.basic())));

				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loadContent(temp.getId());
					}
				});

				ImageView img = (ImageView) item.findViewById(R.id.item_img);
				if (temp.getBitmapThumbail() != null)
					img.setImageBitmap(temp.getBitmapThumbail());

			} else {
				item = inflater.inflate(R.layout.button, null);
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The marker is removed before the request, so the next page's posts and
						// its new marker are appended in its place at the end.
						MainFrgActivity.dataPost.remove(_temp);
						if (!_temp.getSearch())
							setCategory(_temp.getCatego(),
									_temp.getNextPage(), false);
						else
							_search(_temp.getTitle_search(), _temp.getNextPage());
					}
				});
			}
			return item;
		}

		@Override
		public int getCount() {
			return MainFrgActivity.dataPost.size();
		}

		@Override
		public Object getItem(int position) {
			return MainFrgActivity.dataPost.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
