/*
 * Drives IndexActivity's market screens: spot-goods search, resource sheets with their preview,
 * purchase requests, and quoting on them. Each test logs in or stays a guest, then opens a screen
 * through openList so its first page is loaded. It then checks rows, dialogs and toasts. Writes
 * are checked by reopening a list or by posting to the backend. Several tests stop the backend to
 * check the failure toasts and that the shown rows survive. The last tests cover the back key on a
 * top screen and CatergoryAdapter on its own.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldadex.zthaojiaowang.adapter.CatergoryAdapter;
import com.daldadex.zthaojiaowang.ui.BuyingActivity;
import com.daldadex.zthaojiaowang.ui.BuyingSureActivity;
import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.LoginActivity;
import com.daldadex.zthaojiaowang.ui.PreviewActivity;
import com.daldadex.zthaojiaowang.ui.ResourcesActivity;
import com.daldadex.zthaojiaowang.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Spot goods, resource sheets, purchase requests and quotes, from IndexActivity. */
public class MarketTest extends AppTestBase {

	/**
	 * The reply arrives later, so callers wait for rows or a toast afterwards.
	 */
	private static void search(SearchActivity screen, String term) {
		type(screen, R.id.search_search_edit1, term);
		click(screen, R.id.search_search_button);
	}

