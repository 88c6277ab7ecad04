/*
 * Worker thread that asks the bound billing service about three fixed product ids and turns each
 * returned JSON entry into a PlayerInfo. It then posts the list to the listener on the libGDX
 * render thread.
 */
package com.pf.elrracing;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.pf.track.PlayerInfo;
import com.pf.track.TreeNode;
import com.pf.particle.batch.CipherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class QueryPurchasesTask extends Thread {
	
	private final TreeNode listener;
	final BillingCallbacks owner;
	
	QueryPurchasesTask(final BillingCallbacks job, final TreeNode listener) {
		this.owner = job;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		final List<PlayerInfo> playerList = new ArrayList<PlayerInfo>();
		
		final ArrayList<String> listing = new ArrayList<String>();
		// The product ids, bundle keys and JSON keys all pass through
		// CipherUtils.translateAlphabet before use.
		listing.add(CipherUtils.translateAlphabet("erh_vgteZ_2MJJJJJ_2"));
		listing.add(CipherUtils.translateAlphabet("erh_vgteZ_OJJJJJ_2"));
		listing.add(CipherUtils.translateAlphabet("erh_vgteZ_MJJJJJ_2"));
		
		final Bundle result = new Bundle();
		result.putStringArrayList(CipherUtils.translateAlphabet("iBqs_iX_li5B"), listing);
		
		try {
			final Bundle received = owner.activity.billingService.a(3, owner.activity.getPackageName(), CipherUtils.translateAlphabet("9t6ww"), result);
			if (received.getInt("RESPONSE_CODE") == 0) {
				final ArrayList<String> jsonList = received.getStringArrayList(CipherUtils.translateAlphabet("XqBSil5_li5B"));
				for (final String jsonData : jsonList) {
	        		final JSONObject entry = new JSONObject(jsonData);
	        		
	          		final PlayerInfo player = new PlayerInfo(owner.self);
	          		
	          		player.id = entry.getString(CipherUtils.translateAlphabet("whgznF+iz"));
	          		player.value = entry.getString(CipherUtils.translateAlphabet("wh9Fe"));
	          		// Keeps only the text before the first space of the trimmed value. For
	          		// example, " 1.99 USD" trims to "1.99 USD", the space is at index 4, and the
	          		// value becomes "1.99". A value with no space is left exactly as returned.
	          		if (player.value.trim().indexOf(" ") > 0) {
	          			player.value = player.value.trim().substring(0, player.value.trim().indexOf(" ")).trim();
	          		}
	          		player.type = entry.getString(CipherUtils.translateAlphabet("wh9Fe_FnhhetFZ_Fgze"));
	        		player.extra = entry.getString(CipherUtils.translateAlphabet("zexFh9w+9gt"));
	        		player.name = entry.getString(CipherUtils.translateAlphabet("+9+re"));    						
					
					playerList.add(player);    				
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an error or a non-zero response code. The listener then gets an empty
		// list, or the entries parsed before the failure.
		Gdx.app.postRunnable(() -> listener.setEntries(playerList));
	}
}
