// Stand-in for China Mobile MM's purchase SDK listener (not served by any registry): only the
// callbacks that the SDK's IAPListener implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(String code, HashMap orderInfo);

	void onInitFinish(String code);

	void onQueryFinish(String code, HashMap orderInfo);

	void onUnsubscribeFinish(String code);
}