	@Test
	public void spotSearchFindsMatchesAndSaysWhatIsWrong() throws Exception {
		SearchActivity guest = openList(open(IndexActivity.class), R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		// A guest's search starts LoginActivity.
		search(guest, "铸造");
		follow(guest, LoginActivity.class);

		SearchActivity screen = openList(logIn(PHONE, PASSWORD), R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) screen.findViewById(R.id.search_listview1);
		search(screen, "石油");
		waitFor(() -> rows(list) == 1);
		assertEquals("石油焦", rowText(list, 0, R.id.catergoryitem_title));
		// A term with no match shows one toast, and an empty term is refused with another.
		search(screen, "无烟煤");
		waitForToast("未找到您想要的信息");
		search(screen, "");
		waitForToast("请写下您的真实需求！");
	}

	@Test
	public void findGoodsSendsTheRowOfTheLatestSearchAsAPurchaseRequest() throws Exception {
		IndexActivity index = logIn(PHONE, PASSWORD);
		SearchActivity screen = openList(index, R.id.main_searcher, SearchActivity.class, R.id.search_listview1);
		ListView list = (ListView) screen.findViewById(R.id.search_listview1);
		search(screen, "冶金");
		// The first term matches two rows and the second matches one; in between, the list still
		// holds the first term's rows.
		waitFor(() -> rows(list) == 2);
		search(screen, "铸造");
		Thread.sleep(1000);
		// the shown rows change only when the main thread takes the reply
		assertEquals(2, rows(list));
		waitFor(() -> rows(list) == 1);
		// button_find fills its dialog from the row the latest search produced, including company
		// and specification.
		row(list, 0).findViewById(R.id.button_find).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String desc = ((EditText) shadowOf(dialog).getView()).getText().toString();
		assertTrue(desc, desc.contains("公司：邢台焦化") && desc.contains("产品具体指标：灰分10 硫分0.5"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("提交成功，请等待交易员与您联系！");

		ListView requests = (ListView) openList(index, R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1)
				.findViewById(R.id.mercy_listview1);
		// The sent text is added as the third request, after the two seeded ones, prefixed with
		// 现货找货.
		assertEquals("现货找货 " + desc, rowText(requests, 2, R.id.catergoryitem_title2));
	}

	@Test
	public void resourcesPageSearchAndPreview() throws Exception {
		IndexActivity index = logIn(PHONE, PASSWORD);
		ResourcesActivity screen = openList(index, R.id.main_resources, ResourcesActivity.class, R.id.resource_listview1);
		ListView list = (ListView) screen.findViewById(R.id.resource_listview1);
		// The first page has 10 rows; selecting the last one loads the next page, which adds 2.
		assertEquals(10, rows(list));
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows(list) == 12);
		assertEquals("阳泉焦化", rowText(list, 11, R.id.catergoryitem_title1));

		type(screen, R.id.resource_search_edit1, "石油焦");
		click(screen, R.id.resource_search_button);
		waitFor(() -> rows(list) == 3);
		assertEquals("东营石化", rowText(list, 2, R.id.catergoryitem_title1));
		// The preview loads one sheet: company, contact and a single product with 1320 in
		// preview_item_text5.
		row(list, 0).findViewById(R.id.button_preview).performClick();
		PreviewActivity preview = follow(screen, PreviewActivity.class);
		waitFor(() -> text(preview, R.id.preview_text1).equals("滨州石化"));
		assertEquals("刘洋", text(preview, R.id.preview_text2));
		ListView products = (ListView) preview.findViewById(R.id.preview_listview);
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("1320", rowText(products, 0, R.id.preview_item_text5));
		// A search with no match keeps the three rows and shows only a toast.
		type(screen, R.id.resource_search_edit1, "无烟煤");
		click(screen, R.id.resource_search_button);
		Thread.sleep(1000);
		// the shown rows change only when the main thread takes the reply
		assertEquals(3, rows(list));
		waitForToast("未找到您想要的信息");

		// A productId with no sheet shows a toast and finishes the preview.
		PreviewActivity none = open(PreviewActivity.class, "productId", "999");
		waitForToast("资源单为空");
		assertTrue(none.isFinishing());
	}

	@Test
	public void resourcesReloadTheFirstPageAndSayWhenTheServerIsGone() throws Exception {
		ResourcesActivity screen = openList(logIn(PHONE, PASSWORD), R.id.main_resources, ResourcesActivity.class, R.id.resource_listview1);
		ListView list = (ListView) screen.findViewById(R.id.resource_listview1);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows(list) == 12);
		type(screen, R.id.resource_search_edit1, "石油焦");
		click(screen, R.id.resource_search_button);
		waitFor(() -> rows(list) == 3);
		// Pulling down reloads the first page with 10 rows, not the 3 that the search found.
		pullDown(list);
		waitFor(() -> rows(list) == 10);

		stopBackend();
		pullDown(list);
		// Without the server, a pull and a search both leave the 10 rows.
		settle();
		assertEquals(10, rows(list));
		type(screen, R.id.resource_search_edit1, "冶金焦");
		click(screen, R.id.resource_search_button);
		settle();
		open(PreviewActivity.class, "productId", "301");
		// This failure toast ends in an ASCII '!', and the latest dialog must be closed by then.
		waitForToast("网络连接失败!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishAPurchaseRequest() throws Exception {
		IndexActivity index = logIn(PHONE, PASSWORD);
		BuyingActivity screen = openList(index, R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		ListView list = (ListView) screen.findViewById(R.id.mercy_listview1);
		assertEquals("冶金焦 一级冶金焦500吨", rowText(list, 0, R.id.catergoryitem_title2));
		assertEquals("王经理", rowText(list, 0, R.id.catergoryitem_content21));
		click(screen, R.id.mercy_search_button);
		// An empty request is refused at once, so the toast is checked without waiting.
		assertEquals("请写下您的真实需求！", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.mercy_search_edit1, "石油焦1000吨");
		click(screen, R.id.mercy_search_button);
		waitForToast("发布成功，请等待交易员与你联系！");
		ListView again = (ListView) openList(index, R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1)
				.findViewById(R.id.mercy_listview1);
		// The new request comes after the two seeded ones, prefixed with 求购.
		assertEquals("求购 石油焦1000吨", rowText(again, 2, R.id.catergoryitem_title2));
	}

	@Test
	public void purchaseRequestsReloadOnPullAndSayWhenTheServerIsGone() throws Exception {
		BuyingActivity screen = openList(logIn(PHONE, PASSWORD), R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		ListView list = (ListView) screen.findViewById(R.id.mercy_listview1);
		// Added on the server while the screen is open; only the pull below shows it.
		post("buyingmgr/inserttable", "cellphone", PHONE, "search", "焦粉100吨");
		pullDown(list);
		Thread.sleep(3000);
		// the shown rows change only when the main thread takes the reply
		assertEquals(2, rows(list));
		waitFor(() -> rows(list) == 3);
		// Calling onLoad directly must add rows to this adapter rather than set a new one.
		ListAdapter shown = list.getAdapter();
		screen.onLoad();
		settle();
		assertSame(shown, list.getAdapter());

		stopBackend();
		pullDown(list);
		settle();
		assertEquals(3, rows(list));
		// Publishing without the server shows its own failure toast.
		type(screen, R.id.mercy_search_edit1, "石油焦1000吨");
		click(screen, R.id.mercy_search_button);
		waitForToast("新增求购失败！");
	}

	@Test
	public void quoteAndQuoteAgain() throws Exception {
		// A newly registered account, not the seed one, does the quoting.
		post("register/save", "cellphone", "13900000003", "company", "晋城焦化", "realname", "赵六", "password", "pw");
		IndexActivity index = logIn("13900000003", "pw");
		BuyingActivity screen = openList(index, R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		BuyingSureActivity sure = quote(screen, "冶金焦500吨，1450元");
		waitFor(sure::isFinishing);
		BuyingSureActivity again = quote(screen, "冶金焦500吨，1420元");
		// A second quote on the same request asks first; confirming sends it and finishes the
		// screen.
		waitFor(() -> QUOTED_ALREADY.equals(latestAlert()));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(again::isFinishing);
		assertEquals("报价成功！", ShadowToast.getTextOfLatestToast());

		// The server keeps one quotation holding the newer text, so quoting again replaces the
		// quote rather than adding one.
		JSONArray quotes = post("buyingmgr/quotationlist", "userId", "100", "custId", "1", "lastposition", "0")
				.getJSONObject("pages").getJSONArray("pageList");
		assertEquals(1, quotes.size());
		assertEquals("冶金焦500吨，1420元", quotes.getJSONObject(0).getString("stockName"));
	}

	@Test
	public void aQuoteIsSentOnceAndNothingIsAskedOnceLeft() throws Exception {
		post("register/save", "cellphone", "13900000005", "company", "晋城焦化", "realname", "赵六", "password", "pw");
		BuyingActivity screen = openList(logIn("13900000005", "pw"), R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		ListView list = (ListView) screen.findViewById(R.id.mercy_listview1);
		row(list, 0).findViewById(R.id.button_baojia).performClick();
		BuyingSureActivity sure = follow(screen, BuyingSureActivity.class);
		type(sure, R.id.mercy_quotation_edittext, "冶金焦500吨，1450元");
		// Two real taps in a row. Had the second also sent a quote, the server would have answered
		// with the already-quoted question.
		press(sure.findViewById(R.id.mercy_quotation_button));
		press(sure.findViewById(R.id.mercy_quotation_button));
		waitFor(sure::isFinishing);
		settle();
		assertNotEquals(QUOTED_ALREADY, latestAlert());

		// back before the reply that the request was quoted already
		quote(screen, "冶金焦500吨，1420元").finish();
		settle();
		assertNotEquals(QUOTED_ALREADY, latestAlert());
	}

	@Test
	public void aQuoteSaysWhenTheServerIsGone() throws Exception {
		post("register/save", "cellphone", "13900000006", "company", "晋城焦化", "realname", "赵六", "password", "pw");
		BuyingActivity screen = openList(logIn("13900000006", "pw"), R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		BuyingSureActivity sure = quote(screen, "冶金焦500吨，1450元");
		waitFor(sure::isFinishing);
		BuyingSureActivity again = quote(screen, "冶金焦500吨，1420元");
		waitFor(() -> QUOTED_ALREADY.equals(latestAlert()));
		// Stopping the server while the question is shown makes the confirmed requote fail with a
		// toast, and the screen stays open.
		stopBackend();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("网络连接失败！");
		assertFalse(again.isFinishing());

		ShadowToast.reset();
		// Pressing the quote button again fails the same way and keeps the screen open.
		click(again, R.id.mercy_quotation_button);
		waitForToast("网络连接失败！");
		assertFalse(again.isFinishing());
	}

	/**
	 * The question shown when the account has already quoted on the request.
	 */
	private static final String QUOTED_ALREADY = "您已报价，是否要重新报价？";

	private static String latestAlert() {
		// String.valueOf turns a null message into "null", so comparing with QUOTED_ALREADY never
		// throws.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Quotes on the first request and returns without waiting for the reply.
	 */
	private static BuyingSureActivity quote(BuyingActivity screen, String quote) {
		ListView list = (ListView) screen.findViewById(R.id.mercy_listview1);
		row(list, 0).findViewById(R.id.button_baojia).performClick();
		BuyingSureActivity sure = follow(screen, BuyingSureActivity.class);
		assertEquals("一级冶金焦500吨", text(sure, R.id.mercy_quotation_textView2));
		type(sure, R.id.mercy_quotation_edittext, quote);
		click(sure, R.id.mercy_quotation_button);
		return sure;
	}

	@Test
	public void doubleBackOnATopScreenEndsTheApp() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		BuyingActivity screen = openList(index, R.id.main_quatation, BuyingActivity.class, R.id.mercy_listview1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows a toast; the second finishes this screen and the IndexActivity
		// below it.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!index.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(screen.isFinishing() && index.isFinishing());
	}

	@Test
	public void categoryAdapterShowsItsThreeCategories() {
		// The maps are empty, so the title and number checked below come from the adapter itself.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 3; i++) {
			data.add(new HashMap<String, Object>());
		}
		CatergoryAdapter adapter = new CatergoryAdapter(RuntimeEnvironment.getApplication(), data);
		assertEquals(3, adapter.getCount());
		android.view.View row = adapter.getView(2, null, null);
		assertEquals("石油焦", ((android.widget.TextView) row.findViewById(R.id.catergoryitem_title)).getText().toString());
		assertEquals("140.0", ((android.widget.TextView) row.findViewById(R.id.catergoryitem_content5)).getText().toString());
	}
}
