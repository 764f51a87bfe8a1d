/*
 * Runs a donation screen on top of in-app billing through IabHelper. onCreate starts the helper's
 * asynchronous setup. Its callback stores the outcome in mIsBillintReady, shows either the
 * no-billing view or the donate view, and on success queries the inventory so that any donation
 * already owned gets consumed. Each donate button carries its SKU in its tag, and onDonateClick
 * starts a purchase flow with RC_REQUEST. The billing screen's answer comes back through
 * onActivityResult to the helper, and the purchase listener then consumes the donation and shows a
 * result dialog.
 */
package app.belravan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.belravan.util.IabHelper;
import app.belravan.util.IabResult;
import app.belravan.util.Inventory;
import app.belravan.util.Purchase;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

/**
 * Окно добровольных пожертвований
 */
public class DonateActivity extends SherlockFragmentActivity {

	IabHelper mHelper;
	/**
	 * Set only in the setup callback; donate clicks and disposal both check it, so clicks made
	 * before setup succeeds do nothing.
	 */
	boolean mIsBillintReady = false;
	/**
	 * Product ids of the three donations; they must match the tags on the donate views, and they
	 * are the only SKUs this screen consumes.
	 */
	static final String SKU_DONATE_1 = "app.belravan.donate1";
	static final String SKU_DONATE_3 = "app.belravan.donate3";
	static final String SKU_DONATE_5 = "app.belravan.donate5";
	/**
	 * Passed to launchPurchaseFlow so that handleActivityResult can recognise the billing screen's
	 * reply.
	 */
	static final int RC_REQUEST = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.donate);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
		
		String base64EncodedPublicKey = 
				"YOUR_BASE64_ENCODED_PUBLIC_KEY";
		complain("Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		complain("Starting setup.");
		// The action bar spinner stays on until the setup callback hides it.
		setSupportProgressBarIndeterminateVisibility(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				complain("Setup finished.");
				setSupportProgressBarIndeterminateVisibility(false);
				mIsBillintReady = result.isSuccess();
				if (!mIsBillintReady) {
					complain("Problem setting up in-app billing: " + result);
					// Показать дизайн с сообщением об отсутствии Billing
					frame.getChildAt(0).setVisibility(View.VISIBLE);
					frame.getChildAt(1).setVisibility(View.GONE);
					return;
				} else {
					complain("Setup successful. Querying inventory.");
					// Показать дизайн с функцией пожертвования
					frame.getChildAt(0).setVisibility(View.GONE);
					frame.getChildAt(1).setVisibility(View.VISIBLE);
					// Started from inside the setup callback, so the query runs only after setup
					// has succeeded.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		complain("Destroying helper.");
		// Disposal is skipped when setup failed.
		if (mHelper != null && mIsBillintReady) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = false;
		
		// Only the Up button is handled; any other item returns false so default handling
		// continues.
		switch (item.getItemId()) {
			// Кнопка 'вверх'
			case android.R.id.home:
				// Закрыть окно
				finish();
				bResult = true;
				break;
		}
		return bResult;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		complain("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The helper claims results that belong to its purchase request; anything else goes to the
		// default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Не обработано
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			complain("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Запустить покупку пожертвования, SKU которого задан в теге нажатого вида
	 * @param view - нажатый вид
	 */
	public void onDonateClick(View view){
		// A click is ignored when the view has no tag or billing is not ready; otherwise the tag
		// string is used as the SKU.
		if (view.getTag() == null || !mIsBillintReady) return;
      	mHelper.launchPurchaseFlow(this, (String)view.getTag(), RC_REQUEST, mPurchaseFinishedListener, "");
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			complain("Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			
			complain("Query inventory was successful.");

			// Использовать (consume) все найденные покупки
			String mGameSkus[] = new String[] {SKU_DONATE_1, SKU_DONATE_3, SKU_DONATE_5};
			// Consuming an owned donation lets Google Play sell the same SKU again, so leftovers
			// from earlier purchases are cleared here.
			for (String sku : mGameSkus) {
				Purchase gasPurchase = inventory.getPurchase(sku);
				// Удалить покупку
				if (gasPurchase != null){
					complain("Consume finished: " + sku);
					mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			complain("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// The outcome is only logged; nothing is granted either way.
			if (result.isSuccess()) {
				complain("Consumption successful. Provisioning.");
			}
			else {
				complain("Error while consuming: " + result);
			}
			complain("End consumption flow.");
		}
	};
		
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			complain("Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				// Posting to a Handler shows the dialog after this callback returns, on the thread
				// that created the Handler.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						NotifyDialog dialogNofity = NotifyDialog.newInstance( 
								getString(R.string.donate_result_title), getString(R.string.donate_error) );
						dialogNofity.show(getSupportFragmentManager(), "notify_dialog");
					}
				});
				return;
			}
			else {
				complain("Purchase successful.");
				
				// Only the three known donation SKUs are consumed, while the success dialog is
				// shown for any successful purchase.
				if (purchase.getSku().equals(SKU_DONATE_1) ||
					purchase.getSku().equals(SKU_DONATE_3) ||
					purchase.getSku().equals(SKU_DONATE_5)) {
					// Удалить покупку
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						NotifyDialog dialogNofity = NotifyDialog.newInstance( 
								getString(R.string.donate_result_title), getString(R.string.donate_success) );
						dialogNofity.show(getSupportFragmentManager(), "notify_dialog");
					}
				});
			}
		}
	};	
	
	/**
	 * Logs each billing step at info level under the belravan tag, covering progress messages as
	 * well as failures.
	 */
	void complain(String message) {
		Log.i("belravan", "Billing: " + message);
	}	
	
}
