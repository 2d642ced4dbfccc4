/*
 * Exercises the seed account's quotation, order and purchase-request screens against the
 * BackendStub. Before the screens open, a second account is registered and made to quote through
 * post, and orders are placed the same way. The screens are then driven through list rows and
 * dialogs. Their writes are checked by reopening a screen or by posting again. Some tests stop the
 * backend midway and expect a toast, with rows and screens left in place.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zt.haojiaowang.widget.AutoListView;

import com.daldadex.zthaojiaowang.ui.BuyingActivity;
import com.daldadex.zthaojiaowang.ui.DetailActivity;
import com.daldadex.zthaojiaowang.ui.GenerateOrderActivity;
import com.daldadex.zthaojiaowang.ui.MercyActivity;
import com.daldadex.zthaojiaowang.ui.OderActivity;
import com.daldadex.zthaojiaowang.ui.PersonalActivity;
import com.daldadex.zthaojiaowang.ui.QuotationActivity;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quotations to an order, my orders and my purchase requests, reached from PersonalActivity. */
public class BusinessTest extends AppTestBase {

	/** Another account quotes on the seed account's first purchase request; gives its company id. */
	private static String quoteOnTheFirstRequest() throws Exception {
		// Registration, then login for the new userId, then the quote on request 1000, in that
		// order. The returned custId names the quoting company in later detail and order calls.
		post("register/save", "cellphone", "13900000004", "company", "晋城焦化", "realname", "赵六", "password", "pw");
		JSONObject seller = post("member/login", "cellphone", "13900000004", "password", "pw");
		post("purchase/saveQuotation", "buyingId", "1000", "userId", seller.getString("userId"), "stockName", "冶金焦现货", "isExist", "");
		return seller.getString("custId");
	}

	/** The seed account orders what the given company quoted on the purchase request. */
	private static void order(String purchaseId, String seller) throws Exception {
		// The detail reply's quotationViewVo carries the quotationId that ordersubmit needs, so
		// the two posts must run in this order.
		JSONObject quote = post("buyingmgr/getQuotationdetail", "purchaseId", purchaseId, "custId", seller);
		post("buyingmgr/ordersubmit", "purchaseId", purchaseId, "userId", "100",
				"quotationId", quote.getJSONObject("quotationViewVo").getString("quotationId"));
	}

	private static <T extends android.app.Activity> T fromPersonal(int row, Class<T> type, int list) throws Exception {
		// The IndexActivity returned by the login is discarded, and PersonalActivity is opened on
		// its own.
		logIn(PHONE, PASSWORD);
		return openList(open(PersonalActivity.class), row, type, list);
	}

	private static void tap(ListView list, int row) {
		// Position row + 1 counts one header above the data rows.
		list.performItemClick(row(list, row), row + 1, 0);
	}

