/*
 * Drives the app's railway-tracking and warehouse screens under Robolectric and checks what they
 * show for the server's fixed data. Each test reaches its screen the way a user would, through the
 * services entry and a menu row: `railway()` for tracking and `warehouseMenu` for the three
 * warehouse lists. The tests then wait for rows, totals or toasts, because replies arrive
 * asynchronously. The shared row, date and wait helpers come statically from `ServiceJobsTest`. A
 * result handed back from a picker screen is delivered by hand in `station`, since the test builds
 * the picker itself.
 */
package com.quarilia.gxtw.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quarilia.gxtw.ATradeApp;
import com.quarilia.gxtw.AppTestBase;
import com.quarilia.gxtw.R;
import com.quarilia.gxtw.activity.service.transfer.TWAtyRailwayTrack;
import com.quarilia.gxtw.activity.service.transfer.TWAtyRailwayTrackSearch;
import com.quarilia.gxtw.activity.service.transfer.TWAtyRailwayTrackSearchResult;
import com.quarilia.gxtw.activity.service.transfer.TWAtyStationSelect;
import com.quarilia.gxtw.activity.service.transfer.TWAtyTransfer;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseDetails;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseList;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseSearch;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyInHouseSearchResult;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseDetails;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseList;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseSearch;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyOutHouseSearchResult;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyWareHouse;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyWareHouseDetail;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyWareHouseList;
import com.quarilia.gxtw.activity.service.warehouse.TWAtyWareHouseSearch;
import com.quarilia.third.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.quarilia.gxtw.activity.service.ServiceJobsTest.grid;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.item;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.pickDates;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.rowButton;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.rows;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.waitRows;
import static com.quarilia.gxtw.activity.service.ServiceJobsTest.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 66-69: railway tracking, the delivery warehouses, warehouse-in and pick-up receipts. */
public class WarehouseJobsTest extends AppTestBase {

	@Before
	public void forgetServiceState() {
		// The flag is static, so it lives across tests in the same process; resetting it before
		// each test keeps one test's services state from leaking into the next.
		ATradeApp.isActive = false;
	}

	/** The warehouse menu (started by nothing in the app: its Intent) after the services, at its entry. */
	static <T extends Activity> T warehouseMenu(int position, Class<T> screen) {
		// The services are entered first, so the menu opens with whatever state that entry sets
		// up.
		enterServices();
		TWAtyWareHouse menu = open(TWAtyWareHouse.class);
		// Position 1 leads to the delivery warehouses, 2 to the warehouse-in receipts and 3 to the
		// pick-up receipts, as the tests below use them.
		item(menu, R.id.tw_trade_list, position);
		// `follow` returns the screen the menu row started, typed as the caller's class.
		return follow(screen);
	}

