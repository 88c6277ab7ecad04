/*
 * Adapts the game's TreeNode billing hooks to MainActivity. Consuming, listing and restoring each
 * start a worker thread. A purchase launch runs on the calling thread and returns whether the flow
 * started.
 */
package com.pf.elrracing;

import com.pf.track.TreeNode;

final class BillingCallbacks extends TreeNode {

	final MainActivity activity;
	BillingCallbacks(final MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Handed as the parent to the PlayerInfo entries that QueryPurchasesTask builds.
	 */
	final TreeNode self = this;
	
	@Override
	public final void setLabel(final String consumableItem) {
		final ConsumePurchaseTask consumeTask = new ConsumePurchaseTask(this, consumableItem);
		consumeTask.start();
	}		
			
	@Override
	public final boolean hasChild(final TreeNode caller) {
		new QueryPurchasesTask(this, caller).start();
		// Returns true at once; the product list reaches the caller later through setEntries.
		return true;
	}

	@Override
	public final boolean hasChildNamed(final String sku, final TreeNode listener) {
		return activity.launchPurchaseFlow(sku, listener);
	}
	
	@Override
	public final void addChild(final TreeNode caller) {
		new RestorePurchasesTask(this, caller).start();
    }	 		
}
