/*
 * Runs MainActivity.queryPurchases on its own thread; on success that method posts the owned
 * purchases to the listener on the render thread.
 */
package com.pf.elrracing;

import com.pf.track.TreeNode;

final class RestorePurchasesTask extends Thread {

	private final TreeNode listener;
	final BillingCallbacks owner;
	
	RestorePurchasesTask(BillingCallbacks job, TreeNode listener) {
		this.owner = job;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		owner.activity.queryPurchases(listener);
	}
}
