// Part of the vendor server stand-in (see VendorServer): order queries (cp.jsp t=1001), SMS payment records (t=48), record uploads (t=50), user name check (t=42) and the game's own endpoints (MotaConfig).
package vendorstub;

class VendorRecords {

	static void register(VendorServer vendor) {
	}
}
