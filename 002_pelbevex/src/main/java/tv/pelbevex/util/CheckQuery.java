/*
 * Asks a remote audit service whether one content item is approved, and reports the outcome as a
 * boolean plus a message. checkQuery builds a GET URL from the server address, cpCode, a fresh
 * UUID trade id, the date, a sign value and a URL-encoded XML request. getData sends it, and a SAX
 * handler turns the XML reply into a map. isCheckQueryPass then judges the first result. The
 * fields mTid and mCurrentDate carry values between helpers, so getTId and getCurrentDate must run
 * before getSign and getXMLData read them.
 */
package tv.pelbevex.util;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each checkQuery call overwrites the instance fields, so getResultMessage reflects the most
 * recent call on this instance.
 */
public class CheckQuery {
	private static final String TAG = "CheckQuery";
	/**
	 * Base URL for the request path; checkQuery returns false without sending anything when it is
	 * null or empty.
	 */
	private String mIcisServerAddr = "";
	private String mTid;
	/**
	 * Holds whichever date string getCurrentDate formatted last, so its format depends on call
	 * order.
	 */
	private String mCurrentDate;
	/**
	 * Set by isCheckQueryPass either to a fixed text naming the failed check or to the first
	 * result's Message.
	 */
	private String mResultMessage;
	/**
	 * The requested id, kept so the reply's Id can be compared with it.
	 */
	private String mId;

	public CheckQuery() {
		// The address is built from an empty buffer, so it starts as an empty string.
		StringBuffer queryIcisRURL = new StringBuffer();
		mIcisServerAddr = queryIcisRURL.toString();
	}
	
	public String getResultMessage() {
		return mResultMessage;
	}

	/**
	 * 得到流水号tId
	 * 
	 * @return tId-->UUID
	 */
	private String getTId() {
		String tId = null;
		// A random UUID in hyphenated text form, stored in mTid so the sign text and the XML
		// TradeId use the same value.
		tId = UUID.randomUUID().toString();
		Log.i(TAG, "tId=" + tId);
		mTid = tId;
		return tId;
	}

	/**
	 * 得到当前时间(格式yyyyMMdd或yyyy-MM-dd)
	 * 
	 * @param timeFormat
	 *            yyyyMMdd或yyyy-MM-dd
	 * @return 当前时间(格式yyyyMMdd或yyyy-MM-dd)
	 */
	private String getCurrentDate(String timeFormat) {
		String currentDate = null;
		Calendar c = Calendar.getInstance();
		// Uses the default locale and time zone; "yyyyMMdd" gives eight digits and "yyyy-MM-dd"
		// ten characters.
		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		currentDate = formatter.format(c.getTime());
		Log.i(TAG, "currentDate=" + currentDate);
		// Overwriting the field means the last format requested wins for later readers such as
		// getSign.
		mCurrentDate = currentDate;
		return mCurrentDate;
	}

	/**
	 * 拼接签名原文 "cpCode=" + CPCode + "tId=" + tId + "inputTime=" + inputTime 并打印，
	 * 其中tId及inputTime与发送的tId以及inputTime一致。签名未计算，返回null。
	 * 
	 * @param cpCode
	 *            cpCode
	 * @param secureKey
	 *            secureKey
	 */
	private String getSign(String cpCode, String secureKey) {
		// Pairs are joined with no separator, e.g. "cpCode=ABCDtId=<uuid>inputTime=<date>", using
		// the fields set just before by getTId and getCurrentDate.
		String original = "cpCode=" + cpCode + "tId=" + mTid + "inputTime="
				+ mCurrentDate;
		Log.i(TAG, "original=" + original);
		return null;
	}