	/** Picks a station of the type in the station screen the search screen opens by the view. */
	static void station(TWAtyRailwayTrackSearch search, int view, String keyword, int row) {
		click(search, view);
		// The Intent is taken before the picker is built so that the same Intent can be handed
		// back with the result; `receiveResult` matches the result to this request.
		Intent pick = nextStarted(TWAtyStationSelect.class);
		TWAtyStationSelect select = Robolectric.buildActivity(TWAtyStationSelect.class, pick).setup().get();
		type(select, R.id.et_key_words, keyword);
		click(select, R.id.btn_right_serach);
		// Picking is only valid once the list holds rows containing the keyword, because the
		// search reply arrives asynchronously.
		waitRows(select, R.id.tw_station_select_list, keyword);
		item(select, R.id.tw_station_select_list, row);
		// The chosen row must have finished the picker with its result set; only then are the
		// result code and Intent read and passed back below.
		assertTrue(select.isFinishing());
		shadowOf(search).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	// ---- job 66 ----------------------------------------------------------------------------------

	/** The services' 运输 entry and its railway tracking. */
	static TWAtyRailwayTrack railway() {
		TWAtyServices s = enterServices();
		// Grid entry 2 is the transport entry; row 1 of its menu is railway tracking.
		grid(s, 2);
		TWAtyTransfer menu = follow(TWAtyTransfer.class);
		item(menu, R.id.tw_trade_list, 1);
		return follow(TWAtyRailwayTrack.class);
	}

	@Test
	public void job66_railwayTracking() {
		TWAtyRailwayTrack track = railway();
		// The title and the default date range must appear before any rows are checked.
		waitShows(track, "铁路跟踪", "2016/12/23~2016/12/30");
		waitRows(track, R.id.tw_funds_list, "柳州南", "昆明东", "未发运", "C64-3310452", "已收铁路票据");
		// A station outside the default range or list must be absent, so the default filter is
		// checked and not just the presence of rows.
		assertFalse(rows(track, R.id.tw_funds_list).contains("西安东"));
		click(track, R.id.btn_right);
		TWAtyRailwayTrackSearch search = follow(TWAtyRailwayTrackSearch.class);
		// Picks the first row found for the keyword as the start station; the next line checks
		// that the search screen took the returned name.
		station(search, R.id.tw_tv_start_station, "柳州", 1);
		assertEquals("柳州南", text(search, R.id.tw_tv_start_station));
		click(search, R.id.btn_tw_search);
		TWAtyRailwayTrackSearchResult result = follow(TWAtyRailwayTrackSearchResult.class);
		String found = waitRows(result, R.id.tw_funds_list, "郑州北", "昆明东");
		assertFalse(found.contains("成都东"));
	}

	/** Stations by type and keyword (an empty one refused); a route with no shipment shows no result. */
	@Test
	public void job66_stationsAndEmptySearch() {
		click(railway(), R.id.btn_right);
		TWAtyRailwayTrackSearch search = follow(TWAtyRailwayTrackSearch.class);
		click(search, R.id.tw_tv_end_station);
		TWAtyStationSelect select = follow(TWAtyStationSelect.class);
		// Searching with no keyword must be refused with a toast and start no request.
		click(select, R.id.btn_right_serach);
		assertEquals("请输入查询关键字！", toast());
		type(select, R.id.et_key_words, "州");
		click(select, R.id.btn_right_serach);
		String arrivals = waitRows(select, R.id.tw_station_select_list, "郑州北", "广州北");
		// The picker was opened from the end-station field, so only arrival stations are listed; a
		// departure-only station is absent even though it matches the keyword.
		assertFalse(arrivals.contains("柳州南"));
		station(search, R.id.tw_tv_start_station, "南宁", 1);
		station(search, R.id.tw_tv_end_station, "郑州", 1);
		click(search, R.id.btn_tw_search);
		TWAtyRailwayTrackSearchResult result = follow(TWAtyRailwayTrackSearchResult.class);
		// The empty result is waited for, not asserted at once, because the no-result view only
		// turns visible after the reply comes back.
		waitFor("no result", () -> result.findViewById(R.id.tw_tv_search_no_result).getVisibility() == View.VISIBLE);
	}

	// ---- job 67 ----------------------------------------------------------------------------------

	@Test
	public void job67_deliveryWarehouses() {
		TWAtyWareHouseList list = warehouseMenu(1, TWAtyWareHouseList.class);
		// The counts in brackets are per-province totals; the 全部 row sums them (3+2+1 plus the
		// remaining 2 gives 8).
		waitRows(list, R.id.tw_funds_list, "全部(8)", "广西(3)", "广东(2)", "河南(1)");
		// Position 2 opens the 广西 row, whose detail then lists exactly its three depots.
		item(list, R.id.tw_funds_list, 2);
		TWAtyWareHouseDetail guangxi = follow(TWAtyWareHouseDetail.class);
		String depots = waitRows(guangxi, R.id.tw_history_deal_list, "南宁储运库", "柳州桂糖库", "来宾糖业物流园仓库");
		assertFalse(depots.contains("湛江"));
		// The right tab groups the same warehouses by area instead of by province.
		click(list, R.id.tw_radio_right);
		waitRows(list, R.id.tw_funds_list, "广西区域(3)", "西南区域(2)", "华中区域(1)");
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.tw_funds_list)).getRefreshableView();
		// Checks that position 3 holds the 西南区域 row before the same position is opened, so the
		// detail screen is known to belong to that area.
		assertTrue(rowText(lv, 3).contains("西南区域(2)"));
		item(list, R.id.tw_funds_list, 3);
		TWAtyWareHouseDetail area = follow(TWAtyWareHouseDetail.class);
		waitRows(area, R.id.tw_history_deal_list, "昆明滇糖储运库", "成都青白江交收库");
	}

	static String rowText(ListView lv, int position) {
		StringBuilder sb = new StringBuilder();
		// A fresh row view is built (no recycled view is passed) and its texts are gathered in
		// order by `collect`.
		collect(lv.getAdapter().getView(position, null, lv), sb);
		return sb.toString();
	}

	/** The keyword search: an empty keyword is refused, one that matches nothing finds nothing. */
	@Test
	public void job67_warehouseSearch() {
		TWAtyWareHouseList list = warehouseMenu(1, TWAtyWareHouseList.class);
		click(list, R.id.btn_right);
		TWAtyWareHouseSearch search = follow(TWAtyWareHouseSearch.class);
		click(search, R.id.btn_right_serach);
		assertEquals("请输入查询关键字！", toast());
		type(search, R.id.et_key_words, "港");
		click(search, R.id.btn_right_serach);
		// The keyword matches warehouse names anywhere in the name, so two warehouses in different
		// provinces are both found.
		String found = waitRows(search, R.id.tw_ware_house_list, "湛江港储运仓库", "广州黄埔糖库");
		assertFalse(found.contains("南宁"));
		type(search, R.id.et_key_words, "北京");
		click(search, R.id.btn_right_serach);
		// The no-data toast comes only after the reply, so it is polled rather than read right
		// away.
		waitFor("no data", () -> "未搜索到相关数据，请修改检索条件后重试".equals(toast()));
	}

	// ---- job 68 ----------------------------------------------------------------------------------

	@Test
	public void job68_warehouseInReceipts() {
		TWAtyInHouseList list = warehouseMenu(2, TWAtyInHouseList.class);
		waitShows(list, "入库单", "2016/12/23~2016/12/30");
		// Both totals come from the same asynchronous reply; they are waited for together so
		// neither is read before it is filled.
		waitFor("totals", () -> "80".equals(text(list, R.id.tw_tv_total_num)) && "600".equals(text(list, R.id.tw_tv_total_area_diff)));
		String bills = waitRows(list, R.id.tw_funds_list, "RK20161229002", "湛江港储运仓库", "RK20161227003");
		// That bill lies before the default range, so its absence shows the range is applied.
		assertFalse(bills.contains("RK20161222001"));
		// Presses the details button inside row 2, not the row itself, to open that bill.
		rowButton(list, R.id.tw_funds_list, 2, R.id.tw_btn_details);
		TWAtyInHouseDetails details = follow(TWAtyInHouseDetails.class);
		waitRows(details, R.id.tw_funds_list, "RK20161227003", "柳州桂糖库", "待定", "韦海");
		// The right tab shows the bill's storage places and weights for the same bill.
		click(details, R.id.tw_radio_right);
		waitRows(details, R.id.tw_funds_list, "C区", "2号库", "青山", "1000", "600");
	}

	/** The bill's screen re-created by the system (a setting changed, the process restored) on either tab. */
	@Test
	public void job68_detailsRecreated() {
		TWAtyInHouseList list = warehouseMenu(2, TWAtyInHouseList.class);
		waitRows(list, R.id.tw_funds_list, "RK20161227003");
		rowButton(list, R.id.tw_funds_list, 2, R.id.tw_btn_details);
		// The detail screen is built through a controller so that the system can be made to
		// re-create it below.
		ActivityController<TWAtyInHouseDetails> details = build(TWAtyInHouseDetails.class, nextStarted(TWAtyInHouseDetails.class));
		click(details.get(), R.id.tw_radio_right);
		waitRows(details.get(), R.id.tw_funds_list, "C区", "2号库");
		details.recreate();
		// each resume builds the fragment of mCurrentPos, 0 again in the new screen
		waitRows(details.get(), R.id.tw_funds_list, "RK20161227003", "柳州桂糖库");
		// A second re-create must land on the same first tab, so the reset does not depend on
		// which tab was shown before.
		details.recreate();
		waitRows(details.get(), R.id.tw_funds_list, "RK20161227003", "柳州桂糖库");
	}

	/** The search by warehouse over a wider range, and a bill number that matches nothing. */
	@Test
	public void job68_searchByDatesAndFields() {
		TWAtyInHouseList list = warehouseMenu(2, TWAtyInHouseList.class);
		waitRows(list, R.id.tw_funds_list, "RK20161229002");
		// A start date after the end date is refused with a toast, and the list keeps its range.
		pickDates(list, R.id.tw_tv_select_date, "20161231", "20161230");
		assertEquals("开始日期晚于结算日期20161230？请重新选择！", toast());
		click(list, R.id.btn_right);
		TWAtyInHouseSearch search = follow(TWAtyInHouseSearch.class);
		// The wider range from 1 December reaches bills that the default range leaves out.
		pickDates(search, R.id.tw_tv_select_date, "20161201", "20161230");
		type(search, R.id.edit_depot_name, "南宁");
		click(search, R.id.btn_tw_search);
		TWAtyInHouseSearchResult result = follow(TWAtyInHouseSearchResult.class);
		String found = waitRows(result, R.id.tw_funds_list, "RK20161222001", "南宁储运库");
		assertFalse(found.contains("RK20161229002"));
		// The warehouse field is cleared first, so the second search filters by bill number alone.
		type(search, R.id.edit_depot_name, "");
		type(search, R.id.edit_bill_id_in, "RK2017");
		click(search, R.id.btn_tw_search);
		TWAtyInHouseSearchResult none = follow(TWAtyInHouseSearchResult.class);
		waitFor("no result", () -> none.findViewById(R.id.tw_tv_search_no_result).getVisibility() == View.VISIBLE);
	}

	// ---- job 69 ----------------------------------------------------------------------------------

	@Test
	public void job69_pickUpReceipts() {
		TWAtyOutHouseList list = warehouseMenu(3, TWAtyOutHouseList.class);
		waitShows(list, "2016/12/23~2016/12/30");
		// Quantity and amount totals for the default range are checked together once the reply
		// fills both.
		waitFor("totals", () -> "152".equals(text(list, R.id.tw_tv_total_num)) && "6600".equals(text(list, R.id.tw_tv_total_area_diff)));
		String bills = waitRows(list, R.id.tw_funds_list, "TH1612300002", "TH1612270001", "TH1612260001", "郑州北");
		// The October bill is outside the default range and must not show.
		assertFalse(bills.contains("TH1610250003"));
		rowButton(list, R.id.tw_funds_list, 2, R.id.tw_btn_details);
		TWAtyOutHouseDetails details = follow(TWAtyOutHouseDetails.class);
		waitRows(details, R.id.tw_funds_list, "TH1612270001", "SR701,SR703", "金蔗,银滩", "成都东", "王建国");
		click(details, R.id.tw_radio_right);
		// The right tab lists the bill's wares and deductions.
		waitRows(details, R.id.tw_funds_list, "白糖1701", "白糖1703", "包装破损扣款");
	}

	/** The search by ware over a wider range, and a brand no bill has. */
	@Test
	public void job69_searchByWareAndBrand() {
		TWAtyOutHouseList list = warehouseMenu(3, TWAtyOutHouseList.class);
		click(list, R.id.btn_right);
		TWAtyOutHouseSearch search = follow(TWAtyOutHouseSearch.class);
		// The range is widened back to October so that the earlier bill for the same ware is
		// found.
		pickDates(search, R.id.tw_tv_select_date, "20161001", "20161230");
		type(search, R.id.edit_ware_id, "SR703");
		click(search, R.id.btn_tw_search);
		TWAtyOutHouseSearchResult result = follow(TWAtyOutHouseSearchResult.class);
		String found = waitRows(result, R.id.tw_funds_list, "TH1610250003", "TH1612270001", "TH1612300002");
		// That bill is in range but does not carry ware SR703, so the ware filter excludes it.
		assertFalse(found.contains("TH1612260001"));
		// The ware field is emptied so that only the brand filters the next search.
		type(search, R.id.edit_ware_id, "");
		type(search, R.id.edit_brand_name, "英茂");
		click(search, R.id.btn_tw_search);
		TWAtyOutHouseSearchResult none = follow(TWAtyOutHouseSearchResult.class);
		waitFor("no result", () -> none.findViewById(R.id.tw_tv_search_no_result).getVisibility() == View.VISIBLE);
	}
}
