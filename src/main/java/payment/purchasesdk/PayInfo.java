package payment.purchasesdk;

/**
 * 购买商品信息类
 */
public class PayInfo {
    /**
     * 计费结果状态码
     */
	private int statusCode;
	
    /**
     * 运营商
     */
    private String provider;
    /**
     * 应用名
     */
    private String appName;
    /**
     * 商品名
     */
    private String productName;
    /**
     * 商品渠道号
     */
    private String channelCode;
    /**
     * 商品价格
     */
    private static float itemPrice = 0F;
    /**
     * 商品的总价
     */
    private static float totalPrice = 0F;
    /**
     * 商品的数量
     */
    private int productCount;
    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }
    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    /**
     * @return the provider
     */
    public String getProvider() {
        return provider;
    }
    /**
     * @param provider the provider to set
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }
    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }
    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }
    /**
     * @param productName the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }
    /**
     * @return the channelCode
     */
    public String getChannelCode() {
        return channelCode;
    }
    /**
     * @param channelCode the channelCode to set
     */
    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
    /**
     * @return the itemPrice
     */
    public static float getItemPrice() {
        return itemPrice;
    }
    /**
     * @param itemPrice the itemPrice to set
     */
    public void setItemPrice(float itemPrice) {
    	// Writes the shared static field, not a per-order value, so the last order to set a price
    	// wins.
    	PayInfo.itemPrice = itemPrice;
    }
    /**
     * @return the totalPrice
     */
    public static float getTotalPrice() {
        return totalPrice;
    }
    /**
     * @param totalPrice the totalPrice to set
     */
    public void setTotalPrice(float totalPrice) {
    	PayInfo.totalPrice = totalPrice;
    }
    /**
     * @return the productCount
     */
    public int getProductCount() {
        return productCount;
    }
    /**
     * @param productCount the productCount to set
     */
    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The price shown here is the shared static price, which may have been set by another
        // instance.
        sb.append("Privider:" + provider)
                .append(",AppName:" + appName)
                .append(",Product:" + productName)
                .append(",ProductPrice:" + itemPrice);
        return sb.toString();
    }

}
