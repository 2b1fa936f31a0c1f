/*
 * Drives DataJSONHttpHelper through FundsAdapter and MarketsAdapter against an in-process
 * HttpServer on a free local port. Before each test the server is started and
 * GlobalConfig.REQUEST_ADDRESS is pointed at it. Its handler records the request path and the
 * form-decoded body, then answers with whatever mReply holds at that moment. Each test sets
 * mReply, calls an adapter, and asserts both what was posted and how the reply became a result map
 * whose DATAS is a list of string maps.
 */
package com.quarilia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilia.commons.GlobalConfig;
import com.quarilia.gxtw.activity.market.MarketsAdapter;
import com.quarilia.gxtw.adapter.FundsAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.quarilia.gxtw.AppTestBase;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply rules of DataJSONHttpHelper, reached the way the adapters call it, against a local HTTP
 * server that answers every request with {@link #mReply} and keeps the last request.
 */
@RunWith(AppTestBase.Runner.class)
@Config(application = android.app.Application.class)
public class DataJSONHttpHelperTest {
	private HttpServer mServer;
	/**
	 * Read on the server's thread when a request arrives, so it must be set before the adapter
	 * call.
	 */
	private String mReply;
	/**
	 * Written on the server's thread and read by the test after the adapter call returns; mForm is
	 * used the same way.
	 */
	private String mPath;
	private Map<String, String> mForm = new HashMap<String, String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and a backlog of 0 means the default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			mPath = exchange.getRequestURI().getPath();
			mForm.clear();
			// An empty body splits into one empty pair, which is stored as key "" with value "".
			for (String pair : read(exchange.getRequestBody()).split("&")) {
				String[] kv = pair.split("=", 2);
				// The split limit of 2 keeps any later '=' inside the value.
				mForm.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] body = mReply.getBytes("UTF-8");
			// HttpServer treats a length of 0 as chunked and -1 as no body, so an empty reply is
			// sent with no body.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		mServer.start();
		// The adapters build their URLs from this static, so it is set again for each server and
		// its port.
		GlobalConfig.REQUEST_ADDRESS = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/MIS-Adapter";
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void replyWithoutStateIsConnectErrorAndCallerGetsEmptyMap() {
		// None of the three replies has a STATE: a success message without one, an empty body, and
		// HTML.
		for (String reply : new String[] { "{\"MSG\":\"成功\",\"DATAS\":[]}", "", "<html>busy</html>" }) {
			mReply = reply;
			assertTrue(reply, new FundsAdapter().fundsLogin(new HashMap<String, String>()).isEmpty());
			assertTrue(reply, new MarketsAdapter().getQuotationList(new HashMap<String, String>()).isEmpty());
		}
	}

	@Test
	public void datasBecomesListOfRowsFromArraySingleObjectOrNothing() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CUSTTRADEID", "交易商01");
		// BAL is sent as the number 12.50 and is expected back as the string "12.50", with its
		// text kept.
		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"DATAS\":[{\"BANKID\":\"001\",\"BAL\":12.50},{\"BANKID\":\"002\"}]}";
		Map<String, Object> result = new FundsAdapter().fundsLogin(params);
		assertEquals("/MIS-Adapter/fundsAdapter.action", mPath);
		assertEquals("MTZJ9001", mForm.get("ADAPTER"));
		assertEquals("交易商01", mForm.get("CUSTTRADEID"));
		assertEquals("0", result.get("STATE"));
		assertEquals("成功", result.get("MSG"));
		List<Map<String, String>> rows = datas(result);
		assertEquals(2, rows.size());
		assertEquals("12.50", rows.get(0).get("BAL"));
		assertEquals("002", rows.get(1).get("BANKID"));

		// A DATAS that is a single object becomes a list of one row.
		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"DATAS\":{\"BANKID\":\"003\"}}";
		rows = datas(new FundsAdapter().fundsLogin(params));
		assertEquals(1, rows.size());
		assertEquals("003", rows.get(0).get("BANKID"));

		// Without DATAS the result still has a list, which is empty.
		mReply = "{\"STATE\":\"1\",\"MSG\":\"密码错误\"}";
		result = new FundsAdapter().fundsLogin(params);
		assertEquals("1", result.get("STATE"));
		assertTrue(datas(result).isEmpty());
	}

	@Test
	public void nestedRepliesAreGroupedUnderHeaderRows() {
		// Each group is an object whose only key is the group name, and its value is either an
		// array of rows or an empty string. The expected rows are a header for the first group,
		// its two rows, then a header for the second group, which is 4 in all.
		String groups = "[{\"纽约\":[{\"NAME\":\"原糖\"},{\"NAME\":\"白糖\"}]},{\"郑州\":\"\"}]";
		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"ADAPTER\":\"GXW2003\",\"DATAS\":" + groups + "}";
		// This adapter gets the grouped reading without any NESTJSON flag in the reply.
		List<Map<String, String>> rows = datas(new MarketsAdapter().getWorldMarketsLists(null));
		assertEquals("GXW2003", mForm.get("ADAPTER"));
		assertEquals(4, rows.size());
		assertEquals("HEADER", rows.get(0).get("TYPE"));
		assertEquals("纽约", rows.get(0).get("CODE"));
		assertEquals("价格（美分/磅）", rows.get(0).get("PRICE"));
		assertEquals("涨跌", rows.get(0).get("ZD"));
		assertEquals("原糖", rows.get(1).get("NAME"));
		// Rows inside a group carry the group's name under HEADER.
		assertEquals("纽约", rows.get(2).get("HEADER"));
		assertEquals("郑州", rows.get(3).get("CODE"));
		assertEquals("价格（元/吨）", rows.get(3).get("PRICE"));

		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"NESTJSON\":\"Y\",\"DATAS\":" + groups + "}";
		// With NESTJSON set to "Y", FundsAdapter reads the same DATAS grouped as well.
		assertEquals(4, datas(new FundsAdapter().fundsLogin(null)).size());

		// without the flag the same DATAS is read flat: one row per group object
		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"DATAS\":" + groups + "}";
		assertEquals(2, datas(new FundsAdapter().fundsLogin(null)).size());
	}

	@Test
	public void tableRowsAreNamedByHeaderRowAndNumericalFilterDropsRowsWithoutPrice() throws Throwable {
		// The first inner array names the columns, and each later array becomes one row keyed by
		// those names.
		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"DATAS\":[[\"WAREID\",\"NEWPRICE\"],[\"A\",\"--\"],[\"B\",\"0\"],[\"C\",\"5200\"]]}";
		MarketsAdapter adapter = new MarketsAdapter();
		List<Map<String, String>> rows = datas(adapter.getQuotationList(new HashMap<String, String>()));
		assertEquals("/MIS-Adapter/marketAdapter", mPath);
		assertEquals("MT2001", mForm.get("ADAPTER"));
		assertEquals("GT", mForm.get("MODE"));
		// Without the filter, all three rows are kept, even the ones whose price is "--" or "0".
		assertEquals(3, rows.size());
		assertEquals("A", rows.get(0).get("WAREID"));
		assertEquals("--", rows.get(0).get("NEWPRICE"));

		// the time-line request (MarketsAdapter.getTimeLineList) posts the same way with the filter on
		rows = datas(adapter.postTradeMapGetObjHeaderList("/marketAdapter?", new HashMap<String, String>(), true));
		assertEquals(1, rows.size());
		assertEquals("C", rows.get(0).get("WAREID"));
		assertEquals("5200", rows.get(0).get("NEWPRICE"));

		mReply = "{\"STATE\":\"0\",\"MSG\":\"成功\",\"DATAS\":[[\"WAREID\",\"NEWPRICE\"]]}";
		// A header row with no data rows gives an empty list.
		assertTrue(datas(adapter.getQuotationList(new HashMap<String, String>())).isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> datas(Map<String, Object> result) {
		return (List<Map<String, String>>) result.get("DATAS");
	}

	/**
	 * Reads the whole request body and decodes it as UTF-8.
	 */
	private static String read(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
