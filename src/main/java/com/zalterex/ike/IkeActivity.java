package com.zalterex.ike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chartboost.sdk.Chartboost;
import com.facebook.UiLifecycleHelper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zalterex.ike.inapp.InAppBilling;

/**
 * Single activity that hosts the GL view and the ads. Its static methods reach the live instance
 * through mMainActivity, so they need an activity to have been constructed, and most need its
 * onCreate to have run.
 */
public class IkeActivity extends Activity implements AdListener{

	// Main components
	private static IkeActivity mMainActivity = null;
	private static Context mContext = null;
	protected LinearLayout mMainLayout = null;
	protected IkeGLSurfaceView mGLView = null;

	// generic settings (loaded from manifest)
	private String mGameUrl;

	// ad stuff
	private boolean mShowAdMob; // are we showing admob ad
	private String mAdMobId; // admob ad unit id

	private boolean mShowChartBoost; // are we showing chartboost ad 
	private String mChartBoostId; // chartboost handle
	private String mChartBoostSignature; // chartboost signature
	private Chartboost mChartBoost = null;
	private AdView adView;

	// facebook stuff
	private FacebookHandler mFbHandler;
	private UiLifecycleHelper mFbLifeCycle;

	// download manager
	private DownloadManager mDownloadManager;

	// sensors
	private static boolean mAccelActivated = false;
	private static boolean mGyroActivated = false;
	private static boolean mMagneticFieldActivated = false;
	private static boolean mRotationVectorActivated = false;

	// sound
	private static Cocos2dxMusic backgroundMusicPlayer;
	private static Cocos2dxSound soundPlayer;

