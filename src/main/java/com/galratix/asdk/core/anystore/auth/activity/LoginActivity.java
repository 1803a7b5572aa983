/*
 * Login screen that shows the login page in a web view. When the auth library reports completion,
 * it refreshes the agent's user hash and returns RESULT_OK. The offline check, the general flag
 * and failure handling come from AuthActivity.
 */
package com.galratix.asdk.core.anystore.auth.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.galratix.android.lib.auth.listener.AuthWebViewListener;
import com.galratix.android.lib.auth.view.AuthWebView;
import com.galratix.android.lib.auth.view.AuthWebViewClient;
import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.asdk.R;
import com.galratix.asdk.core.Log;

public class LoginActivity extends AuthActivity implements AuthWebViewListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth_login);

    Log.d("LoginActivity", "onCreate");
    Log.d("LoginActivity", "client_id: " + ConfigProperty.CLIENT_ID.getValue(getApplicationContext()));

    AuthWebView webView = findViewById(R.id.loginWebView);
    webView.setWebViewClient(new AuthWebViewClient(getApplicationContext(), this));
    // The web view cache is emptied and JavaScript is turned on before the page loads.
    webView.clearCache(true);
    webView.getSettings().setJavaScriptEnabled(true);
    // mIsGeneral was read from the intent by AuthActivity.onCreate, which the super call above has
    // already run.
    webView.loadLogin(mIsGeneral);
  }

  @Override
  public void onCompleteLogin() {
    // The user hash is refreshed before the result is set and the screen is closed.
    mAuthAgent.refreshUserHash();
    Toast.makeText(this, getString(R.string.msg_login), Toast.LENGTH_LONG).show();

    setResult(RESULT_OK);
    finish();
  }
}
