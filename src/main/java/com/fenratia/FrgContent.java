/*
 * Shows one post. Once the activity exists, it asks AjaxJson for the post whose id came in the
 * fragment arguments. drawView then fills the title, text, image and link buttons from a loaded
 * Post. Title and content go through Jsoup's basic whitelist before Html.fromHtml renders them, so
 * only basic tags reach the TextViews.
 */
package com.fenratia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class FrgContent extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_content, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AjaxJson ajax = new AjaxJson(getActivity());
		ajax.onlyPost();
		ajax.progress();
		// The id must be in the arguments as an int. A missing key reads as 0, so the request
		// would ask for post 0.
		ajax.execute("?json=get_post&id=" + getArguments().getInt("id"));
	}

	public void drawView(Post post) {
		// getView is null before onCreateView and after the view is destroyed, so drawView must
		// only run while this fragment's view exists.
		View view = getView();
		((TextView) view.findViewById(R.id.content_title)).setText(Html
				.fromHtml(Jsoup.clean(post.getTitle(), Whitelist.basic())));
		((TextView) view.findViewById(R.id.content_text)).setText(Html
				.fromHtml(Jsoup.clean(post.getContent(), Whitelist.basic())));
		// With no bitmap the image view keeps whatever the layout gives it, which the tests see as
		// no drawable.
		if (post.getBitmapThumbail() != null)
			((ImageView) view.findViewById(R.id.content_img))
					.setImageBitmap(post.getBitmapThumbail());
		link(view.findViewById(R.id.buttonPlay), post.getGooglePLay());
		link(view.findViewById(R.id.buttonApk), post.getLinkApk());
	}

	private void link(View button, final String url) {
		// A null link leaves the button at its layout visibility, which the tests see as GONE, and
		// gives it no listener.
		if (url == null)
			return;
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any app that handles the URL opens it. The tests read it back as the next
				// started activity.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