	/**
	 * icis query服务
	 * 
	 * @param cpCode
	 *            必填 CP自定义的4位代码。
	 * @param secureKey
	 *            必填 动态的密钥。
	 * @param queryType
	 *            必填 添加时固定值为0（分类），修改可为0，1(节目)，2(频道)，3(SP)
	 * @param id
	 *            必填
	 * @return 是否审查通过
	 */
	public boolean checkQuery(String cpCode, String secureKey, int queryType,
			String id) {
		Log.i(TAG, "checkQuery---cpCode=" + cpCode + "---queryType=" + queryType + "---id=" + id);
		mId = id;
		// Nothing is requested when no server address is present.
		if (mIcisServerAddr == null || mIcisServerAddr.equals("")) {
			Log.i(TAG, "mIcisServerAddr==null");
			return false;
		}
		// For cpCode "ABCD" this gives address + "/content-access/ABCD/ps_single_query2.0".
		String url = mIcisServerAddr + "/content-access/" + cpCode
				+ "/ps_single_query2.0";
		Log.i(TAG, "url=" + url);
		// These three calls must stay in this order, because getSign reads the mTid and
		// mCurrentDate values the first two store.
		String tId = getTId(); // 得到流水号tId
		String inputTime = getCurrentDate("yyyyMMdd"); // 得到当前时间(格式yyyyMMdd或yyyy-MM-dd)
		String sign = getSign(cpCode, secureKey); // 得到签名
		try {
			// Only xmlData is URL-encoded. getXMLData calls getCurrentDate("yyyy-MM-dd") again,
			// replacing mCurrentDate after the sign text has already used the yyyyMMdd form.
			String param = "tId=" + tId + "&" + "inputTime=" + inputTime + "&"
					+ "sign=" + sign + "&" + "xmlData="
					+ URLEncoder.encode(getXMLData(cpCode, queryType, id), "UTF-8");
			
			Log.i(TAG, "param=" + param);
			// 发送参数，得到信息
			String result = getData(url + "?" + param);
			// A failed request leaves result null; parseCheckQueryResult then returns null and
			// isCheckQueryPass returns false.
			Log.i(TAG, "result=" + result);
			//解析审查结果
			Map<String, Object> map = parseCheckQueryResult(result);
			//是否审查通过
			boolean isPass = isCheckQueryPass(map);
			return isPass;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the UTF-8 encoding is reported unsupported.
		return false;
	}

	/**
	 * 是否审查通过
	 * 
	 * @param map
	 *            审查信息
	 * @return 是否审查通过
	 */
	private boolean isCheckQueryPass(Map<String, Object> map) {
		if (map == null || map.isEmpty() || map.size() == 0) {
			mResultMessage = "checkquery result is null";
			Log.i(TAG, "map==null");
			return false;
		}
		// The handler stores an ArrayList under "ResultList" only when that element closes.
		@SuppressWarnings("unchecked")
		ArrayList<CheckQueryResult> list = (ArrayList<CheckQueryResult>) map
				.get("ResultList");
		if (list == null || list.size() == 0) {
			mResultMessage = "checkquery result list is null";
			Log.i(TAG, "list==null");
			return false;
		}
		// Only the first result is judged, matching the single Object and Count of 1 in the
		// request.
		CheckQueryResult checkQueryResult = list.get(0);
		if (checkQueryResult == null) {
			mResultMessage = "checkquery result bean is null";
			Log.i(TAG, "checkQueryResult==null");
			return false;
		}
		if (checkQueryResult.getId() == null || !checkQueryResult.getId().equals(mId)) {
			mResultMessage = "checkquery result bean id is null";
			return false;
		}
		String auditStatus = checkQueryResult.getAuditStatus();
		Log.i(TAG, "checkQueryResult=" + checkQueryResult.toString());
		// The message is set before the status test, so the server's Message is reported for both
		// pass and fail.
		mResultMessage = checkQueryResult.getMessage();
		// Only the exact text "ONLINE" passes; null, "OFFLINE" or any other status yields false.
		if (auditStatus == null || auditStatus.equals("OFFLINE")) {
			return false;
		} else {
			return 	auditStatus.equals("ONLINE");		
		}
	}

	/**
	 * Writes Service(id=auditQuery) > Head(TradeId, Date, Count=1) > Body > QueryList > Object(Id,
	 * Type). It reads mTid, so getTId must run first, and it returns null on any exception.
	 */
	private String getXMLData(String cpCode, int queryType, String id) {
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", false);

			serializer.startTag(null, "Service");
			serializer.attribute(null, "id", "auditQuery");

			serializer.startTag(null, "Head");

			serializer.startTag(null, "TradeId");
			serializer.text(mTid);
			serializer.endTag(null, "TradeId");

			serializer.startTag(null, "Date");
			// Has the side effect of resetting mCurrentDate to the dashed format.
			serializer.text(getCurrentDate("yyyy-MM-dd"));
			serializer.endTag(null, "Date");

			serializer.startTag(null, "Count");
			serializer.text("1");
			serializer.endTag(null, "Count");
			
			serializer.endTag(null, "Head");
			
			serializer.startTag(null, "Body");
			
			serializer.startTag(null, "QueryList");
			
			serializer.startTag(null, "Object");
			
			serializer.startTag(null, "Id");
			serializer.text(id);
			serializer.endTag(null, "Id");
			
			serializer.startTag(null, "Type");
			serializer.text(queryType + "");
			serializer.endTag(null, "Type");
			
			serializer.endTag(null, "Object");
			
			serializer.endTag(null, "QueryList");
			
			serializer.endTag(null, "Body");
			
			serializer.endTag(null, "Service");
			serializer.endDocument();
			writer.flush();
			String xmlData = writer.toString();
			return xmlData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 使用GET方法请求,GET方式允许上传的文本大小有限制
	 * 
	 * @param requestUrl
	 *            客户端请求URL
	 * @return 响应内容，失败时返回null
	 */
	private String getData(String requestUrl) {

		Log.i(TAG, "requestUrl=" + requestUrl);
		HttpGet httpGet = new HttpGet(requestUrl);
		// A new client is created on each call, so no connection state is shared between checks.
		HttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse hr = hc.execute(httpGet);

			HttpEntity entity = hr.getEntity();
			InputStream instreams = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instreams));
			String result = "";
			String nextLine = "";
			// readLine drops line breaks, so the XML is joined into one line; an empty body
			// returns "", which parseCheckQueryResult treats like null.
			while ((nextLine = reader.readLine()) != null) {
				result += nextLine;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析审查结果字符串
	 * 
	 * @param checkQueryResultString
	 *            服务器返回的xml
	 * @return Map<String, Object>，字符串为空时返回null
	 */
	private Map<String, Object> parseCheckQueryResult(String checkQueryResultString) {
		// Empty or absent text is not parsed at all.
		if (checkQueryResultString == null || checkQueryResultString.equals("")) {
			return null;
		}
		Map<String, Object> map = getCheckQueryInfo(checkQueryResultString);
		if (map != null) {
			Log.i(TAG, "Map={'TradeId'=" + map.get("TradeId") + "---'ResponseCode='"
					+ map.get("ResponseCode") + "---'ResponseInfo='" + map.get("ResponseInfo")
					+ "---'ResponseTime='" + map.get("ResponseTime"));
		}
		return map;
	}

	/**
	 * Collects the reply into a map: TradeId, ResponseCode, ResponseInfo and ResponseTime as
	 * strings, and ResultList as a list of CheckQueryResult. Elements are matched by localName.
	 */
	class TemplateSetSAXHandler extends DefaultHandler {
		private CheckQueryResult mCheckQueryResult;
		private List<CheckQueryResult> mCheckQueryResultList;
		private StringBuilder sb;
		/**
		 * True between an element's start tag and the next end tag, so text after a child closes
		 * is not added to the parent's buffer.
		 */
		private boolean flag = false;
		private Map<String, Object> mMap;

		@Override
		public void startDocument() throws SAXException {
			// A fresh map per parsed document, so handler output never mixes two replies.
			mMap = new HashMap<String, Object>();
		}

		@Override
		public void endDocument() throws SAXException {

			super.endDocument();
		}

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws IOException, SAXException {
			// Every external entity resolves to empty input, so nothing outside the reply string
			// is fetched.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("ResultList".equals(localName)) {
				mCheckQueryResultList = new ArrayList<CheckQueryResult>();
			} else if ("Result".equals(localName)) {
				mCheckQueryResult = new CheckQueryResult();
			}
			flag = true;
			// A new buffer per start tag means the value read in endElement is the text gathered
			// since the most recently opened element.
			sb = new StringBuilder();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			flag = false;
			String value = sb.toString();
			if ("TradeId".equals(localName)) {
				mMap.put("TradeId", value);
			} else if ("ResponseCode".equals(localName)) {
				mMap.put("ResponseCode", value);
			} else if ("ResponseInfo".equals(localName)) {
				mMap.put("ResponseInfo", value);
			} else if ("ResponseTime".equals(localName)) {
				mMap.put("ResponseTime", value);
			} else if ("ResultList".equals(localName)) {
				// The list enters the map only when its closing tag arrives; each Result is
				// appended at its own end tag, after its child setters have filled it.
				mMap.put("ResultList", mCheckQueryResultList);
			} else if ("Result".equals(localName)) {
				mCheckQueryResultList.add(mCheckQueryResult);
			} else if ("Id".equals(localName)) {
				// Id, Type, AuditStatus and Message setters apply to the object created by the
				// latest Result start tag.
				mCheckQueryResult.setId(value);
			} else if ("Type".equals(localName)) {
				mCheckQueryResult.setType(value);
			} else if ("AuditStatus".equals(localName)) {
				mCheckQueryResult.setAuditStatus(value);
			} else if ("Message".equals(localName)) {
				mCheckQueryResult.setMessage(value);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (!flag) {
				return;
			}
			// SAX may split one text node across several calls, so pieces are appended rather than
			// replaced.
			sb.append(new String(ch, start, length));
		}

		/**
		 * Null if the parse never reached startDocument.
		 */
		public Map<String, Object> getCheckQueryResult() {
			return mMap;
		}
	}

	/**
	 * 解析QueryResult信息
	 * 
	 * @param str
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getCheckQueryInfo(String str) {
		// The string is turned into bytes with the platform default charset before parsing.
		try {
			// 得到一个解析器工厂
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 得到一个解析器
			SAXParser parser = factory.newSAXParser();

			// 表示处理容器类
			TemplateSetSAXHandler handler = new TemplateSetSAXHandler();
			// 执行解析
			parser.parse(new ByteArrayInputStream(str.getBytes()), handler);
			return handler.getCheckQueryResult();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any of the three parse exceptions yields null, which isCheckQueryPass reports as a
		// failed check.
		return null;
	}
	
	/**
	 * Holds one Result element's fields as strings; a field stays null when its element is absent.
	 */
	class CheckQueryResult {
		private String id;
		private String type;
		private String auditStatus;
		private String message;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getAuditStatus() {
			return auditStatus;
		}
		public void setAuditStatus(String auditStatus) {
			this.auditStatus = auditStatus;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		@Override
		public String toString() {
			// Used in the log line of isCheckQueryPass.
			return "CheckQueryResult [id=" + id + ", type=" + type
					+ ", auditStatus=" + auditStatus + ", message=" + message
					+ "]";
		}
	}
}
