/*
 * Worker thread that passes one item to the bound billing service. Any exception is printed,
 * including the NullPointerException thrown while the service is not yet bound.
 */
package com.pf.elrracing;

final class ConsumePurchaseTask extends Thread {
	final BillingCallbacks owner;
	final String item;
	
	ConsumePurchaseTask(BillingCallbacks billingCallbacks, String item) {
		owner = billingCallbacks;
		this.item = item;
	}

	@Override
	public final void run() {
		try {
			owner.activity.billingService.b(
				3, owner.activity.getPackageName(), item);					
		
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