	private static String dialogText(int id) {
		// Reads the latest dialog, so it must come after the action that opens it.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void aQuotationBecomesAnOrder() throws Exception {
		quoteOnTheFirstRequest();
		QuotationActivity quotations = fromPersonal(R.id.personal_activity_layout3, QuotationActivity.class, R.id.manage_quotation_listview1);
		ListView list = (ListView) quotations.findViewById(R.id.manage_quotation_listview1);
		assertEquals("冶金焦现货", rowText(list, 0, R.id.quotation_text1));
		assertEquals("晋城焦化", rowText(list, 0, R.id.quotation_text4));
		assertEquals("13900000004", rowText(list, 0, R.id.quotation_text5));

		// Waiting on one of DetailActivity's texts means its loaded quotation has been shown.
		tap(list, 0);
		DetailActivity detail = follow(quotations, DetailActivity.class);
		waitFor(() -> text(detail, R.id.manage_detail_textview4).equals("冶金焦现货"));
		assertEquals("1000", text(detail, R.id.manage_detail_textview2));
		assertEquals("0吨", text(detail, R.id.manage_detail_textview6));
		assertEquals("冶金焦", text(detail, R.id.manage_detail_textview0));
		assertEquals("一级冶金焦500吨", text(detail, R.id.manage_detail_edittext2));
		assertEquals("赵六", text(detail, R.id.manage_detail_textview19));
		assertEquals("晋城焦化", text(detail, R.id.manage_detail_textview20));

		// Confirming finishes DetailActivity with a toast and starts QuotationActivity, whose
		// intent follow consumes.
		click(detail, R.id.manage_detail_button1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("订单生成成功！", ShadowToast.getTextOfLatestToast());
		follow(detail, QuotationActivity.class);

		// A freshly opened order list shows the new order, so the order was stored on the server.
		OderActivity orders = open(OderActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.manage_order_listview1);
		waitFor(() -> rows(rows) == 1);
		assertEquals("晋城焦化", rowText(rows, 0, R.id.order_text3));
	}

	@Test
	public void myOrdersShowDetailAndTakeANewAmount() throws Exception {
		order("1000", quoteOnTheFirstRequest());
		OderActivity orders = fromPersonal(R.id.personal_activity_layout1, OderActivity.class, R.id.manage_order_listview1);
		ListView list = (ListView) orders.findViewById(R.id.manage_order_listview1);
		tap(list, 0);
		assertEquals("查看详情：", dialogText(R.id.title));
		// The third line of the detail dialog's message names the seller.
		assertEquals("卖家：晋城焦化", dialogText(R.id.message).split("\n")[2]);

		// The amount's AlertDialog has the EditText as its view, and the reopened list must show
		// the stored value.
		row(list, 0).findViewById(R.id.order_text7).performClick();
		AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(amount).getView()).setText("725000");
		amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("修改金额成功！");

		OderActivity again = open(OderActivity.class);
		ListView rows = (ListView) again.findViewById(R.id.manage_order_listview1);
		waitFor(() -> rows(rows) == 1);
		assertEquals("725000", rowText(rows, 0, R.id.order_text2));
	}

