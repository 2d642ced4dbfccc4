package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import org.junit.Test;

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
}