	/**
	 * Each new instance replaces the static reference, so static calls always go to the most
	 * recently constructed activity.
	 */
	public IkeActivity() {
		mMainActivity = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set up context
		mContext = getApplicationContext();
		
		// sound initialization
		if (backgroundMusicPlayer != null) backgroundMusicPlayer.end();
		if (soundPlayer != null) soundPlayer.end();
		backgroundMusicPlayer = new Cocos2dxMusic(this);
		// The sound players are created before super.onCreate and are static, so a recreated
		// activity ends and replaces the previous players.
		soundPlayer = new Cocos2dxSound(this);

		// Create the activity
		super.onCreate(savedInstanceState);

		// The name of the native library to load and the game settings
		// are read from the application meta data.
		try {
			
			// Missing metadata or package info ends in a RuntimeException, so the activity cannot
			// start without these manifest entries.
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			
			if (ai != null && null != ai.metaData) {

				// Get the name of the native library (.so file) 
				String dllname = ai.metaData.getString("android.app.lib_name");
				
				if (null == dllname) {
					throw new RuntimeException("Cannot get dllname");
				}

				Log.d("JIKE","Got metadata library name, loading " + dllname);
				
				// Load the shared native library dynamically
				System.loadLibrary(dllname);
				
				Log.d("JIKE","Loaded library " + dllname);

				// get the game url
				mGameUrl = ai.metaData.getString("gameurl");
				
				// get the admob show ad boolean
				mShowAdMob = ai.metaData.getBoolean("admob.show");
				
				// get the chartboost show ad boolean
				mShowChartBoost = ai.metaData.getBoolean("chartboost.show");
				
				// The manifest must define admob.id and both chartboost entries, even as empty
				// strings, because later code calls isEmpty on them.
				mAdMobId = ai.metaData.getString("admob.id");
				
				mChartBoostId = ai.metaData.getString("chartboost.id"); 
				mChartBoostSignature = ai.metaData.getString("chartboost.signature"); 
				
				String proitem = ai.metaData.getString("inapp-pro");
				// A bought pro item clears both ad flags, so no banner is added and
				// showInterstitial does nothing. The chartboost session below still starts
				// whenever both keys are non-empty.
				if (null != proitem && IkeNative.inAppPurchaseBought(proitem)) {
					Log.d("JIKE","Running pro game version, skipping ads");
					mShowAdMob = false;
					mShowChartBoost = false;
				}
				
			} else {
				throw new RuntimeException("Cannot get ai");
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Error getting activity info", e);
		}

		// volume button defaults to media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// create a linear layout for the main view
		mMainLayout = new LinearLayout(this);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
				
		// create the open GL view
		Log.d("JIKE","Creating open GL surface");
		// The GL view is added before setupAds, so in this vertical layout it sits above the
		// banner.
		mGLView = getSurfaceView();
		this.addRenderer(mMainLayout, mGLView);

		// create a download manager class
		mDownloadManager = new DownloadManager(this, mGLView.getRenderer());

		//activate chartboost if key defined
		if (!mChartBoostId.isEmpty() && !mChartBoostSignature.isEmpty()) {
			
			Log.d("JIKE","Initializing chartboost session id "+ mChartBoostId);
		
			mChartBoost = Chartboost.sharedChartboost();
			mChartBoost.onCreate(this, mChartBoostId, mChartBoostSignature, null);
			mChartBoost.startSession();
		}
		
		// admob ads if we have a valid id
		if (mShowAdMob) {
			if (!mAdMobId.isEmpty()) {
				setupAds(mAdMobId, mMainLayout);
			} 
		} 
			
		// set the content to our main layout
		setContentView(mMainLayout);

		// reset sensor state
		mAccelActivated = false;
		mGyroActivated = false;

		// notify the native library about initialisation
		Log.d("JIKE", "Initializing native activity");
		// Runs after setContentView, so the GL view is attached when the native side initialises.
		IkeNative.nativeInit();
		Log.d("JIKE", "Initialized native activity");

		// load facebook stuff
		mFbHandler = new FacebookHandler(this, mGLView.getRenderer(), mGameUrl);
		mFbLifeCycle = new UiLifecycleHelper(this, null);
		mFbLifeCycle.onCreate(savedInstanceState);
	}

	// Activity states.
	@Override
	protected void onStop() {		
		super.onStop();
		IkeNative.nativeStop();
		
		// stop chartboost if active
		if (mChartBoost != null) {
			mChartBoost.onStop(this);
		}
	}

	protected void onStart() {
		super.onStart();
		IkeNative.nativeStart();
		
		// start chartboost if active
		if (mChartBoost != null) {
			mChartBoost.onStart(this);
		}
	}

	protected void onRestart() {
		super.onRestart();
		IkeNative.nativeRestart();
	}

	protected void onPause() {
		super.onPause();

		// update the FB activity
		mFbLifeCycle.onPause();
		
		IkeNative.nativePause();
	}

	protected void onResume() {
		super.onResume();

		// update the FB activity
		mFbLifeCycle.onResume();
		
		// resume native side after the FB update
		IkeNative.nativeResume();
	}

	@Override
	public void onDestroy() {

		// turn off all sensors
		configureAccelerometer(false);
		configureGyroscope(false);
		configureMagneticField(false);
		configureRotationSensor(false);

		Log.d("JIKE", "Destroying activity");
		// Sensors are switched off before the native side quits.
		IkeNative.nativeQuit();
		Log.d("JIKE", "Native activity destroyed");

		// facebook
		mFbLifeCycle.onDestroy();

		if (adView != null) adView.destroy();

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("JIKE", "On actity result, request "
				+ String.valueOf(requestCode) + " result "
				+ String.valueOf(resultCode));

		// handle in-app-billing first
		if (!InAppBilling.handleActivityResult(requestCode, resultCode, data)) {
			
			super.onActivityResult(requestCode, resultCode, data);

			// Facebook activity update
			mFbHandler.onResult(requestCode, resultCode, data);
			mFbLifeCycle.onActivityResult(requestCode, resultCode, data);

		}

	}
	
	protected void addRenderer(LinearLayout layout, IkeGLSurfaceView glView) {
		// display is used for the screen height
		Display display = getWindowManager().getDefaultDisplay();

		// The GL view takes the display height minus one smart-banner height. For an 800 px
		// display and a 50 px banner it gets 750 px, and the banner added in setupAds fills the
		// rest.
		int height = LinearLayout.LayoutParams.MATCH_PARENT;
		if (mShowAdMob && !mAdMobId.isEmpty()) {
			// use admob smart banner ad size to work out layout
			AdSize size = AdSize.createAdSize(AdSize.SMART_BANNER, this);
			height = display.getHeight() - size.getHeightInPixels(mContext);
		} 
		
		layout.addView(glView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				height));
	}

