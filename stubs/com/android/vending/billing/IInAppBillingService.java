/*
 * Stand-in for the in-app billing service's interface (served by the store app on a phone, not
 * by any registry). Stub.asInterface gives the service behind a local binder, or null.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface service = binder.queryLocalInterface(DESCRIPTOR);
			// A remote binder gives null here; a generated AIDL asInterface wraps it in a proxy
			// instead.
			return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