	@Test
	public void myPurchaseRequestsShowTheirStatusAndDelete() throws Exception {
		quoteOnTheFirstRequest();
		MercyActivity mercy = fromPersonal(R.id.personal_activity_layout2, MercyActivity.class, R.id.manage_mercy_listview1);
		ListView list = (ListView) mercy.findViewById(R.id.manage_mercy_listview1);
		// Request 1000 has the quote made above, and the second seeded request has none.
		assertEquals("已有报价", rowText(list, 0, R.id.mercy_text5));
		assertEquals("待审核", rowText(list, 1, R.id.mercy_text5));
		// a row view that showed 删除 and is reused for a quoted request offers nothing
		View reused = list.getAdapter().getView(list.getHeaderViewsCount(), row(list, 1), list).findViewById(R.id.mercy_text6);
		assertEquals("", ((TextView) reused).getText().toString());
		assertFalse(reused.hasOnClickListeners());
		tap(list, 1);
		assertEquals("求购内容:铸造焦200吨，硫分小于0.6", dialogText(R.id.message).split("\n")[0]);

		// Only the unquoted request offers delete; confirming it shows a toast.
		row(list, 1).findViewById(R.id.mercy_text6).performClick();
		assertEquals("确定删除？", dialogText(R.id.dialog_delete_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_positiveButton).performClick();
		waitForToast("操作成功！");

		// Both the personal list and BuyingActivity now hold only the quoted request.
		MercyActivity again = open(MercyActivity.class);
		ListView rows = (ListView) again.findViewById(R.id.manage_mercy_listview1);
		waitFor(() -> rows(rows) == 1);
		BuyingActivity buying = open(BuyingActivity.class);
		ListView requests = (ListView) buying.findViewById(R.id.mercy_listview1);
		waitFor(() -> rows(requests) == 1);
		assertEquals("冶金焦 一级冶金焦500吨", rowText(requests, 0, R.id.catergoryitem_title2));
	}

	@Test
	public void pullingTheListsDownReloadsTheirFirstPage() throws Exception {
		String seller = quoteOnTheFirstRequest();
		order("1000", seller);
		logIn(PHONE, PASSWORD);
		AutoListView[] lists = {
				(AutoListView) open(MercyActivity.class).findViewById(R.id.manage_mercy_listview1),
				(AutoListView) open(QuotationActivity.class).findViewById(R.id.manage_quotation_listview1),
				(AutoListView) open(OderActivity.class).findViewById(R.id.manage_order_listview1) };
		// The seed account starts with two requests, one quotation and one order, and the three
		// screens load at once.
		waitFor(() -> rows(lists[0]) == 2 && rows(lists[1]) == 1 && rows(lists[2]) == 1);

		// A new request, a quote on 1001 and an order on it add one row to each list, so 2, 1 and
		// 1 become 3, 2 and 2.
		post("buyingmgr/inserttable", "cellphone", PHONE, "search", "焦粉100吨");
		JSONObject quoting = post("member/login", "cellphone", "13900000004", "password", "pw");
		post("purchase/saveQuotation", "buyingId", "1001", "userId", quoting.getString("userId"), "stockName", "铸造焦现货", "isExist", "");
		order("1001", seller);
		for (AutoListView list : lists) {
			pullDown(list);
		}
		Thread.sleep(3000);
		// the shown rows change only when the main thread takes the reply
		assertEquals(2, rows(lists[0]));
		int[] reloaded = { 3, 2, 2 };
		waitFor(() -> rows(lists[0]) == reloaded[0] && rows(lists[1]) == reloaded[1] && rows(lists[2]) == reloaded[2]);

		// loading more keeps the list where it is
		ListAdapter[] shown = new ListAdapter[3];
		for (int i = 0; i < 3; i++) {
			shown[i] = lists[i].getAdapter();
			((AutoListView.OnLoadListener) lists[i].getContext()).onLoad();
		}
		settle();
		for (int i = 0; i < 3; i++) {
			assertSame(shown[i], lists[i].getAdapter());
		}

		// a refresh that cannot reach the server keeps the rows
		stopBackend();
		for (AutoListView list : lists) {
			pullDown(list);
		}
		settle();
		for (int i = 0; i < 3; i++) {
			assertEquals(reloaded[i], rows(lists[i]));
		}
	}

	@Test
	public void detailSaysWhenTheServerIsGone() throws Exception {
		String seller = quoteOnTheFirstRequest();
		logIn(PHONE, PASSWORD);
		DetailActivity detail = open(DetailActivity.class, "purchaseId", "1000", "custId", seller);
		waitFor(() -> text(detail, R.id.manage_detail_textview4).equals("冶金焦现货"));
		stopBackend();
		click(detail, R.id.manage_detail_button1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("网络连接失败！");
		// A failed order keeps DetailActivity open.
		assertFalse(detail.isFinishing());

		// Clearing the toasts makes the next wait match only a new toast.
		ShadowToast.reset();
		// Opening the detail with no server fails its own load with the same toast.
		open(DetailActivity.class, "purchaseId", "1000", "custId", seller);
		waitForToast("网络连接失败！");
	}

	@Test
	public void generateOrderStoresTheEditedProfile() throws Exception {
		logIn(PHONE, PASSWORD);
		// custId 1 has no quotation on request 1000, so the screen shows that toast, but its
		// profile fields still work.
		GenerateOrderActivity generate = open(GenerateOrderActivity.class, "purchaseId", "1000", "custId", "1");
		waitForToast("报价不存在！");
		type(generate, R.id.revise_informayion_edit, "山西新焦贸易");
		type(generate, R.id.revise_information_edit1, "王总");
		click(generate, R.id.revise_register_complete);
		waitForToast("修改个人资料成功！");
		assertEquals("山西新焦贸易", text(generate, R.id.revise_informayion_edit));
		// The new company name reached the server: a fresh login reply returns it as custName.
		assertEquals("山西新焦贸易", post("member/login", "cellphone", PHONE, "password", PASSWORD).getString("custName"));
	}
}
