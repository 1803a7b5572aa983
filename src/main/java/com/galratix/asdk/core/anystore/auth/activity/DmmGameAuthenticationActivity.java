/*
 * Answers an activity that started it for a result. Each time it resumes, it asks the shared
 * AuthAgent to check the login, then publishes a session id. It then returns the user's unique id
 * and secure id with RESULT_OK, or an error message with RESULT_CANCELED. A cancelled result from
 * a child activity also ends it with RESULT_CANCELED. onCreate must set the agent before onResume
 * uses it.
 */
package com.galratix.asdk.core.anystore.auth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galratix.asdk.core.Log;
import com.galratix.asdk.core.anystore.auth.AuthAgent;

public class DmmGameAuthenticationActivity extends Activity {
    /**
     * Values placed under loginErrorMessageFromPortalApp, so the caller can tell a cancel apart
     * from a failure.
     */
    static final String LOGIN_CANCELLED = "CANCELD_LOGIN";
    static final String LOGIN_FAILED = "LOGIN_FAILED";
    private AuthAgent mAuthAgent;

    @Override
    public void onResume() {
        super.onResume();
        // ログインチェック
        mAuthAgent.checkLogin(new AuthAgent.CallBack() {
            @Override
            public void onSuccess() {
                Log.d("DmmGameAuth", "in: checkLogin: onSuccess");
                // セッションID公開処理
                mAuthAgent.publishDmmSessionId(new AuthAgent.CallBack() {
                    @Override
                    public void onSuccess() {
                        Log.d("DmmGameAuth", "in: publishDmmSessionId: onSuccess");
                        // 成功した場合にユーザーIDとセキュアIDを返す
                        Intent intentFromPortalApp = new Intent();
                        // These extra names make up the result data that the calling activity
                        // receives with RESULT_OK.
                        intentFromPortalApp.putExtra("exploitIdFromPortalApp", mAuthAgent.getUniqueId());
                        intentFromPortalApp.putExtra("secureIdFromPortalApp", mAuthAgent.getSecureId());

                        setResult(RESULT_OK, intentFromPortalApp);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        Log.d("DmmGameAuth", "in: publishDmmSessionId: onFailure");
                        // 失敗した場合
                        Intent intentFromPortalApp = new Intent();
                        intentFromPortalApp.putExtra("loginErrorMessageFromPortalApp", LOGIN_FAILED);

                        setResult(RESULT_CANCELED, intentFromPortalApp);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Only logged: no result is set and the activity stays open until something else
                // finishes it.
                Log.d("DmmGameAuth", "failed to checkLogin");
            }
        }, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // キャンセルされた場合はキャンセルを返して終了する
        if (resultCode == RESULT_CANCELED) {
            Intent intent = new Intent();
            intent.putExtra("loginErrorMessageFromPortalApp", LOGIN_CANCELLED);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthAgent = AuthAgent.getInstance(getApplicationContext());
    }
}
