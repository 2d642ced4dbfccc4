/*
 * Opens IndexActivity against the BackendStub that AppTestBase starts and presses the spot-goods
 * button. It then prints every non-empty text on both screens, the second one row by row.
 */
package com.daldadex.zthaojiaowang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import org.junit.Test;

/**
 * The start (README): the backend stand-in, then IndexActivity under Robolectric against it,
 * printing the texts of its screen and of the spot-goods screen it opens.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		System.out.println("== IndexActivity ==");
		print(index.getWindow().getDecorView());
		// openList returns only once the list has a data row, so the loop below never runs over an
		// empty list.
		SearchActivity search = openList(index, R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) search.findViewById(R.id.search_listview1);
		System.out.println("== SearchActivity ==");
		for (int i = 0; i < rows(list); i++) {
			print(row(list, i));
		}
	}

	/**
	 * Depth first: a non-empty TextView is printed, and any other leaf prints nothing.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
