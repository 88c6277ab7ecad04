/*
 * Android entry activity that configures and hosts the libGDX race game and wires platform
 * services into it. onCreate sets up analytics, ads and the billing binding, sets many static
 * rendering switches, and hands RaceScreen bridge objects for billing, analytics, ads and games.
 * It also builds a layout with a hidden button row above the game view. Billing results arrive
 * through worker threads and onActivityResult, and pendingCallback holds the listener of the
 * purchase in flight. Rewarded-ad callbacks log events and reschedule loads through
 * DelayedAdRefresh, and games sign-in failures are resolved through resolveConnectionError and
 * onActivityResult.
 */
package com.pf.elrracing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.Firebase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.PlusOneButton;
import com.pf.track.Car;
import com.pf.track.ConfirmListener;
import com.pf.track.RaceScreen;
import com.pf.track.TrackBuilder;
import com.pf.track.TreeNode;
import com.pf.a.editor.CircuitEditor;
import com.pf.a.input.InputHandler;
import com.pf.a.menu.GarageScreen;
import com.pf.render.BaseShader;
import com.pf.render.BuildingShader;
import com.pf.render.FlatRenderer;
import com.pf.render.OceanRenderer;
import com.pf.render.RoadRenderer;
import com.pf.render.ShadowRenderer;
import com.pf.render.TerrainRenderer;
import com.pf.particle.batch.CipherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity
extends AndroidApplication
implements
com.google.android.gms.ads.reward.RewardedVideoAdListener,
com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
	private static String appKeyPart	= "YcQF40OescaFZ++yJZjmSA9TetRLpK5gPxRC7DM0yu1N3lk4VXPp+Q9J4Nbj4v3/2N.DLw.C0sgIWCIO2ZE8kKrjiXSVS7";
	public static boolean debugLogging	= false;
	/**
	 * loadRewardedAd checks this flag before each request.
	 */
	public static boolean adsEnabled	= true;
	
	/**
	 * Shared Google Analytics tracker. It is set in onCreate and, if still null, by
	 * AnalyticsEventListener.logScreen. logContentSelected needs it to be non-null.
	 */
	com.google.android.gms.analytics.Tracker analyticsTracker;
	
	com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
	/**
	 * Gets confirm on a reward and close when the ad closes; both calls are skipped while this is
	 * null.
	 */
	ConfirmListener				rewardCallback;
	
	/**
	 * Created only when Play services report status 0. While it exists, onStart connects it and
	 * onStop disconnects it.
	 */
	com.google.android.gms.common.api.GoogleApiClient	apiClient;
	
	com.google.android.gms.ads.InterstitialAd interstitialAd;
		
	PlusOneButton	plusOneButton;
	LoginButton		loginButton;
	
	LinearLayout buttonRow;
	
	protected View gameView;
	
	/**
	 * Passed to bindService in onCreate and to unbindService in onDestroy.
	 */
	ServiceConnection				billingConnection	= new MainServiceConnection(this);
		
	/**
	 * Listener of the purchase flow started by launchPurchaseFlow, read back in onActivityResult.
	 * It is cleared once a verified result is handled, when verification fails, or when
	 * queryPurchases finds an entry that fails verification.
	 */
	private TreeNode				pendingCallback		= null;
			
	/**
	 * Set and cleared by MainServiceConnection as the billing service binds and unbinds, so it is
	 * null until binding completes.
	 */
	com.a.a.a.a billingService;
	
    /**
     * Builds, without showing it, a dialog with the message and a single OK button that only
     * dismisses it.
     */
    private static Dialog createMessageDialog(final Activity activity, final String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create();
    }
    	
	private com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;
	
	/**
	 * Reports one selection to both analytics back ends. Firebase gets detail as item id and item
	 * name, and contentName as content type. Google Analytics gets categoryCode as category,
	 * contentName as action, and detail under the custom key "id". categoryCode reaches only
	 * Google Analytics.
	 */
	void logContentSelected(final String categoryCode, final String contentName, final String detail) {
		final Bundle bundle = new Bundle();
		bundle.putString("item_id", detail);
		bundle.putString("item_name", detail);
		bundle.putString("content_type", contentName);
		firebaseAnalytics.logEvent("select_content", bundle);

		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(categoryCode).setAction(contentName).set("id", detail).build());
	}
	
	/**
	 * The flag selects the wait in DelayedAdRefresh: true waits 100 ms, false waits three minutes.
	 */
	private void scheduleAdRefresh(final boolean error) {
		new DelayedAdRefresh(this, error).start();
	}	
	
	/**
	 * Posts ActivityUiTask to the UI thread; any exception from posting is swallowed.
	 */
	static void runVideoLoadTask(final MainActivity activity) {
		try {
			activity.runOnUiThread(new ActivityUiTask(activity, activity));
		} catch (final Exception e) {}
	}
	
	/**
	 * Posts ListenerUiTask with the game's listener to the UI thread; any exception from posting
	 * is swallowed.
	 */
	static void runVideoShowTask(final MainActivity activity, final ConfirmListener listener) {
		try {
			activity.runOnUiThread(new ListenerUiTask(activity, listener));
		} catch (final Exception e) {}
	}
	
	static void hideSystemUi(final MainActivity activity) {
		// immersive full screen with hidden navigation
		activity.getWindow().getDecorView().setSystemUiVisibility(3847);
	}
	
	/**
	 * Requests a new rewarded ad only when the ad object exists and ads are enabled. The
	 * "_noRefresh" flag goes to the AdMob adapter as a network extras bundle.
	 */
	final void loadRewardedAd() {
		if (rewardedAd != null && MainActivity.adsEnabled) {
			final Bundle extras = new Bundle();			
			extras.putBoolean("_noRefresh", true);
	
			final com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();				
			rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", request);
		}
	} 
	
	@Override
	public final void onRewardedVideoAdFailedToLoad(final int errorCode) {
		// Counts failures for the activity's lifetime. Failures 1 to 19 each schedule a retry
		// after 100 ms; from the 20th failure on, no retry is scheduled. No code in this class
		// resets the count.
		adLoadAttempts++;
		if (adLoadAttempts < 20) { scheduleAdRefresh(true); }
	}

	@Override
	public final void onRewarded(final com.google.android.gms.ads.reward.RewardItem rewardItem) {
		logContentSelected("ADSREW", "Rewarded", "-");
		// After a reward the next ad is loaded three minutes later, and then the game's callback
		// is confirmed.
		scheduleAdRefresh(false);			
		if (rewardCallback != null) { rewardCallback.confirm(); }
	}

	@Override
	public final void onRewardedVideoAdLeftApplication() {
		// Leaving the app through the ad also schedules the next load three minutes later.
		scheduleAdRefresh(false);
		logContentSelected("ADSREW", "Aborted", "-");
	}

	@Override
	public final void onRewardedVideoAdLoaded() {
		// The receiver RaceScreen.instance.adBridge is evaluated here on the callback thread;
		// refresh itself runs later on the libGDX render thread.
		Gdx.app.postRunnable(RaceScreen.instance.adBridge::refresh);
	}

	@Override
	public final void onRewardedVideoAdClosed() {
		if (rewardCallback != null) { rewardCallback.close(); }
	}

	@Override
	public final void onRewardedVideoStarted() {
		logContentSelected("ADSREW", "Start", "-");
	}
	
	@Override
	public final void onRewardedVideoAdOpened() { }
		
	/**
	 * Receives the delayed message 0 that onWindowFocusChanged posts.
	 */
	@SuppressLint("HandlerLeak") private final Handler refreshHandler = new RefreshHandler(this);
	
	/**
	 * Runs on a RestorePurchasesTask thread. On response code 0 it walks the three parallel lists
	 * by index, maps each product id to one field of its purchase JSON, and posts the map to
	 * purchaseCallback on the render thread. Any other response code or an exception leaves the
	 * callback uncalled.
	 */
	protected final void queryPurchases(final TreeNode purchaseCallback) {
		try {
			final Bundle queryParameters = billingService.a(3, getPackageName(), CipherUtils.translateAlphabet("9t6ww"), (String) null);
			if (queryParameters.getInt("RESPONSE_CODE") == 0) {
				final Map<String, String> availablePurchases = new HashMap<String, String>();
				
				// Get list of purchase identifiers and the purchase data
				final ArrayList<String> 
					purchaseIds	= queryParameters.getStringArrayList(CipherUtils.translateAlphabet("icSCC_CYT/.S5q_iBqs_li5B")),
					purchaseData = queryParameters.getStringArrayList(CipherUtils.translateAlphabet("icSCC_CYT/.S5q_XSBS_li5B")),
					purchaseSigs = queryParameters.getStringArrayList(CipherUtils.translateAlphabet("icSCC_XSBS_5imcSBYTq_li5B"));
				
				for (int i = 0; i < purchaseData.size(); i++) {
					final String		data	= purchaseData.get(i);
					final String		sig		= purchaseSigs.get(i);
					final String 	product	= purchaseIds.get(i);
						
					// Ids starting with "android." skip the signature check. Any other entry that
					// fails PurchaseVerifier.verify clears pendingCallback and returns, so the
					// whole map is dropped.
					if (product.startsWith("android.") || PurchaseVerifier.verify(data, sig)) {
						// Purchase verified, or test/sandbox purchasing
						final JSONObject purchase = new JSONObject(data);
					
						// optString gives an empty string when the field is absent, so such a
						// purchase is still recorded.
						availablePurchases.put(product, purchase.optString(CipherUtils.translateAlphabet("wnhFQ6xeBgGet")));
					} else {
						pendingCallback = null; return;
					}
				}
				
				// Inform our callback of the current purchases
				Gdx.app.postRunnable(() -> purchaseCallback.setOptions(availablePurchases));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the service answered with code 0 and the purchase screen was started
	 * with request code 1001. Any exception, including one from an unbound service, yields false.
	 */
	protected final boolean launchPurchaseFlow(final String sku, final TreeNode listener) {
		boolean okay = false;
		try {
			final Bundle bundle = billingService.a(3, getPackageName(), sku, CipherUtils.translateAlphabet("9t6ww"), "76dh4dorpe+pro87.847s");
			if (bundle.getInt("RESPONSE_CODE") == 0) {
				// Stored before the screen starts so that onActivityResult can route the result to
				// this listener.
				pendingCallback = listener;
				startIntentSenderForResult(
						((PendingIntent) bundle.getParcelable(CipherUtils.translateAlphabet("7YU_icBqcB"))).getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				okay = true;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return okay;
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 1001 matches the request code used in launchPurchaseFlow. Without a pending listener the
		// result is dropped.
		if (requestCode == 1001) {
			if (pendingCallback == null) { return; }
				
        	final int purchaseResponse = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData	= data.getStringExtra(CipherUtils.translateAlphabet("icSCC_CYT/.S5q_XSBS")),
            			 purchaseSig	= data.getStringExtra(CipherUtils.translateAlphabet("icSCC_XSBS_5imcSBYTq"));
            
            // -1 is Activity.RESULT_OK. Both it and a purchase response of 0 are needed before
            // anything is reported to the listener.
            if (resultCode == -1 && purchaseResponse == 0) {
            	// Unbox purchase data and launch callback
				if (PurchaseVerifier.verify(purchaseData, purchaseSig)) {
					try {
						final JSONObject purchase = new JSONObject(purchaseData);
				    	
				    	final String 
				    		sku = purchase.getString(CipherUtils.translateAlphabet("whgznF+iz")),
				    		orderId = purchase.optString(CipherUtils.translateAlphabet("wnhFQ6xeBgGet"));
				    	
						// Passes the SKU and the order field to the listener on the UI thread. If
						// the SKU is missing, getString throws JSONException; the catch below
						// handles it and also clears the listener.
						pendingCallback.matches(sku, orderId);
				    	pendingCallback = null;
					} catch (final JSONException e) {
						// Unable to parse result
						e.printStackTrace();
						pendingCallback = null;
					}
				} else {
					pendingCallback = null;
					return;
				}			
            }            
        }
		// This is the result of a resolution started by resolveConnectionError. Clearing both
		// flags means later connection failures attempt no further resolution unless autoSignIn or
		// resolvingError becomes true again.
		if (requestCode == signInRequestCode) {
			this.resolvingError = false;
			this.signInInProgress = false;
			if (resultCode == RESULT_OK) {
				// A successful resolution is followed by a fresh connect attempt.
				apiClient.connect();
			} else if (this != null) {
				Dialog dialog = null;
				// Result codes 10002 to 10004 each get a dialog built from their string resource.
				// Any other code shows the Play services error dialog for the current availability
				// status, or a fallback message when no such dialog exists.
				switch (resultCode) {
				case 10002:
					dialog = createMessageDialog(this, getString(R.string.sign_in_failed)); break;
				case 10003:
					dialog = createMessageDialog(this, getString(R.string.license_failed)); break;
				case 10004:
					dialog = createMessageDialog(this, getString(R.string.app_misconfigured)); break;
				default:
					final int error = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
					dialog = com.google.android.gms.common.GoogleApiAvailability.getInstance().b(this, error, signInRequestCode);
					if (dialog == null) {
						// No versions of Google Play services supports the required API version
						Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
						dialog = createMessageDialog(this, getString(R.string.signin_failure));
					}
					break;
				}
				dialog.show();
			}
		}
    }
	
	/**
	 * Request code shared by the sign-in resolution and its error dialogs, and matched in
	 * onActivityResult.
	 */
	private static int signInRequestCode = 9001;
	
    /**
     * Returns true only when a resolution activity was started; the caller then waits for
     * onActivityResult. A send failure triggers a reconnect and returns false. An unresolvable
     * result shows the Play services error dialog, or fallbackErrorMessage when there is none, and
     * also returns false.
     */
    private static boolean resolveConnectionError(
    		final Activity activity, final com.google.android.gms.common.api.GoogleApiClient apiClient, 
    		final ConnectionResult result, final int requestCode, final String fallbackErrorMessage) {
    	
    	boolean resolving = false;
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
            	resolving = true;
            } catch (final IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                apiClient.connect();
            }
        } else {
            // not resolvable... so show an error message
            final int errorCode = result.getErrorCode();
            final Dialog dialog = com.google.android.gms.common.GoogleApiAvailability.getInstance().a(activity, errorCode, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                // no built-in dialog: show the fallback error message
            	final Dialog messageDialog = 
    				new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
    				.setNeutralButton(android.R.string.ok, null).create();
                messageDialog.show();
            }
        }
        return resolving;
    }	

	/**
	 * signInInProgress blocks new resolution attempts while one is running. autoSignIn allows one
	 * attempt without user action. resolvingError permits an attempt once autoSignIn has been
	 * used.
	 */
	private boolean signInInProgress = false;
	private boolean autoSignIn = true;
	private boolean resolvingError = false;
		
	@Override
	public void onConnected(final Bundle data) {
		RaceScreen.profile.googlePlayConnected = true;
	}

	@Override
	public void onConnectionFailed(final ConnectionResult result) {
		// The first failure is resolved automatically because autoSignIn starts true.
		// signInInProgress is reset at once if no resolution activity was started.
		if (!signInInProgress) {
			if (resolvingError || autoSignIn) {
				autoSignIn = false;
				resolvingError = false;
				signInInProgress = true;
				if (!resolveConnectionError(this, apiClient, result, signInRequestCode, getString(R.string.signin_other_error))) {
					signInInProgress = false;
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(final int causeCode) {
		// Reconnects straight away after a suspension.
		this.apiClient.connect();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		RaceScreen.language = Locale.getDefault().getDisplayLanguage();
		
		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());    
		com.facebook.appevents.AppEventsLogger.activateApp(getApplication());    
		
		// initialize must come before getInstance, which otherwise throws IllegalStateException.
		// logContentSelected depends on analyticsTracker being set here.
		AnalyticsTrackers.initialize(this);
		analyticsTracker = AnalyticsTrackers.getInstance().getTracker(TrackerTarget.APP);
		
		Firebase.setAndroidContext(this);
		com.google.android.gms.ads.MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
		
		// Obtain the Firebase Analytics instance.
		firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
				
		rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
		// This activity receives all rewarded-ad callbacks; loadRewardedAd, called later in
		// onCreate, issues the first request.
		if (rewardedAd != null) { rewardedAd.setRewardedVideoAdListener(this); }
		
		final Intent serviceIntent = new Intent(CipherUtils.translateAlphabet("Fgvf6tzhg9zfuetz9tpfR9rr9tpfitSww79rr9tp5ehu9Fef7icX"));
		serviceIntent.setPackage(CipherUtils.translateAlphabet("Fgvf6tzhg9zfuetz9tp"));
		// Binding is asynchronous. billingService stays null until
		// MainServiceConnection.onServiceConnected runs, so billing calls made before then fail
		// inside their try blocks.
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    InputHandler.sdkVersion = Build.VERSION.SDK_INT;
	    
	    final com.badlogic.gdx.backends.android.AndroidApplicationConfiguration config = new com.badlogic.gdx.backends.android.AndroidApplicationConfiguration();
	    		   		    
	    // Forces the id to exactly 16 characters. A 20-character id keeps its first 16 characters,
	    // and a 14-character id gets "11" appended.
	    RaceScreen.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    if (RaceScreen.androidId.length() > 16) {
	    	RaceScreen.androidId = RaceScreen.androidId.substring(0, 16);
	    } else while (RaceScreen.androidId.length() < 16) {
	    	RaceScreen.androidId = RaceScreen.androidId + "1";
	    }
	    
	    final RaceScreen main = new RaceScreen();
	    
    	RaceScreen.track.setGridColumns(38);
    	
		RaceScreen.clock = new UptimeClock();
		
		config.useImmersiveMode = true;	
		config.useGLSurfaceView20API18 = true;		
		config.hideStatusBar = true;
		
		// 8 bits per RGBA channel and a 16-bit depth buffer for the GL surface.
		config.r = config.g = config.b = config.a = 8; 
		config.depth = 16;
		
		PurchaseVerifier.key = PurchaseVerifier.key + CipherUtils.keyPart + appKeyPart;
	    
		GarageScreen.fboEnabled = true;
	    Car.useShadows = true;
		TrackBuilder.mirrored = true;
		TerrainRenderer.lightingEnabled = false;

		RaceScreen.uiLocked = true;
		RaceScreen.timeStep = 0.04f;
		
		TerrainRenderer.antialiasEnabled = false;
		TrackBuilder.debugDraw = false;
		TrackBuilder.drawCutoff = 1160;
		TrackBuilder.colorStep = 0;
		FlatRenderer.foliageEnabled = true;
		FlatRenderer.lightingEnabled = true;
		RaceScreen.hudVisible = false;
		
		ShadowRenderer.diffuseEnabled = true;
		BuildingShader.lighting = true;
			
		TrackBuilder.targetSize = 1024; 
		
		TrackBuilder.generatorThreshold = 0.98f;
		TrackBuilder.obstacleThreshold = 0.98f;
	
		TrackBuilder.shadowsEnabled = true;
		TrackBuilder.defaultSegments = 12;
		
    	RaceScreen.track.setGridColumns(50);
		RaceScreen.autoStart = false;
		
		BaseShader.maxBoundTextures = 6;
		BaseShader.directBinding = true;
		
		TrackBuilder.framesPerShadowPass = 1;
		
		OceanRenderer.simpleMode = true;
		
		TrackBuilder.blurDivisor = 1.25f;
		Car.enabled = true;
		TrackBuilder.scatterDivisor = 8.0f;
		RoadRenderer.lightingEnabled = true;
		
		TrackBuilder.shadowCascades = 3;
					
		main.maxDistance = 2600f;
		
		CircuitEditor.drawPath = false;	
			
		TrackBuilder.maxCarsPerSide = 5;	
		
		RaceScreen.skyEnabled = false;
		
		// These bridges give the game access to billing, analytics, ads and games services. They
		// are set before initializeForView starts the game.
		main.purchaseCallbacks = new BillingCallbacks(this);
		main.analyticsListener = new AnalyticsEventListener(this);
		main.adBridge = new RoadBridge(this, this);
		main.gamesBridge = new PillarBridge(this);
				
		final com.google.android.gms.common.GoogleApiAvailability availability =
			com.google.android.gms.common.GoogleApiAvailability.getInstance();
		// Only status 0 creates the games client and marks Play services ready. For any other
		// status, a prompt appears if the profile's reminder flag is set, and PlayServicesPrompt
		// handles both of its buttons.
		if (null != availability) {
			final int status = availability.isGooglePlayServicesAvailable(this);
			if (status == 0) {
				RaceScreen.playServicesReady = true;
				apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(com.google.android.gms.games.Games.API)
					.addScope(com.google.android.gms.games.Games.SCOPE_GAMES)
					.build();
			} else if (RaceScreen.profile.playServicesReminder) {
				final PlayServicesPrompt dialogListener = new PlayServicesPrompt(this);
	            final AlertDialog dialog = new AlertDialog
                        .Builder(this, R.style.CardView)
                        .setMessage("You need to download Google Play Services in order to share your results and unlock trophies.\nDo you want to be remeber to install it again?")
                        .setPositiveButton("Yes", dialogListener)
                        .setNegativeButton("No", dialogListener)
                        .create();
	            
	            dialog.show();
			}
		}
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// First rewarded-ad request; later ones come from DelayedAdRefresh.
		loadRewardedAd();
		
		final RelativeLayout layout= new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
		buttonRow = new LinearLayout(this);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		// Fixed view ids let the game view be placed BELOW the button row by id.
		buttonRow.setId(991236);
		
		plusOneButton = new PlusOneButton(this);
		plusOneButton.setId(991235);
		plusOneButton.a();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT);
		plusOneButton.setLayoutParams(lp);	
		buttonRow.addView(plusOneButton);		
		
		loginButton = new LoginButton(this);
		loginButton.setId(991234);
		loginButton.setHeight(60);
		loginButton.setWidth(260);
		lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT);
		loginButton.setLayoutParams(lp);
		buttonRow.addView(loginButton);	
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);			
		buttonRow.setLayoutParams(rlp);
		layout.addView(buttonRow);
		
		// Creates the libGDX view that runs main with config, so all the static settings above are
		// in place before the game starts.
		gameView = initializeForView(main, config);
		
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.BELOW, buttonRow.getId());
		gameView.setLayoutParams(rlp);	
		layout.addView(gameView);
					
		// The row starts hidden, and while GONE it takes no space.
		buttonRow.setVisibility(View.GONE);
	
		this.setContentView(layout);	
		
		// Landscape is requested here and again in onConfigurationChanged.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
	}
	
	@Override
	public void onConfigurationChanged(final Configuration configuration) {
	    super.onConfigurationChanged(configuration);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unbinds only while the service is connected, because MainServiceConnection clears the
		// field on disconnect.
		if (billingService != null) {
			unbindService(billingConnection);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The games client exists only if Play services were available in onCreate. It stays
		// connected while the activity is started and is disconnected in onStop.
		if (apiClient != null) { apiClient.connect(); }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (apiClient != null) { apiClient.disconnect(); }
	}
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Removes any pending message 0 first, so rapid focus changes leave at most one message,
		// delivered 300 ms after the last focus gain. Losing focus cancels it.
		if (hasFocus) {
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessageDelayed(0, 300L);
		} else {
			refreshHandler.removeMessages(0);
		}
	}

	public MainActivity() { }
	
	/**
	 * Count of rewarded-ad load failures, read and incremented by onRewardedVideoAdFailedToLoad.
	 */
	int adLoadAttempts = 0;
}
