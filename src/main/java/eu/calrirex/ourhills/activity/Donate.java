/*
 * Donation screen that makes in-app purchases through the bound billing service. onCreate binds
 * the service and wires one button per SKU. Once the connection arrives, mService can be used, and
 * callGoogleWalletService asks it for a buy intent and launches it. The purchase result comes back
 * in onActivityResult, which consumes every owned in-app item so donations can be repeated, stores
 * a key from Security and shows a thank-you dialog. Failures along the way end in an error dialog,
 * and the service is unbound in onDestroy.
 */
package eu.calrirex.ourhills.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.utils.PreferencesUtil;
import eu.calrirex.ourhills.utils.Security;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Donate extends MyActivity {
	
	private static final String TAG = Donate.class.getName();
	/**
	 * Item type sent with both getBuyIntent and getPurchases.
	 */
	private static final String PRODUCT_TYPE = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/**
	 * Billing response 0 means success. It is also the fallback when the result intent carries no
	 * RESPONSE_CODE extra.
	 */
	private static final int RESPONSE_RESULT_OK = 0;
	private static final String BUY_INTENT = "BUY_INTENT";
	/**
	 * Request code given to startIntentSenderForResult and matched in onActivityResult.
	 */
	private static final int BILLING_ON_ACTIVITY_RESPONSE_RESULT_OK = 1001;
	
	/**
	 * Each of these values is used both as the SKU and as the developer payload of its purchase.
	 */
	public static final String DONATE_GOOGLE_PLAY_3 = "donate_google_play_3";
	public static final String DONATE_GOOGLE_PLAY_5 = "donate_google_play_5";
	public static final String DONATE_GOOGLE_PLAY_10 = "donate_google_play_10";
	public static final String DONATE_GOOGLE_PLAY_20 = "donate_google_play_20";
	public static final String DONATE_GOOGLE_PLAY_100 = "donate_google_play_100";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start activity.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate);

		// The package must be set because the platform refuses to bind implicit service intents.
		Intent donateWalletIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		donateWalletIntent.setPackage("com.android.vending");
		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		bindService(donateWalletIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		findViewById(R.id.donate_show_donate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the reveal button and shows the row of SKU buttons in its place.
				findViewById(R.id.donate_show_donate_btn).setVisibility(View.GONE);
				findViewById(R.id.donate_buttons_layout).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.donate_google_play_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callGoogleWalletService(DONATE_GOOGLE_PLAY_3);
			}
		});
		
		findViewById(R.id.donate_google_play_5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callGoogleWalletService(DONATE_GOOGLE_PLAY_5);
			}
		});
		
		findViewById(R.id.donate_google_play_10).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callGoogleWalletService(DONATE_GOOGLE_PLAY_10);
			}
		});
		
		findViewById(R.id.donate_google_play_20).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callGoogleWalletService(DONATE_GOOGLE_PLAY_20);
			}
		});
		
		findViewById(R.id.donate_google_play_100).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callGoogleWalletService(DONATE_GOOGLE_PLAY_100);
			}
		});
		
		findViewById(R.id.donate_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPeakActivity();
			}
		});
		
		findViewById(R.id.donate_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPeakActivity();
			}
		});
	}
	
	@Override
	protected void initDonateVersion(){
	}

	/**
	 * super finishes this activity, and PeakActivity is then opened.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		openPeakActivity();
	}

	/**
	 * Null before the connection arrives and after a disconnect. Every billing call goes through
	 * this field.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "Disconnected from ServeceConnection");
			System.out.println("mServiceConn disconected");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "Connected to ServeceConnection");
			mService = IInAppBillingService.Stub.asInterface(service);
			Log.d(TAG, "Connected to ServeceConnection. Success");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "OnActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);

		// Any other request code is treated as a failed purchase and reported with its resultCode,
		// for example "Error code:-1".
		if (requestCode == BILLING_ON_ACTIVITY_RESPONSE_RESULT_OK) {
			Log.i(TAG, "Success billing response");

			int responseCode = data.getIntExtra(RESPONSE_CODE, RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Log.d(TAG, "responseCode:" + responseCode + ", purchaseData:" + purchaseData + ", dataSignature:" + dataSignature);

			// With the right request code but a result other than RESULT_OK, the flow only logs
			// and shows no dialog.
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Errors while consuming are swallowed, so the key is still saved and the
					// thank-you dialog still appears.
					consumeListOfDonates();
				} catch (Exception e) {
				}
				PreferencesUtil.SaveDonateVersionKey(this, Security.generateDonateKey());
				showSuccessDonateDialog();
			} else {
				Log.e(TAG, "Success reponse, but with no result ok!!");
			}
		} else {
			Log.e(TAG, "Response failed!!");
			showSubscriptionGoogleErrorDialog("Error code:" + resultCode);
		}
	}

	/**
	 * Maps the chosen SKU to a getBuyIntent call at billing API version 3. If mService is still
	 * null or the SKU is unknown, the resulting exception lands in the general catch and its
	 * message is shown in the error dialog.
	 */
	private void callGoogleWalletService(String buySubscription) {
		Log.i(TAG, "Call google wallet, buy box:" + buySubscription);

		Bundle bundle;
		try {
			if (buySubscription.equals(DONATE_GOOGLE_PLAY_3)) {
				bundle = mService.getBuyIntent(3, getPackageName(), DONATE_GOOGLE_PLAY_3, PRODUCT_TYPE, DONATE_GOOGLE_PLAY_3);
			} else if (buySubscription.equals(DONATE_GOOGLE_PLAY_5)) {
				bundle = mService.getBuyIntent(3, getPackageName(), DONATE_GOOGLE_PLAY_5, PRODUCT_TYPE, DONATE_GOOGLE_PLAY_5);
			} else if (buySubscription.equals(DONATE_GOOGLE_PLAY_10)) {
				bundle = mService.getBuyIntent(3, getPackageName(), DONATE_GOOGLE_PLAY_10, PRODUCT_TYPE, DONATE_GOOGLE_PLAY_10);
			} else if (buySubscription.equals(DONATE_GOOGLE_PLAY_20)) {
				bundle = mService.getBuyIntent(3, getPackageName(), DONATE_GOOGLE_PLAY_20, PRODUCT_TYPE, DONATE_GOOGLE_PLAY_20);
			} else if (buySubscription.equals(DONATE_GOOGLE_PLAY_100)) {
				bundle = mService.getBuyIntent(3, getPackageName(), DONATE_GOOGLE_PLAY_100, PRODUCT_TYPE, DONATE_GOOGLE_PLAY_100);
			} else {
				throw new Exception("SKU:" + buySubscription + " not found!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			showSubscriptionGoogleErrorDialog(e.getMessage());
			return;
		} catch (Exception e) {
			showSubscriptionGoogleErrorDialog(e.getMessage());
			return;
		}

		PendingIntent pendingIntent = bundle.getParcelable(BUY_INTENT);
		int responseCode = bundle.getInt(RESPONSE_CODE);
		// Only response 0 launches the purchase screen. Any other code returns without a dialog.
		if (responseCode == RESPONSE_RESULT_OK) {
			try {
				// The result arrives in onActivityResult under the request code 1001. Zero flags
				// send the IntentSender unchanged.
				this.startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_ON_ACTIVITY_RESPONSE_RESULT_OK, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				showSubscriptionGoogleErrorDialog(e.getMessage());
			}
		}
	}

	private void consumeListOfDonates() {
		try {
			// A null continuation token fetches only the first page of owned in-app items.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), PRODUCT_TYPE, null);
			//getPurchases() - get a list of owned products in the user's inventory
			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response == RESPONSE_RESULT_OK) {
				System.out.println("result ok");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				if (purchaseDataList == null) return;
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					JSONObject jpurchase = new JSONObject(purchaseData);
					String orderid = jpurchase.getString("orderId");
					String purchaseToken = jpurchase.getString("purchaseToken");
					Log.v(TAG, "ORDER ID :" + orderid);

					// Consuming by purchase token lets the SKU be bought again. The first failure
					// shows its code and stops the loop, so later items stay owned.
					int responseConsume = mService.consumePurchase(3, getPackageName(), purchaseToken);
					if (responseConsume != RESPONSE_RESULT_OK) {
						showSubscriptionGoogleErrorDialog("Consume problem occured. Error:" + responseConsume);
						return;
					}
					Log.i(TAG, "Concumend product, ORDER_ID:" + orderid);
				}
			} else {
				System.out.println("result nok");
				showSubscriptionGoogleErrorDialog("");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			showSubscriptionGoogleErrorDialog(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the given text to the problem message. A null message shows as "null" through string
	 * concatenation, and an empty one adds nothing.
	 */
	private void showSubscriptionGoogleErrorDialog(String googleErrorMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.donate_alert_title));

		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.donate_alert_problem) + googleErrorMessage);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.donate_alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void showSuccessDonateDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(getResources().getString(R.string.donate_alert_title));

		// set dialog message
		alertDialogBuilder.setMessage(getResources().getString(R.string.donate_alert_thanks));
		// Dismissing with Back closes the dialog and stays on this screen. Only OK opens
		// PeakActivity.
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.donate_alert_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openPeakActivity();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void openPeakActivity() {
		Intent myIntent = new Intent(getApplicationContext(), PeakActivity.class);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Unbinding here balances the bindService call made in onCreate.
	 */
	@Override
	public void onDestroy() {
		/*and finally to close the service*/
		if (mServiceConn != null) unbindService(mServiceConn);
		super.onDestroy();
	}
}
