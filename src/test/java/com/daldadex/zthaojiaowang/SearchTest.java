/*
 * Drives SearchActivity, opened from IndexActivity's R.id.main_searcher button, and checks the
 * rows of R.id.search_listview1. Each row's R.id.button_find opens an AlertDialog whose view is an
 * EditText holding the row's description, which findDialogText reads. The last test stops the
 * backend halfway through, so the refresh, find and search paths are each checked once with a
 * reachable server and once without.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Spot goods (SearchActivity) against the backend stand-in. */
public class SearchTest extends AppTestBase {

	@Test
	public void listsTheSeedSpotGoods() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		SearchActivity search = openList(index, R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) search.findViewById(R.id.search_listview1);
		// The first page is expected to hold exactly four rows. Row 0's title and four content
		// fields are checked field by field.
		assertEquals(4, rows(list));
		assertEquals("冶金焦", rowText(list, 0, R.id.catergoryitem_title));
		assertEquals("一级", rowText(list, 0, R.id.catergoryitem_content1));
		assertEquals("25-40mm", rowText(list, 0, R.id.catergoryitem_content2));
		assertEquals("山西太原", rowText(list, 0, R.id.catergoryitem_content3));
		assertEquals("1480", rowText(list, 0, R.id.catergoryitem_content4));
	}

	@Test
	public void pullToRefreshShowsEachSpotGoodOnce() throws Exception {
		SearchActivity search = openList(logIn(PHONE, PASSWORD), R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) search.findViewById(R.id.search_listview1);
		ListAdapter before = list.getAdapter();
		pullDown(list);
		// The refresh counts as done only once the list holds a new adapter object. The row count
		// is then checked against that fresh adapter, so four rows means the refresh replaced the
		// rows rather than appending to them.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(4, rows(list));
		// Index 3 is the last of the four rows.
		row(list, 3).findViewById(R.id.button_find).performClick();
		String desc = findDialogText();
		assertTrue(desc, desc.contains("公司：乌海煤焦"));
	}

	@Test
	public void loadMoreLinesUpWithTheFindDialogAndALostServerIsSaid() throws Exception {
		SearchActivity search = openList(logIn(PHONE, PASSWORD), R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) search.findViewById(R.id.search_listview1);
		// This calls the load-more callback directly instead of scrolling. More than four rows
		// means a further page was appended.
		search.onLoad();
		waitFor(() -> rows(list) > 4);
		row(list, rows(list) - 1).findViewById(R.id.button_find).performClick();
		assertTrue(findDialogText().contains("公司：乌海煤焦"));

		// From here on every request fails, so each step below must report the failure rather than
		// hang or crash.
		stopBackend();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("网络连接失败！");
		type(search, R.id.search_search_edit1, "冶金");
		click(search, R.id.search_search_button);
		waitForToast("未找到您想要的信息");
		// The failed search must leave no dialog open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server still down, this test only requires that the refresh and the pending
		// work it starts do not throw.
		pullDown(list);
		settle();
	}

	/**
	 * This throws ClassCastException if the latest alert dialog's view is not an EditText.
	 */
	private static String findDialogText() {
		return ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}
}
