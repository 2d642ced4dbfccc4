package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
		post("register/save", "cellphone", "13900000004", "company", "晋城焦化", "realname", "赵六", "password", "pw");
		JSONObject seller = post("member/login", "cellphone", "13900000004", "password", "pw");
		post("purchase/saveQuotation", "buyingId", "1000", "userId", seller.getString("userId"), "stockName", "冶金焦现货", "isExist", "");
		return seller.getString("custId");
	}

	private static <T extends android.app.Activity> T fromPersonal(int row, Class<T> type, int list) throws Exception {
		logIn(PHONE, PASSWORD);
		return openList(open(PersonalActivity.class), row, type, list);
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(row(list, row), row + 1, 0);
	}

	private static String dialogText(int id) {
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

		tap(list, 0);
		DetailActivity detail = follow(quotations, DetailActivity.class);
		waitFor(() -> text(detail, R.id.manage_detail_textview4).equals("冶金焦现货"));
		assertEquals("1000", text(detail, R.id.manage_detail_textview2));
		assertEquals("0吨", text(detail, R.id.manage_detail_textview6));
		assertEquals("冶金焦", text(detail, R.id.manage_detail_textview0));
		assertEquals("一级冶金焦500吨", text(detail, R.id.manage_detail_edittext2));
		assertEquals("赵六", text(detail, R.id.manage_detail_textview19));
		assertEquals("晋城焦化", text(detail, R.id.manage_detail_textview20));

		click(detail, R.id.manage_detail_button1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(detail::isFinishing);
		assertEquals("订单生成成功！", ShadowToast.getTextOfLatestToast());
		follow(detail, QuotationActivity.class);

		OderActivity orders = open(OderActivity.class);
		ListView rows = (ListView) orders.findViewById(R.id.manage_order_listview1);
		waitFor(() -> rows(rows) == 1);
		assertEquals("晋城焦化", rowText(rows, 0, R.id.order_text3));
	}

	@Test
	public void myOrdersShowDetailAndTakeANewAmount() throws Exception {
		String seller = quoteOnTheFirstRequest();
		JSONObject quote = post("buyingmgr/getQuotationdetail", "purchaseId", "1000", "custId", seller);
		post("buyingmgr/ordersubmit", "purchaseId", "1000", "userId", "100",
				"quotationId", quote.getJSONObject("quotationViewVo").getString("quotationId"));
		OderActivity orders = fromPersonal(R.id.personal_activity_layout1, OderActivity.class, R.id.manage_order_listview1);
		ListView list = (ListView) orders.findViewById(R.id.manage_order_listview1);
		tap(list, 0);
		assertEquals("查看详情：", dialogText(R.id.title));
		assertEquals("卖家：晋城焦化", dialogText(R.id.message).split("\n")[2]);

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
		assertEquals("已有报价", rowText(list, 0, R.id.mercy_text5));
		assertEquals("待审核", rowText(list, 1, R.id.mercy_text5));
		tap(list, 1);
		assertEquals("求购内容:铸造焦200吨，硫分小于0.6", dialogText(R.id.message).split("\n")[0]);

		row(list, 1).findViewById(R.id.mercy_text6).performClick();
		assertEquals("确定删除？", dialogText(R.id.dialog_delete_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_positiveButton).performClick();
		waitForToast("操作成功！");

		MercyActivity again = open(MercyActivity.class);
		ListView rows = (ListView) again.findViewById(R.id.manage_mercy_listview1);
		waitFor(() -> rows(rows) == 1);
		BuyingActivity buying = open(BuyingActivity.class);
		ListView requests = (ListView) buying.findViewById(R.id.mercy_listview1);
		waitFor(() -> rows(requests) == 1);
		assertEquals("冶金焦 一级冶金焦500吨", rowText(requests, 0, R.id.catergoryitem_title2));
	}

	@Test
	public void generateOrderOpensOnTheReviseLayout() throws Exception {
		GenerateOrderActivity generate = open(GenerateOrderActivity.class, "purchaseId", "1000", "custId", "1");
		assertNotNull(generate.findViewById(R.id.revise_register_complete));
	}
}
