/*
 * Base activity for login screens. On creation it checks connectivity, gets the shared AuthAgent
 * and reads the general flag from the intent. It closes itself when login fails or is cancelled.
 * Subclasses supply onCompleteLogin; the token-start and web view callbacks do nothing here.
 */
package com.galratix.asdk.core.anystore.auth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galratix.android.lib.auth.listener.TokenEventListener;
import com.galratix.android.lib.auth.listener.WebViewEventListener;
import com.galratix.android.lib.auth.util.HttpError;
import com.galratix.android.lib.coresdk.utility.AndroidUtil;
import com.galratix.asdk.R;
import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.anystore.auth.AuthAgent;

public abstract class AuthActivity extends Activity implements TokenEventListener, WebViewEventListener {

  public interface Extra {
    /**
     * Intent extra read in onCreate; it defaults to true when absent.
     */
    public static final String IS_GENERAL = "is_general";
  }

  protected AuthAgent mAuthAgent;
  protected boolean mIsGeneral = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d("AuthActivity", "onCreate");

    // finish() does not end this method, so when offline the agent and the flag below are still
    // set up while the activity closes.
    if (!AndroidUtil.isOnline(this)) {
      Log.d("AuthActivity", "not isOnline");
      Toast.makeText(
          this, getResources().getText(R.string.error_network_message), Toast.LENGTH_LONG).show();
      finish();
    }

    mAuthAgent = AuthAgent.getInstance(getApplicationContext());
    mIsGeneral = getIntent().getBooleanExtra(Extra.IS_GENERAL, true);
  }

  @Override
  public void onStartPublishToken() {
  }

  @Override
  public abstract void onCompleteLogin();

  @Override
  public void onFailedLogin(HttpError error) {
    // Every failure shows the network message whatever error is passed, and no result is set, so
    // the caller gets RESULT_CANCELED.
    Toast.makeText(
        this, getString(R.string.error_network_message), Toast.LENGTH_LONG).show();
    finish();
  }

  @Override
  public void onCancelLogin() {
    // Closes with no result set, so the caller sees RESULT_CANCELED.
    finish();
  }

  @Override
  public void onWebViewLoadStart(String url) {
  }

  @Override
  public void onWebViewLoadSuccess(String url) {
  }

  @Override
  public void onWebViewLoadFail(int errorCode, String description, String failingUrl) {
  }
}
