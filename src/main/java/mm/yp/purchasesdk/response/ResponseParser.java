/*
 * Keeps the last parsed mmpay.xml and its public key in static fields, so parse must run before
 * verify, and each parse replaces both. verify finds the alias whose decrypted name matches the
 * current pay code and checks the key unless in debug mode. On success it fills the bound PayInfo
 * and SdkConfig's extra data from that alias; every outcome of verify sets a PurchaseCode status.
 */
package mm.yp.purchasesdk.response;

import android.content.Context;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import mm.yp.purchasesdk.auth.AuthManager;
import mm.yp.purchasesdk.fingerprint.IdentifyApp;
import mm.yp.purchasesdk.util.CommUtil;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import payment.purchasesdk.PayInfo;
import payment.purchasesdk.PurchaseCode;

/**
 * 解析mmpay.xml并据此对订单鉴权
 */
public class ResponseParser {
	private static final String TAG = ResponseParser.class.getSimpleName();

	/**
	 * 最近一次解析的配置文件
	 */
	private static Document config;

	/**
	 * 配置文件中的公钥，为空时为调试模式
	 */
	private static String publicKey;

	/**
	 * 解析mmpay.xml，返回其中的公钥；没有公钥或无法解析时返回null
	 */
	public static String parse(String xml) {
		// Both are cleared first, so after a failed parse no config remains and verify reports
		// 1210.
		config = null;
		publicKey = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 与parseConfig相同，禁止文档类型声明和实体展开
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			config = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			Logger.error(TAG, "failed to parse mmpay.xml", e);
			return null;
		}
		NodeList keys = config.getElementsByTagName("PublicKey");
		if (keys.getLength() > 0 && keys.item(0).getFirstChild() != null) {
			// Only the first PublicKey element counts, and only the value of its first child node;
			// an empty element leaves the key null.
			publicKey = IdentifyApp.decryptPapaya(keys.item(0).getFirstChild().getNodeValue());
		}
		return publicKey;
	}

	/**
	 * 对当前订单鉴权：计费代码没有别名为1210，非调试模式下签名公钥不符为1205，否则为1001并填写支付信息
	 */
	public static Boolean verify(AuthManager authManager) {
		Element entry = null;
		if (config != null) {
			// 与parseConfig相同，后匹配的别名覆盖先匹配的
			NodeList aliases = config.getElementsByTagName("aliasName");
			// Every alias is checked and the last match wins; of two aliases that both name the
			// pay code, the later one is used.
			for (int k = 0; k < aliases.getLength(); k++) {
				NodeList items = ((Element) aliases.item(k)).getElementsByTagName("alias");
				for (int i = 0; i < items.getLength(); i++) {
					Element alias = (Element) items.item(i);
					if (IdentifyApp.decryptPapaya(alias.getAttribute("name")).trim().equals(SdkConfig.getPayCode())) {
						entry = alias;
					}
				}
			}
		}
		if (entry == null) {
			PurchaseCode.setStatusCode(1210);
			return false;
		}
		// Outside debug mode, the key from the file must equal the app's own key from CommUtil.
		if (!SdkConfig.getDebugMode() && !publicKey.equals(CommUtil.getAppPublicKey())) {
			PurchaseCode.setStatusCode(1205);
			return false;
		}
		PurchaseCode.setStatusCode(1001);
		Context context = SdkConfig.getContext();
		PayInfo payInfo = authManager.getPayInfo();
		payInfo.setProvider("中国移动");
		payInfo.setAppName(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
		// 本次订单的计费代码别名，交易号和计费结果都用它
		SdkConfig.setExtraData(IdentifyApp.decryptPapaya(entry.getAttribute("paycode")));
		// setExtraData ran just before, so the product name is the decrypted paycode attribute.
		payInfo.setProductName(SdkConfig.getExtraData());
		payInfo.setChannelCode(SdkConfig.getSecondaryNumber());
		String price = IdentifyApp.decryptPapaya(entry.getAttribute("price"));
		// An empty price becomes 0; any other text that is not a number makes parseFloat throw.
		payInfo.setItemPrice(price.length() == 0 ? 0F : Float.parseFloat(price));
		return true;
	}
}
