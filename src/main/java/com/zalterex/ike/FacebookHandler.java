/*
 * Connects the game's native code to the Facebook SDK session for login and logout, score posting
 * and reading, feed posts and request dialogs. Each action goes through requestPermissions, which
 * calls loginRequest; if no session is open yet, login is started and the action returns false,
 * while score reads and posts are remembered in the pending flags. Once the session opens,
 * readCurrentScore loads the user's own score and name and then replays any pending read or post.
 * Results go to IkeNative inside blocks synchronized on the object passed to the constructor, and
 * onResult must receive the activity's results so the SDK flows can finish.
 */
package com.zalterex.ike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler {
	Object mSynchronizer;
	private Activity mActivity;

	private String mUserName = null;
	/**
	 * Score last asked to be posted; a delayed post replays it, and the post callback copies it
	 * into mFacebookScore.
	 */
	int mLastScore = 0;
	/**
	 * Best score known on Facebook for this user; sendHighScore posts only scores above it, and
	 * challengeRequest suggests friends below it.
	 */
	private int mFacebookScore = 0;
	/**
	 * Friends' scores from the last parsed requestHighScore reply, in reverse of ScoreBoardEntry's
	 * natural order; null until the first reply.
	 */
	private ArrayList<ScoreBoardEntry> scoreboardEntriesList = null;
	/**
	 * Set when a high-score read was asked for before login finished; readCurrentScore clears it
	 * and replays the read.
	 */
	boolean highscoresPending = false;
	/**
	 * Set when a score post was asked for before login finished; readCurrentScore clears it and
	 * replays sendHighScore with mLastScore.
	 */
	boolean postscorePending = false;
	private String mGameUrl = null;
	private WebDialog mDialog = null;

	
	/**
	 * Permissions asked for since the session last reported an open state, so the same request is
	 * not sent again while one is in flight.
	 */
	private HashMap<String,Boolean> permRequested =
			new HashMap<String,Boolean>();

	FacebookHandler (Activity act, Object synchro, String gameurl) {
		mSynchronizer = synchro;
		mGameUrl = gameurl;
		mActivity = act;
	}

	/**
	 * Requests started here use request code 0, and the session finishes login and permission
	 * flows only when their activity results are passed on.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.d("JIKE", "Session on result " + requestCode + " result " + resultCode);
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	/**
	 * A false argument logs out by closing the session, if one is open.
	 */
	public void requestLogin(boolean dolog) {
		if (dolog)
			loginRequest();
		else {
			Session session = Session.getActiveSession();
			if ((session != null) && session.isOpened()) {
				// Clear this token
				session.close();
			}
		}
	}
	
	/**
	 * Only a reply with exactly one entry in data sets the score and name; any other count is
	 * logged and the pending replays still run. A JSON error returns before the replays, so
	 * pending work waits for the next successful read.
	 */
	void readCurrentScore(Session session) {
		Request req;
		req = Request.newGraphPathRequest(session, "me/score", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Log.i("JIKE", "Retrieved facebook user error " + error.getErrorMessage());
				}
				else {
					try {
						JSONObject json = new JSONObject(response.getGraphObject().getInnerJSONObject().toString());
						JSONArray jArray = json.getJSONArray("data");
						if (jArray.length() != 1) {
							Log.i("JIKE", "Invalid facebook score size " + jArray.length());
						} else {
							JSONObject el = jArray.getJSONObject(0);
							JSONObject user = el.getJSONObject("user");
							mFacebookScore = Integer.valueOf (el.get("score").toString());
							mUserName = user.get("name").toString();
							synchronized (mSynchronizer) {
								IkeNative.onUserHighScoreRead (mFacebookScore);
							}
							Log.i("JIKE", "Retrieved facebook high score " + mFacebookScore + " user: " + mUserName);
						}
					} catch (JSONException e) {
						Log.w("JIKE", "JSON parsing extension " + e.toString());
						return;
					}
					// Each flag is cleared before its replay because the replayed call sets it
					// again if the session is still not usable; the post runs after the score is
					// loaded, so it is compared with the fresh mFacebookScore.
					if (highscoresPending) {
						Log.i("JIKE", "Sending high score delayed request " + mUserName);
						highscoresPending = false;
						requestHighScore();
					}
					if (postscorePending) {
						Log.i("JIKE", "Posting high score delayed request " + mUserName);
						postscorePending = false;
						sendHighScore(mLastScore);
					}
				}
			}
		});
		req.executeAsync();
	}

	/**
	 * Returns true only when a session is already open; otherwise it starts the login flow and
	 * returns false, and the outcome arrives later in the status callback. An open session with no
	 * known user name also triggers a score read.
	 */
	public boolean loginRequest() {
		boolean result = true;
		Session session = Session.getActiveSession();
		if ((session != null) && session.isOpened()) {
			if (mUserName == null) readCurrentScore (session);
			Log.d("JIKE", "Facebook login already done");
		} else {
			Log.d("JIKE", "Starting facebook login");
			Session.openActiveSession(mActivity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.d("JIKE", "Facebook state " + state);
					if ((session.isOpened()) && (mUserName == null)) {
						readCurrentScore (session);
					}
					// A permission request reports its end here, granted or not, so it may be
					// asked again.
					if (session.isOpened()) permRequested.clear();
					// A closed session or failed login drops pending actions and resets the name,
					// so the next open session reads the score again.
					if ((state.equals(SessionState.CLOSED)) || (state.equals(SessionState.CLOSED_LOGIN_FAILED))) {
						postscorePending = false;
						highscoresPending = false;
						permRequested.clear();
						mUserName = null;
					}
				}
			});
			result = false;
		}
		return result;
	}

	/**
	 * Returns false only when no session was open and login has just been started. Otherwise it
	 * returns true even if the permission is still missing and was only now requested, so callers
	 * go ahead with their request.
	 */
	private boolean requestPermissions (Session session, String permission, boolean write) {
		boolean result = false;
		if (loginRequest()) {
			// check one permission at a time
			List <String> permissions = Arrays.asList(permission);
			if (session.getPermissions().containsAll(permissions)) {
				Log.d("JIKE", "Facebook permission available " + permissions + " current " + session.getPermissions());
				result = true;
			} else if (permRequested.containsKey(permission)) {
				// already requested and still open: the session takes one request at a time
				result = true;
			} else {
				Log.d("JIKE", "Facebook requesting permission " + permissions 
						+ " current " + session.getPermissions() + " token " );
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, 
						permissions)   
						.setDefaultAudience(SessionDefaultAudience.FRIENDS)
						.setRequestCode(0);
						 
				// The write flag chooses a publish request (used for publish_actions) or a read
				// request (used for user_friends).
				if (write) 
					session.requestNewPublishPermissions(newPermissionsRequest);
				else
					session.requestNewReadPermissions(newPermissionsRequest);
				permRequested.put(permission, true);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Posts the message, title and game link to the user's feed asynchronously; true means the
	 * post was sent, and a failed reply is only logged.
	 */
	public boolean sendFeedRequest (String msg, String title) {
		boolean result = true;
		if (!requestPermissions (Session.getActiveSession(), "publish_actions", true)) {
			Log.i("JIKE", "User not login in facebook, send feed not possible");
			result = false;
		} else {
	    	Bundle params = new Bundle();
	    	params.putString("message", msg);
	    	params.putString("title", title);
	    	params.putString("link", mGameUrl);

	    	Request request = new Request(Session.getActiveSession(), "me/feed", params, 
	    			HttpMethod.POST, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.d("JIKE", "Facebook error sending line feed "+error.getErrorMessage());
					}
				}
			});
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
		return result;
	}
	
	/**
	 * A non-empty user is suggested directly. Otherwise every friend from the last scoreboard
	 * whose score is below mFacebookScore is suggested as a comma-separated id list; e.g. with
	 * mFacebookScore 500 and entries 800, 300 and 120, the ids of the last two are sent. With no
	 * scoreboard or no lower score, the dialog opens with no suggestions.
	 */
	public boolean challengeRequest (String msg, String title, String user) {
		boolean result = true;
		if (!requestPermissions (Session.getActiveSession(), "publish_actions", true)) {
			Log.i("JIKE", "User not login in facebook, challenge request not possible");
			result = false;
		} else {
		    Bundle params = new Bundle();
		    params.putString("message", msg);
		    params.putString("title", title);
		    params.putString("link", mGameUrl);
		    if (!user.isEmpty()) {
		    	params.putString("suggestions", user);
		    } else if (scoreboardEntriesList != null) {
		    	String users = "";
		    	for (int i=0; i<scoreboardEntriesList.size(); i++) {
		    		ScoreBoardEntry entry = scoreboardEntriesList.get(i);
		    		if (entry.getScore() < this.mFacebookScore) {
		    			if (! users.isEmpty()) users += ",";
		    			users += entry.getId();
		    		}
		    	}
		    	if (!users.isEmpty()) {
		    		params.putString("suggestions", users);
		    	}
		    }
		    showDialogWithoutNotificationBar("apprequests", params);
		}
		return result;
	}
	
	/**
	 * Opens the app request dialog with the game link, title and message and no suggested
	 * recipients.
	 */
	public boolean inviteRequest (String msg, String title) {
		boolean result = true;
		if (!requestPermissions (Session.getActiveSession(), "publish_actions", true)) {
			Log.i("JIKE", "User not login in facebook, invite request not possible");
			result = false;
		} else {
		    Bundle params = new Bundle();
			params.putString("link", mGameUrl);
			params.putString("title", title);
			params.putString("message", msg);
			showDialogWithoutNotificationBar("apprequests", params);
		}
		return result;
	}
	
	/**
	 * Returns true only when a post was sent now. With mFacebookScore 120, a score of 100 returns
	 * false, while 150 is posted and, on success, mFacebookScore becomes 150. Before login the
	 * score is stored and postscorePending is set for replay.
	 */
	public boolean sendHighScore (int score) {
		boolean result;
		if (!requestPermissions (Session.getActiveSession(), "publish_actions", true)) {
			Log.i("JIKE", "User not login in facebook, post high score delayed");
			postscorePending = true;
			mLastScore = score;
			result = false;
		} else {
			Log.d("JIKE", "Sending fb highscore " + String.valueOf(score));
			if (mFacebookScore >= score) {
				Log.d("JIKE", "FB is higher score " + String.valueOf(mFacebookScore));
				result = false;
			} else {
				mLastScore = score;
				// While a delayed post is still pending, a newer score only replaces mLastScore,
				// so the replay posts it instead.
				if (postscorePending) {
					Log.d("JIKE", "FB post score pending");
					result = false;
				} else {
					Bundle fbParams = new Bundle();
					fbParams.putString("score", ""+score);
					fbParams.putString("link", mGameUrl);
					Request postScoreRequest = new Request(
							Session.getActiveSession(), // session
							"me/scores", // graphPath
							fbParams, // params
							HttpMethod.POST, // httpMethod
							new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("JIKE", "Posting Score to Facebook failed: "
										+ error.getErrorMessage());
							} else {
								Log.i("JIKE", "Score posted successfully to Facebook "
										+ mLastScore);
								mFacebookScore = mLastScore;
							}
						} // callback(response)
					} );
					Request.executeBatchAsync(postScoreRequest);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Reads every score stored for this app id and passes them to native code, sorted, then
	 * re-sends the user's own score. While a delayed read is pending, further calls return false
	 * and rely on the replay.
	 */
	public boolean requestHighScore() {
		boolean result;
		if (highscoresPending) {
			result = false;
		} else if (!requestPermissions (Session.getActiveSession(), "user_friends", false)) {
			Log.i("JIKE", "User not login in facebook, retrieve high score delayed");
			highscoresPending = true;
			result = false;
		} else {
			Bundle fbParams = new Bundle();
			Request getHighScoreRequest = new Request(Session.getActiveSession(),
					Session.getActiveSession().getApplicationId()+"/scores",
					fbParams, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e("JIKE", "Retrieving high score from Facebook failed: "
								+ error.getErrorMessage());
					} else {
						Log.i("JIKE", "Retrieved high scores successfully from Facebook");
						// The list is replaced before parsing, so a JSON error leaves it partly
						// filled and skips the native update.
						scoreboardEntriesList = new ArrayList<ScoreBoardEntry>();
						JSONObject json;
						try {
							json = new JSONObject(response.getGraphObject().getInnerJSONObject().toString());
							JSONArray jArray = json.getJSONArray("data");
							for (int i=0; i<jArray.length(); i++) {
								JSONObject el = jArray.getJSONObject(i);
								JSONObject usdata = el.getJSONObject("user");
								scoreboardEntriesList.add (new ScoreBoardEntry (
										usdata.get("id").toString(), 
										usdata.get("name").toString(), 
										Integer.valueOf(el.get("score").toString())));
							}
						} catch (JSONException e) {
							Log.w("JIKE", "JSON parsing extension " + e.toString());
							return;
						}
						Comparator<ScoreBoardEntry> reverseComparator = Collections.reverseOrder();
						Collections.sort(scoreboardEntriesList, reverseComparator);
						ScoreBoardEntry[] myScoresArr = scoreboardEntriesList.toArray(
								new ScoreBoardEntry[scoreboardEntriesList.size()]);
						Log.d("JIKE", "Updating high score, number of entries: " + myScoresArr.length);
						synchronized (mSynchronizer) {
							IkeNative.onNativeHighScoreUpdate(myScoresArr);
							// The user's own score follows the table only once readCurrentScore
							// has loaded a name.
							if (mUserName != null)
								IkeNative.onUserHighScoreRead (mFacebookScore);
						}
					}
				}
			});
			Request.executeBatchAsync(getHighScoreRequest);
			result = true;
		}
		return result;
	}
	
	/**
	 * Forces the dialog window fullscreen so the status bar stays hidden; mDialog refers to the
	 * dialog only until it closes, and a user cancel is not logged as an error.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
	    mDialog = new WebDialog.Builder(mActivity, Session.getActiveSession(),
	              action, params)
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	          @Override
	          public void onComplete(Bundle values, FacebookException error) {
	        	  if ((error != null) && !(error instanceof FacebookOperationCanceledException)) {
	        		  Log.e("JIKE", "Error showing facebook dialog");
	        	  }
	        	  mDialog = null;
	        	  Log.d("JIKE", "Facebook dialog closed");
	          }
	        })
	        .build();
	    Window dialog_window = mDialog.getWindow();
	    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    mDialog.show();
	}

	/**
	 * Null until readCurrentScore loads a name, and again after the session closes or login fails.
	 */
	String userName() {
		return mUserName;
	}
}
