/*
 * Holds the reason text that goes with a status code.
 */
package payment.purchasesdk;

/**
 * 状态码对应的提示信息
 */
class StatusReason {
	String reason;

	StatusReason(String description, String reason) {
		this.reason = reason;
	}
}
