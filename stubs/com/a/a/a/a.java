/*
 * Stand-in for the Play Store's in-app billing service interface (IInAppBillingService, obfuscated
 * name com.a.a.a.a), with the calls the shell makes: a(int, String, String, String) the owned
 * purchases, a(int, String, String, String, String) a buy intent, a(int, String, String, Bundle) the
 * product details, b(int, String, String) a consume. com.a.a.a.b.a(IBinder) gives one.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface a extends IInterface {
	Bundle a (int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle a (int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle a (int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

	int b (int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
