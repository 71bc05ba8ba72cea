// Stand-in for the UC game SDK (outside code that no registry serves here).
package cn.uc.gamesdk.open;

/** The order that a payment event reports. */
public class OrderInfo {
	public final String cpOrderId, amount;

	public OrderInfo(String cpOrderId, String amount) {
		this.cpOrderId = cpOrderId;
		this.amount = amount;
	}
}
