package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Spot goods (SearchActivity) against the backend stand-in. */
public class SearchTest extends AppTestBase {

	@Test
	public void listsTheSeedSpotGoods() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		SearchActivity search = openList(index, R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) search.findViewById(R.id.search_listview1);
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
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, i == 0 ? 10 : 1000, 0));
		}
		waitFor(() -> list.getAdapter() != before);
		assertEquals(4, rows(list));
		row(list, 3).findViewById(R.id.button_find).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String desc = ((EditText) shadowOf(dialog).getView()).getText().toString();
		assertTrue(desc, desc.contains("公司：乌海煤焦"));
	}
}
