/*
 * Loads the e00.xml asset as a pull-parser stream and builds one EntyCompany from it, holding
 * header, product, title, time and K-line lists. parse drives the work: getFromAssets supplies the
 * stream, each start tag of a known leaf element appends its attribute values and following text
 * to a pair of local lists, and each end tag of a known container element hands those lists to the
 * EntyCompany. Element names decide which list a value lands in, so the asset's tag names must
 * match the strings compared here.
 */
package com.quarilia.commons.util.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.entity.trade.EntyCompany;
import com.quarilia.commons.entity.trade.EntyValueName;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UtilXml implements UtilXmlBase<EntyCompany> {
	private final static String TAG = Log.makeTag(UtilXml.class, true);

	@Override
	public String serialize(EntyCompany entyCompany) throws Exception {
		return null;
	}

	/**
	 * Walks events from START_DOCUMENT to END_DOCUMENT in one pass. The result object is created
	 * only when START_DOCUMENT is seen, which a freshly set input reports first, so the end-tag
	 * handlers find it in place. Parse and IO errors are logged rather than thrown, and the stream
	 * is closed in finally whenever it was opened.
	 */
	@SuppressWarnings("null")
	@Override
	public EntyCompany parse(Context context) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// 解析出错时返回已解析的部分结果
		EntyCompany entyCompanys = null;
		InputStream inputStream = null;
		try {
			// A null stream means the asset could not be opened; getFromAssets has already logged
			// why, and the else branch returns null without parsing.
			inputStream = getFromAssets(context);

			if (inputStream != null) {
				xmlPullParser.setInput(inputStream, "UTF-8");

				// 客户详情常量
				List<String> headerValueList = new ArrayList<>();
				List<String> headerNameList = new ArrayList<>();

				// 观分详情常量
				List<String> saleHeaderValueList = new ArrayList<>();
				List<String> saleHeaderNameList = new ArrayList<>();

				// 自选详情常量
				List<String> optionalHeaderValueList = new ArrayList<>();
				List<String> optionalHeaderNameList = new ArrayList<>();

				// 定单详情常量
				List<String> oHeaderValueList = new ArrayList<>();
				List<String> oHeaderNameList = new ArrayList<>();

				// 商品列表
				List<String> mWareValueList = new ArrayList<>();
				List<String> mWareNameList = new ArrayList<>();
				List<String> mTitleNameList = new ArrayList<>();

				// 即期时间内容 & 远期内容
				List<String> jqTimeNameList = new ArrayList<>();
				List<String> jqTimeValueList = new ArrayList<>();
				List<String> otcTimeNameList = new ArrayList<>();
				List<String> otcTimeValueList = new ArrayList<>();

				// 即期K线名称 & 远期K线名称
				List<String> jqKlineNameList = new ArrayList<>();
				List<String> jqKlineValueList = new ArrayList<>();
				List<String> otcKlineNameList = new ArrayList<>();
				List<String> otcKlineValueList = new ArrayList<>();

				// 列表项
				List<EntyValueName> valueNameList = new ArrayList<>();

				int event = xmlPullParser.getEventType();

				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						entyCompanys = new EntyCompany();
						break;
					case XmlPullParser.START_TAG:
						if (xmlPullParser.getName().equals("item") == true) {
							attributeFormatting: {
								// The value list is flat: each element adds its first attribute,
								// then scale and color only when present, so it contributes one to
								// three entries. For an element whose attributes are a="x" and
								// color="red", the entries x and red are added. If scale or color
								// is itself the first attribute, its value is added twice.
								String scale = xmlPullParser.getAttributeValue("", "scale");
								String color = xmlPullParser.getAttributeValue("", "color");

								headerValueList.add(xmlPullParser.getAttributeValue(0));

								if (scale != null)
									headerValueList.add(scale);

								if (color != null)
									headerValueList.add(color);
							}

							// Advancing here moves to the event after the start tag, which is
							// expected to be the element's text. The outer loop's next then steps
							// past that event, so the text must sit directly inside the element; a
							// nested element's start event would be consumed here instead of
							// handled.
							xmlPullParser.next();

							headerNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("xs") == true) {
							attributeFormatting: {
								String scale = xmlPullParser.getAttributeValue("", "scale");
								String color = xmlPullParser.getAttributeValue("", "color");

								saleHeaderValueList.add(xmlPullParser.getAttributeValue(0));

								if (scale != null)
									saleHeaderValueList.add(scale);

								if (color != null)
									saleHeaderValueList.add(color);
							}

							xmlPullParser.next();

							saleHeaderNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("optional") == true) {
							attributeFormatting: {
								String scale = xmlPullParser.getAttributeValue("", "scale");
								String color = xmlPullParser.getAttributeValue("", "color");

								optionalHeaderValueList.add(xmlPullParser.getAttributeValue(0));

								if (scale != null)
									optionalHeaderValueList.add(scale);

								if (color != null)
									optionalHeaderValueList.add(color);
							}

							xmlPullParser.next();

							optionalHeaderNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("otc") == true) {
							attributeFormatting: {
								String scale = xmlPullParser.getAttributeValue("", "scale");
								String color = xmlPullParser.getAttributeValue("", "color");

								oHeaderValueList.add(xmlPullParser.getAttributeValue(0));

								if (scale != null)
									oHeaderValueList.add(scale);

								if (color != null)
									oHeaderValueList.add(color);
							}

							xmlPullParser.next();

							oHeaderNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("kind") == true) {
							attributeFormatting: {
								String scale = xmlPullParser.getAttributeValue("", "scale");
								String color = xmlPullParser.getAttributeValue("", "color");

								mWareValueList.add(xmlPullParser.getAttributeValue(0));

								if (scale != null)
									mWareValueList.add(scale);

								if (color != null)
									mWareValueList.add(color);
							}

							xmlPullParser.next();

							mWareNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("title") == true) {
							// Titles carry no attributes; only their text is kept.
							xmlPullParser.next();
							mTitleNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("time") == true) {
							// The time and K-line elements read no scale, so each adds its first
							// attribute and, when present, its color.
							String color = xmlPullParser.getAttributeValue("", "color");

							jqTimeValueList.add(xmlPullParser.getAttributeValue(0));

							if (color != null)
								jqTimeValueList.add(color);

							xmlPullParser.next();
							jqTimeNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("otime") == true) {
							String color = xmlPullParser.getAttributeValue("", "color");
							otcTimeValueList.add(xmlPullParser.getAttributeValue(0));

							if (color != null)
								otcTimeValueList.add(color);

							xmlPullParser.next();
							otcTimeNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("kline") == true) {
							String color = xmlPullParser.getAttributeValue("", "color");
							jqKlineValueList.add(xmlPullParser.getAttributeValue(0));

							if (color != null)
								jqKlineValueList.add(color);

							xmlPullParser.next();
							jqKlineNameList.add(xmlPullParser.getText());
						} else if (xmlPullParser.getName().equals("okline") == true) {
							String color = xmlPullParser.getAttributeValue("", "color");
							otcKlineValueList.add(xmlPullParser.getAttributeValue(0));

							if (color != null)
								otcKlineValueList.add(color);

							xmlPullParser.next();
							otcKlineNameList.add(xmlPullParser.getText());
						}

						break;
					case XmlPullParser.END_TAG:
						// Container end tags pass along the same list objects that the start-tag
						// branches append to, holding everything gathered so far.
						if (xmlPullParser.getName().equals("jq") == true) {
							entyCompanys.setHeaderValues(headerValueList);
							entyCompanys.setHeaderName(headerNameList);
						} else if (xmlPullParser.getName().equals("xss") == true) {
							entyCompanys.setSaleHeaderValues(saleHeaderValueList);
							entyCompanys.setSaleHeaderName(saleHeaderNameList);
						} else if (xmlPullParser.getName().equals("optionals") == true) {
							entyCompanys.setOptionalHeaderValues(optionalHeaderValueList);
							entyCompanys.setOptionalHeaderName(optionalHeaderNameList);
						} else if (xmlPullParser.getName().equals("otcs") == true) {
							entyCompanys.setoHeaderValues(oHeaderValueList);
							entyCompanys.setoHeaderName(oHeaderNameList);
						} else if (xmlPullParser.getName().equals("kinds") == true) {
							entyCompanys.setmWareValues(mWareValueList);
							entyCompanys.setmWareName(mWareNameList);
						} else if (xmlPullParser.getName().equals("jqtime") == true) {
							// Each of the four time and K-line groups becomes one EntyValueName,
							// appended in the order its container closes. For example, closing
							// jqtime, otctime, jqkline, then otckline gives indexes 0 to 3.
							EntyValueName entyValueName = new EntyValueName();

							entyValueName.setNameList(jqTimeNameList);
							entyValueName.setValueList(jqTimeValueList);
							valueNameList.add(entyValueName);
						} else if (xmlPullParser.getName().equals("otctime") == true) {
							EntyValueName entyValueName = new EntyValueName();

							entyValueName.setNameList(otcTimeNameList);
							entyValueName.setValueList(otcTimeValueList);
							valueNameList.add(entyValueName);
						} else if (xmlPullParser.getName().equals("jqkline") == true) {
							EntyValueName entyValueName = new EntyValueName();

							entyValueName.setNameList(jqKlineNameList);
							entyValueName.setValueList(jqKlineValueList);
							valueNameList.add(entyValueName);
						} else if (xmlPullParser.getName().equals("otckline") == true) {
							EntyValueName entyValueName = new EntyValueName();

							entyValueName.setNameList(otcKlineNameList);
							entyValueName.setValueList(otcKlineValueList);
							valueNameList.add(entyValueName);
							// The combined list is handed over only when otckline closes; if the
							// file has no otckline element, setValueNamesList is never called.
							entyCompanys.setValueNamesList(valueNameList);
						} else if (xmlPullParser.getName().equals("titles") == true) {
							entyCompanys.setmTitleName(mTitleNameList);
						}

						break;
					}

					event = xmlPullParser.next();
				}

				// Normal completion returns the object built since START_DOCUMENT.
				return entyCompanys;
			} else {
				Log.e(TAG, "加载本地(assets)配置文件出错");
				return null;
			}
		} catch (XmlPullParserException xmlPE) {
			Log.e(TAG, "XML文件解析发生异常：" + xmlPE.getMessage());
			xmlPE.printStackTrace();
		} catch (IOException ioE) {
			Log.e(TAG, "XML文件读取发生异常：" + ioE.getMessage());
			ioE.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after a caught XmlPullParserException or IOException. entyCompanys then
		// holds whatever was built before the failure, or null if the failure came before
		// START_DOCUMENT was handled.
		return entyCompanys;
	}

	/**
	 * 从本地(assets)中读取配置文件e00.xml，并转换为InputStream文件流
	 * 
	 * @param context
	 *            对象
	 * @return 转换完成的InputStream文件流
	 */
	private InputStream getFromAssets(Context context) {
		// Any exception from opening the asset is caught and logged, so the caller gets either a
		// stream or null. The caller owns the returned stream and must close it.
		InputStream inputStream = null;
		AssetManager assetManager = context.getResources().getAssets();

		try {
			inputStream = assetManager.open("e00.xml");
		} catch (Exception e) {
			Log.e(TAG, "加载assets中的配置文件e00.xml时发生了异常，异常信息：" + e.getMessage());
			e.printStackTrace();
		}

		return inputStream;
	}
}
