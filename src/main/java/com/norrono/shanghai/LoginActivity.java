package com.norrono.shanghai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.utility.DataProvider;
import com.norrono.shanghai.utility.Hardware;
import com.norrono.shanghai.utility.Helper;
import com.norrono.shanghai.utility.IDataCallback;
import com.norrono.shanghai.utility.IMsgBoxCallback;
import com.norrono.shanghai.utility.ITimerCallback;
import com.norrono.shanghai.utility.MessageBox;
import com.norrono.shanghai.utility.UiTimer;

/**
 * Login screen that MainActivity starts for result (LOGIN_PROCESS). It logs in with the own account
 * (type 1) or with Facebook (type 2), stores the account, downloads the static data of the account
 * and returns result code 1 with the extra "login_type". The server has no login command: the
 * account is what the watch binding and the notification service use, and the static download is
 * the step that reaches the server.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final int LOGIN_ACCOUNT = 1;
	private static final int LOGIN_FACEBOOK = 2;

	/**
	 * MainActivity binds CommonService just before it starts this screen, and the binding
	 * completes later. The static download waits for it at most this many times this delay (ms).
	 */
	private static final int SERVICE_WAIT_COUNT = 10;
	private static final long SERVICE_WAIT_DELAY = 300;

	private MessageBox mMsg = null;
	private UiTimer mServiceTimer = null;
	private int mServiceWait = 0;
	private int mLoginType = 0;
	/**
	 * Set once a login has been accepted, so further callbacks (a Facebook session can report more
	 * than once) start nothing more.
	 */
	private boolean mLoginStarted = false;
	private boolean mLoginFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		setTitle(R.string.LoginTitle);

		findViewById(R.id.norrono_login).setOnClickListener(this);
		findViewById(R.id.fb_login).setOnClickListener(this);
		findViewById(R.id.signup).setOnClickListener(this);

		// Without extras all flags read as false and the type as 0: plain login screen.
		Bundle extras = getIntent().getExtras();
		boolean isAutoLogin = false;
		boolean isLogOut = false;
		int type = 0;
		if (extras != null) {
			isAutoLogin = extras.getBoolean("isAutoLogin", false);
			isLogOut = extras.getBoolean("isLogOut", false);
			type = extras.getInt("Login_type", 0);
		}
		Helper.log("LoginActivity", "auto->" + isAutoLogin + " logout->" + isLogOut + " type->" + type);

		if (isLogOut) {
			onLogOut();
		}
		else if (isAutoLogin && type == LOGIN_ACCOUNT) {
			// Only the own account is remembered for auto-login (MainActivity stores "Login"
			// true for type 1 only); it logs in with the stored account.
			String account = (String) PrefsData.get(PrefsData.EType.UserAccount);
			if (account != null && !account.equals(""))
				onLogin(account, LOGIN_ACCOUNT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.norrono_login:
			onAccountLogin();
			break;
		case R.id.fb_login:
			onFacebookLogin();
			break;
		case R.id.signup:
			// There is no sign-up page or server command for it.
			showMsg((String) getText(R.string.SignupTitle), "Not ready");
			break;
		default:
			break;
		}
	}

	/**
	 * The Facebook session must see every result so that its login flow can resume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * MainActivity shows nothing until a login returns, so back does not close this screen; it
	 * moves the app to the background instead.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mServiceTimer != null)
			mServiceTimer.Stop();
		if (mMsg != null && mMsg.isShowing())
			mMsg.dismiss();
	}

	/**
	 * Drops the session of the previous account: the HTTP cookies and the Facebook session.
	 */
	private void onLogOut() {
		GlobalInfo.clearCookie();
		GlobalInfo.initHttpInfo();
		Session session = Session.getActiveSession();
		if (session != null)
			session.closeAndClearTokenInformation();
	}

	private void onAccountLogin() {
		String account = ((EditText) findViewById(R.id.login_id)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.login_pw)).getText().toString();

		if (account.equals("") || password.equals("")) {
			showMsg((String) getText(R.string.Login), getString(R.string.Msg_WrongUserInfo));
			return;
		}
		onLogin(account, LOGIN_ACCOUNT);
	}

	private void onFacebookLogin() {
		if (!Hardware.isInternetAvailable(this)) {
			showMsg((String) getText(R.string.Facebook), getString(R.string.Msg_NoNetworkConnection));
			return;
		}

		Session.openActiveSession(this, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Only an open session leads on; the user's Facebook id becomes the account.
				if (session.isOpened() && !mLoginStarted && !isFinishing()) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							Helper.log("facebook", "onCompleted->" + response);
							if (user != null && user.getId() != null)
								onLogin(user.getId(), LOGIN_FACEBOOK);
							else
								showMsg((String) getText(R.string.Facebook), getString(R.string.Msg_LoginError));
						}
					});
				}
			}
		});
	}

	/**
	 * Stores the account and starts the download of its static data. Nothing is stored without a
	 * network connection.
	 */
	private void onLogin(String account, int type) {
		if (mLoginStarted || isFinishing())
			return;

		if (!Hardware.isInternetAvailable(this)) {
			showMsg((String) getText(R.string.Login), getString(R.string.Msg_NoNetworkConnection));
			return;
		}

		Helper.log("LoginActivity", "login type->" + type);
		mLoginStarted = true;
		mLoginType = type;
		PrefsData.set(PrefsData.EType.UserAccount, account);

		showProgress();
		mServiceWait = 0;
		startDownload();
	}

	/**
	 * DataProvider.Restart reports back only when CommonService is bound, since otherwise no
	 * request is sent. Until the binding is there this retries; if it never comes the login
	 * finishes without the download.
	 */
	private void startDownload() {
		if (GlobalInfo.isCommonService()) {
			DataProvider.Restart(mStaticDataCB);
		}
		else if (mServiceWait < SERVICE_WAIT_COUNT) {
			mServiceWait++;
			if (mServiceTimer == null) {
				mServiceTimer = new UiTimer(new ITimerCallback() {
					@Override
					public void CallbackEvent(int state, String msg) {
						if (!isFinishing())
							startDownload();
					}
				});
			}
			mServiceTimer.Start(SERVICE_WAIT_DELAY);
		}
		else {
			Helper.log("LoginActivity", "CommonService not bound, login without static data");
			onLoginComplete();
		}
	}

	/**
	 * Success: the static data is stored, so the default shoes and bike can be chosen. Any other
	 * status (the server refused or could not be reached) fails the login.
	 */
	private IDataCallback mStaticDataCB = new IDataCallback() {
		@Override
		public void CallbackEvent(EStatusType status, Object result) {
			Helper.log("LoginActivity", "static data->" + status);
			if (mLoginFinished || isFinishing())
				return;

			if (status == EStatusType.Success) {
				GlobalInfo.verifyAndSetDefaultVehicle();
				onLoginComplete();
			}
			else {
				mLoginStarted = false;
				showMsg((String) getText(R.string.Login), getString(R.string.Msg_LoginError));
			}
		}
	};

	private void onLoginComplete() {
		mLoginFinished = true;
		if (mMsg != null && mMsg.isShowing())
			mMsg.dismiss();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("login_type", mLoginType);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	private void showProgress() {
		if (mMsg != null && mMsg.isShowing())
			mMsg.dismiss();
		mMsg = new MessageBox(this, MessageBox.FrameOnly, "", null, new IMsgBoxCallback() {
			@Override
			public void onClick(View v) {
			}

			@Override
			public void setCustomView(LinearLayout parent) {
				View v = LayoutInflater.from(LoginActivity.this).inflate(R.layout.common_progress, null, false);
				parent.setPadding(0, 0, 0, 0);
				parent.addView(v, 0);
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// The login goes on whether or not the box is closed with back.
		mMsg.show();
	}

	private void showMsg(String title, String content) {
		if (mMsg != null && mMsg.isShowing())
			mMsg.dismiss();
		mMsg = new MessageBox(this, MessageBox.OK, title, content);
		mMsg.show();
	}
}
