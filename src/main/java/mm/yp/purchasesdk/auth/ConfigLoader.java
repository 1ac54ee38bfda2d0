package mm.yp.purchasesdk.auth;

/**
 * mmpay.xml配置的读取器，解析前创建
 */
public class ConfigLoader {
}
