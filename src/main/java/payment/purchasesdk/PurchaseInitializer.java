/*
 * Prepares global SDK state once per process and turns a finished order into a listener callback.
 * initialize records package, SIM and debug settings and reads the bundled mmpay.xml. When
 * ResponseParser yields a non-blank key, initialize hands the XML to parseConfig. parseConfig
 * stores the program id, the channel code, the pay code alias matching SdkConfig.getPayCode() and
 * the put channel matching SdkConfig.getChannelId(). handleOrderResult runs on the response thread
 * and reads the extra data and merchant id that parseConfig and PurchaseTask.checkAuth left in
 * SdkConfig.
 */
package payment.purchasesdk;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mm.yp.purchasesdk.asset.AssetReader;
import mm.yp.purchasesdk.auth.ConfigLoader;
import mm.yp.purchasesdk.fingerprint.IdentifyApp;
import mm.yp.purchasesdk.fingerprint.IdentifyAppInitializer;
import mm.yp.purchasesdk.response.ResponseParser;
import mm.yp.purchasesdk.analytics.EventTracker;
import mm.yp.purchasesdk.util.AppPackage;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;
import mm.yp.purchasesdk.util.SimCheck;
import mm.yp.purchasesdk.util.SystemPropertyUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PurchaseInitializer {
	private static final String logTag = PurchaseInitializer.class
			.getSimpleName();

	/**
	 * Set only after a pass that does not return early. Results 1105 and 1200 leave it false, so
	 * the next call retries. Once it is set, channel aliases are never re-matched, so later
	 * channels keep the first call's match; ResponseParser.verify matches each order's pay code.
	 */
	private static boolean initialized = false;

	public static int initialize(Context context) {
		if (initialized) {
			return 0;
		}

		AppPackage.setPackageName(context.getPackageName());
		// This debug setting survives only when returning 1105; every later path overwrites it.
		SdkConfig.setDebugMode(SystemPropertyUtil.hasRadioInfo());
		SdkConfig
				.setPayConfirmed(Boolean.valueOf(SimCheck.isSupportedSim(context)));

		IdentifyAppInitializer.init();

		// A SIM that SimCheck rejects stops here with 1105, before the XML is read.
		if (!SdkConfig.getPayConfirmed()) {
			return 1105;
		}

		// 读取配置文件信息
		String xmlData = AssetReader.readMmpayXml();

		// Without the XML, or when it yields no public key, the SDK runs in debug mode and no
		// aliases are loaded, yet the call still succeeds and sets initialized.
		if (xmlData == null) {
			SdkConfig.setDebugMode(true);
		} else {
			String publicKey = ResponseParser.parse(xmlData);

			if (publicKey != null && publicKey.trim().length() > 0) {
				SdkConfig.setDebugMode(false);
				try {
					parseConfig(xmlData);
				} catch (ParserConfigurationException pe) {
					pe.printStackTrace();
					Logger.error(logTag,
							"failed to read mmpay.xml.ParserConfigurationException " ,
							pe);
					return PurchaseCode.BILL_XML_PARSE_ERR;
				} catch (SAXException se) {
					se.printStackTrace();
					Logger.error(logTag,
							"failed to read mmpay.xml.SAXException ", se);
					return PurchaseCode.BILL_XML_PARSE_ERR;
				} catch (IOException ie) {
					ie.printStackTrace();
					Logger.error(logTag,
							"failed to read mmpay.xml.io excetion ", ie);
					return PurchaseCode.BILL_XML_PARSE_ERR;
				}
			} else {
				SdkConfig.setDebugMode(true);
			}
		}

		initialized = true;

		return 0;
	}


	public static void handleOrderResult(Handler responseHandler,Handler internalHandle,
			BillingCallback listener, int internalCode) {
		EventTracker.markEndTime();
		EventTracker.reportEvent();

		// On 1001 the map carries the matched pay code alias and the transaction id; any other
		// code reaches the listener with a null map.
		if (1001 == internalCode) {
			HashMap<String, String> orderinfo = new HashMap<String, String>();
			orderinfo.put("Paycode", SdkConfig
					.getExtraData());
			orderinfo.put("TradeID", SdkConfig
					.getMerchantId());

			if (internalCode == 1001) {
				listener.onBillingFinish(internalCode, orderinfo);
			}

			return;
		}

		if (PurchaseTask.isTestMode()) {
			new HashMap<String, String>();
		}

		Logger.error("PurchaseInternal", " order fail ="
				+ internalCode);

		listener.onBillingFinish(internalCode, null);
	}


	public static int parseConfig(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		Logger.debug(logTag, "enter parsetInfo");
		ConfigLoader configLoader = new ConfigLoader();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// 禁止文档类型声明和实体展开，防止外部实体注入
		try {
			docBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException pe) {
			// 解析器不支持该特性时沿用默认设置
		}
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
		// getBytes encodes the string in the platform default charset before the parser reads it.
		InputStream is = new ByteArrayInputStream(xml.getBytes());

		Document doc = builder.parse(is);
		Element docEle = doc.getDocumentElement();
		NodeList nodes = docEle.getElementsByTagName("ProgramId");
		// item(0) returns null when no ProgramId element exists, so the element is required; an
		// empty one passes null to decryptPapaya.
		Element element = (Element) nodes.item(0);

		String aProgramId = null;
		if (element.getFirstChild() != null) {
			aProgramId = element.getFirstChild().getNodeValue();
		}
		Logger.debug(logTag, "aProgramId = " + aProgramId);
		SdkConfig.setProgramId(IdentifyApp.decryptPapaya(aProgramId));
		Logger.debug(logTag, "aProgramId = " + IdentifyApp.decryptPapaya(aProgramId));

		nodes = docEle.getElementsByTagName("ChannelCode");
		element = (Element) nodes.item(0);

		String aChannelcode = null;
		// An empty ChannelCode leaves the secondary number at its earlier value.
		if (element.getFirstChild() != null) {
			aChannelcode = element.getFirstChild().getNodeValue();
			SdkConfig.setSecondaryNumber(IdentifyApp.decryptPapaya(aChannelcode));
			Logger.debug(logTag, "aChannelcode = " + IdentifyApp.decryptPapaya(aChannelcode));
		}

		String aliaspaycode = null;
		nodes = docEle.getElementsByTagName("aliasName");
		boolean nopaycode = true;
		int nodesLen = nodes.getLength();
		// Alias names are decrypted and trimmed before comparing with the pay code; there is no
		// break, so when two aliases match, the later one's paycode is the one kept.
		for (int k = 0; k < nodesLen; k++) {
			element = (Element) docEle.getElementsByTagName("aliasName").item(k);
			// getElementsByTagName finds alias elements at any depth, not only direct children.
			NodeList aliasNodes = element.getElementsByTagName("alias");
			int len = aliasNodes.getLength();
			Logger.debug(logTag, "nodes.getLength() = " + len);
			for (int i = 0; i < len; i++) {
				element = (Element) aliasNodes.item(i);
				String name = element.getAttribute("name");
				String paycode = element.getAttribute("paycode");
				Logger.debug(logTag, "name = " + IdentifyApp.decryptPapaya(name));
				Logger.debug(logTag, "paycode = " + IdentifyApp.decryptPapaya(paycode));
				if (IdentifyApp.decryptPapaya(name).trim().equals(SdkConfig.getPayCode())) {
					SdkConfig.setExtraData(IdentifyApp.decryptPapaya(paycode));// 取得别名
					aliaspaycode = paycode;
					Logger.debug(logTag, "aliaspaycode = " + IdentifyApp.decryptPapaya(aliaspaycode));
					nopaycode = false;
				}
			}
		}
		// No matching alias returns BILL_PAYCODE_NULL before channel aliases are examined.
		if (nopaycode) {
			return PurchaseCode.BILL_PAYCODE_NULL;
		}

		String aliasputchannel = null;
		/* 匹配渠道别名 */
		nodes = docEle.getElementsByTagName("aliasChannel");
		nodesLen = nodes.getLength();
		for (int k = 0; k < nodesLen; k++) {
			element = (Element) docEle.getElementsByTagName("aliasChannel").item(k);
			NodeList aliasNodes = element.getElementsByTagName("alias");
			int len = aliasNodes.getLength();
			Logger.debug(logTag, "nodes.getLength() = " + len);
			for (int i = 0; i < len; i++) {
				element = (Element) aliasNodes.item(i);
				String name = element.getAttribute("name");
				String putchannel = element.getAttribute("putchannel");
				Logger.debug(logTag, "name = " + name);
				Logger.debug(logTag, "putchannel = " + putchannel);
				Logger.debug(logTag, "Global.getPutChannel() = " + SdkConfig.getChannelId());
				// Unlike pay code names, channel names are compared undecrypted; a null channelId
				// was stored as empty, so it matches an alias whose name is blank, e.g. name=" "
				// trims to "".
				if (name.trim().equals(SdkConfig.getChannelId())) {
					// A rejected putchannel is only logged; aliasputchannel is still recorded and
					// the loop continues, so a later match can still set it.
					try {
						SdkConfig.setPutChannel(putchannel);
					} catch (Exception e) {
						Logger.error(logTag, "PutChannel Error! you must input 0-1295 numbers", e);
					}
					aliasputchannel = putchannel;
					Logger.debug(logTag, "aliasputchannel = " + aliasputchannel);
				}
			}
		}
		// Returns 0 whenever a pay code alias matched, whether or not a channel alias did.
		return 0;
	}

}
