// Part of the vendor server stand-in (see VendorServer): the pay requests: open record (t=43), pay method (t=51), pay list (t=9), order creation (t=7), order status (t=8), Alipay result check (t=11).
package vendorstub;

class VendorPay {

	static void register(VendorServer vendor) {
	}
}
