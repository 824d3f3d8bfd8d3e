/*
 * Builds the side menu. Home and one labelled row per Constant.options entry share one click
 * listener. It stores the row's view id in MainFrgActivity.cat_id and shows a FrgCategory started
 * on that id. The search button shows a FrgCategory set to search the typed text. show stores the
 * new fragment in MainFrgActivity.frg and also puts it in content_frame. optionsSelect marks one
 * row as selected.
 */
package com.fenratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class FrgMenu extends Fragment {

	/**
	 * Kept so the search listener and optionsSelect can find views later; it is null before
	 * onCreateView runs.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_menu, container, false);

		View.OnClickListener option = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked row's view id serves as the category key for both the shared static
				// and the new fragment.
				MainFrgActivity.cat_id = v.getId();
				FrgCategory frg = new FrgCategory();
				frg.setInitCategory(v.getId());
				show(frg);
			}
		};
		view.findViewById(R.id.linearOptionHome).setOnClickListener(option);
		// Every option id must exist in frg_menu, or findViewById gives null and the cast row
		// throws.
		for (OptionsMenu opt : Constant.options) {
			TextView item = (TextView) view.findViewById(opt.getId());
			item.setText(opt.getName());
			item.setOnClickListener(option);
		}

		view.findViewById(R.id.buttonSearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText text = (EditText) view.findViewById(R.id.editSearch);
						FrgCategory frg = new FrgCategory();
						frg.search(text.getText().toString());
						show(frg);
					}
				});
		return view;
	}

	private void show(Fragment frg) {
		MainFrgActivity.frg = frg;
		// The transaction is not added to the back stack, so Back does not undo a menu choice.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, frg).commit();
	}

	/**
	 * An id that matches no row clears every selection.
	 */
	public void optionsSelect(int id) {
		view.findViewById(R.id.linearOptionHome).setSelected(
				id == R.id.linearOptionHome);
		for (OptionsMenu opt : Constant.options)
			view.findViewById(opt.getId()).setSelected(id == opt.getId());
	}
}