	/**
	 * Subclasses can override this to supply a different surface view. It must return a non-null
	 * view because onCreate uses it right away.
	 */
	protected IkeGLSurfaceView getSurfaceView() {
		return new IkeGLSurfaceView(this);
	}

	@Override
	public void onBackPressed() {

		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (mChartBoost == null || !mChartBoost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	// Initialise ads into layout
	public boolean setupAds(String key, LinearLayout linearLayout) {
		// Create the adView.
		Log.d("JIKE", "Initializing admob key " + key);
		adView = new AdView(this, AdSize.SMART_BANNER, key);

		// Add ad to linear layout
		adView.setVisibility(View.VISIBLE);
		adView.setGravity(Gravity.BOTTOM);
		AdSize size = AdSize.createAdSize(AdSize.SMART_BANNER, this);
		int height = size.getHeightInPixels(mContext);

		linearLayout.addView(adView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				height));

		// Register self for the add listener
		adView.setAdListener(this);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest();
		// Requests from the emulator are marked as test requests.
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		adView.loadAd(adRequest);
		return true;
	}

	// checks for presence of devices
	public static boolean accelerometerAvailable() {
		return mMainActivity.mGLView
				.sensorAvailable(Sensor.TYPE_ACCELEROMETER);
	}

	public static boolean magneticFieldAvailable() {
		return mMainActivity.mGLView
				.sensorAvailable(Sensor.TYPE_MAGNETIC_FIELD);
	}

	public static boolean gyroscopeAvailable() {
		return mMainActivity.mGLView.sensorAvailable(Sensor.TYPE_GYROSCOPE);
	}

	public static boolean rotationSensorAvailable() {
		return mMainActivity.mGLView
				.sensorAvailable(Sensor.TYPE_ROTATION_VECTOR);
	}

	// configure sensor (activate or stop it as necessary)
	public static void configureAccelerometer(boolean on) {
		// The sensor is enabled or disabled only when its state changes, so repeated calls with
		// the same value do nothing beyond setting the flag.
		if (on == true && mAccelActivated == false) {
			Log.d("JIKE", "Activating accelerometers");
			mMainActivity.mGLView
					.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
		}

		if (on == false && mAccelActivated == true) {
			Log.d("JIKE", "Deactivating accelerometers");
			mMainActivity.mGLView
					.enableSensor(Sensor.TYPE_ACCELEROMETER, false);

		}
		mAccelActivated = on;
	}

	public static void configureGyroscope(boolean on) {

		if (on == true && mGyroActivated == false) {
			Log.d("JIKE", "Activating gyroscope");
			mMainActivity.mGLView.enableSensor(Sensor.TYPE_GYROSCOPE, true);
		}

		if (on == false && mGyroActivated == true) {
			Log.d("JIKE", "Deactivating gyroscope");
			mMainActivity.mGLView.enableSensor(Sensor.TYPE_GYROSCOPE, false);

		}
		mGyroActivated = on;
	}

	public static void configureMagneticField(boolean on) {
		if (on == true && mMagneticFieldActivated == false) {
			Log.d("JIKE", "Activating magnetic field sensor");
			mMainActivity.mGLView
					.enableSensor(Sensor.TYPE_MAGNETIC_FIELD, true);
		}

		if (on == false && mMagneticFieldActivated == true) {
			Log.d("JIKE", "Deactivating magnetic sensor");
			mMainActivity.mGLView
					.enableSensor(Sensor.TYPE_MAGNETIC_FIELD, false);

		}
		mMagneticFieldActivated = on;
	}

	public static void configureRotationSensor(boolean on) {
		if (on == true && mRotationVectorActivated == false) {
			Log.d("JIKE", "Activating rotation sensor");

			mMainActivity.mGLView.enableSensor(
					Sensor.TYPE_ROTATION_VECTOR, true);
		}

		if (on == false && mRotationVectorActivated == true) {
			Log.d("JIKE", "Deactivating rotation sensor");
			mMainActivity.mGLView.enableSensor(
					Sensor.TYPE_ROTATION_VECTOR, false);

		}
		mRotationVectorActivated = on;
	}
	
	public static boolean openGl2Supported() {
		return mMainActivity.mGLView.mOpenGlEs2;
	}

	/**
	 * Reports only the chartboost flag. The admob flag is not consulted.
	 */
	public static boolean adsEnabled() {
		return mMainActivity.mShowChartBoost;
	}
	
	// get renderer lock
	public static Object getSynchronizer() {
		return mMainActivity.mGLView.getRenderer();
	}

	// sets the high score for level id lvlid to the value score
	public static void sendHighScore(final int lvlid, final int score) {
		
		// set this to run on ui thread
		Runnable sendscore = new Runnable() {
			public void run() {
			
				// send the score
				Log.d("JIKE", "sending high score on ui thread");
				mMainActivity.mFbHandler.sendHighScore(score);
			
			}
		};
		mMainActivity.runOnUiThread(sendscore);
	}
	
	// requests the leader board (generates an event with leaderboard data)
	public static void requestLeaderBoard(final int lvlid) {

		// set this to run on ui thread
		Runnable getscores = new Runnable() {
			public void run() {
			
				// request the scores
				Log.d("JIKE", "request high scores on ui thread");
				mMainActivity.mFbHandler.requestHighScore();
			
			}
		};
		mMainActivity.runOnUiThread(getscores);
	}

	public static void requestLogin(final boolean log) {

		// set this to run on ui thread
		Runnable logreq = new Runnable() {
			public void run() {
			
				// request the login dialog
				Log.d("JIKE", "request log change on ui thread");
				mMainActivity.mFbHandler.requestLogin(log);
			
			}
		};
		mMainActivity.runOnUiThread(logreq);
	}

	public static void sendFeed(final String msg, final String title) {

		// set this to run on ui thread
		
		Runnable sendfeedreq = new Runnable() {
			public void run() {
			
				// send the feed request
				Log.d("JIKE", "request send feedon ui thread");
				mMainActivity.mFbHandler.sendFeedRequest(msg, title);
			
			}
		};
		mMainActivity.runOnUiThread(sendfeedreq);
	}

	public static void challengeFriends(final String msg, final String title, final String user) {

		// set this to run on ui thread
		
		Runnable challengereq = new Runnable() {
			public void run() {
			
				// send the challenge request
				Log.d("JIKE", "request friend challenge on ui thread");
				mMainActivity.mFbHandler.challengeRequest(msg, title, user);
			
			}
		};
		mMainActivity.runOnUiThread(challengereq);
	}

	public static void inviteFriends(final String msg, final String title) {

		// set this to run on ui thread
		
		Runnable challengereq = new Runnable() {
			public void run() {
			
				// send the invite request
				Log.d("JIKE", "request invite friends on ui thread");
				mMainActivity.mFbHandler.inviteRequest(msg, title);
			
			}
		};
		mMainActivity.runOnUiThread(challengereq);
	}
	
	// chartboost call to show interstitial
	public static void showInterstitial() {
		Log.d("JIKE", "showing interstitial request from game");
		if (mMainActivity.mChartBoost != null && mMainActivity.mShowChartBoost) {

			Runnable showad = new Runnable() {
				public void run() {
				
					// request interstitial to be shown
					Log.d("JIKE", "showing interstitial ui thread");
					mMainActivity.mChartBoost.showInterstitial();
				}
			};
			mMainActivity.runOnUiThread(showad);
		}		
	}
	
	/// AdListener MEthods used for Admob
	public void onDismissScreen(Ad arg0) {
		Log.d("JIKE", "onDismissScreen");
	}

	
	public void onLeaveApplication(Ad arg0) {
		Log.d("JIKE", "onLeaveApplication");
	}

	
	public void onPresentScreen(Ad arg0) {
		Log.d("JIKE", "onPresentScreen");
	}

	
	public void onReceiveAd(Ad arg0) {
		Log.d("JIKE", "Did Receive Ad");
	}

	
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode errorCode) {
		Log.d("JIKE", "failed to receive ad (" + errorCode + ")");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////	
	// Accessors
	public static IkeActivity ikeActivity() {
		return mMainActivity;
	}
	public static Context getAppContext() {
		return mContext;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for files
	public static AssetManager assets() {
		return mContext.getAssets();
	}
	public static boolean cameraAvailable() {
		return mContext.getPackageManager()
			.hasSystemFeature(PackageManager.FEATURE_CAMERA);	
	}
	public static String internalStorage() {
		return mContext.getFilesDir().getAbsolutePath();
	}
	public static String externalStorage() {
		// getExternalFilesDir returns null when shared storage is unavailable, and this line then
		// throws.
		return mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
	public static String externalStorageSecondary() {
		return mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();	
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for URLs
	public static String gameUrl() {
		return mMainActivity.mGameUrl;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for Audio	
	public static void playBackgroundMusic(final String path, final boolean isLoop) {
		Log.d("JIKE","Playing music "+path);
		backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
	}
	public static void stopBackgroundMusic() {
		Log.d("JIKE","Stopping music");
		backgroundMusicPlayer.stopBackgroundMusic();
	}
	public static void pauseBackgroundMusic() {
		Log.d("JIKE","Pausing music");
		backgroundMusicPlayer.pauseBackgroundMusic();
	}
	public static void resumeBackgroundMusic() {
		Log.d("JIKE","Resuming music");
		backgroundMusicPlayer.resumeBackgroundMusic();
	}
	public static void rewindBackgroundMusic() {
		Log.d("JIKE","Rewinding music");
		backgroundMusicPlayer.rewindBackgroundMusic();
	}
	public static boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}
	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}
	public static void setBackgroundMusicVolume(float volume) {
		Log.d("JIKE","Setting music volume "+String.valueOf(volume));
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}
	/**
	 * The returned id is the value that stopEffect expects.
	 */
	public static int playEffect(final String path) {
		return soundPlayer.playEffect(path);
	}
	public static void stopEffect(final int soundId) {
		soundPlayer.stopEffect(soundId);
	}
	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}
	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}
	public static void preloadEffect(final String path) {
		soundPlayer.preloadEffect(path);
	}
	public static void unloadEffect(final String path) {
		soundPlayer.unloadEffect(path);
	}
	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for browsing URLs
	public static void goToURL(String url) {
	    // if no http or https, add http
	    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
	    	url = "http://" + url;
	    }
		Log.d("JIKE","Browsing url "+url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(url));
		mMainActivity.startActivity(browserIntent);		
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface to get screen width
	public static int screenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	public static int screenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for yes no toast
	public static void showYesNoToast(final String title, final String msg, final int tag) {

		// set this to run on ui thread
		
		Runnable showyesno = new Runnable() {
			public void run() {
				
				// The native side receives 1 for Yes and 0 for No along with the caller's tag.
				// Dismissing the dialog any other way sends no response.
				DialogInterface.OnClickListener dialogClickListener = 
						new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            //Yes button clicked
				        	IkeNative.nativeToastResponse(1, tag);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				        	IkeNative.nativeToastResponse(0, tag);
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
				builder.setTitle(title);
				builder.setMessage(msg);
				// add the buttons
				builder.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener)
					.show();
			}
		};
		mMainActivity.runOnUiThread(showyesno);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface for downloading file, a URL
	public static int downloadUrl(String url) {
		// send to the download manager
		return mMainActivity.mDownloadManager.downloadUrl(url);		
	}
}
