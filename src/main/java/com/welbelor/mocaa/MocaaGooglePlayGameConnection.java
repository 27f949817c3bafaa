package com.welbelor.mocaa;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Google Play 게임 API 클라이언트 연결 및 해제를 위한 클래스입니다. <br>
 * 
 */
public class MocaaGooglePlayGameConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /** 멤버 변수, 상수 **/
    private static String TAG = MocaaLog.Tag.MocaaPGS.toString();
    private static final int REQUEST_CODE_RESOLVE_ERR = 2141;
    private static final int REQUEST_ACHIEVEMENTS = 2142;
    private static final int REQUEST_LEADERBOARD = 2143;

    private GoogleApiClient mGoogleApiClient;
    private boolean mResolvingError = false;
    private int mExtraResult = 0;
    private boolean mRetry = false;
    private boolean mIsLoginMode = false;
    private MocaaListener.ApiListener mListener = null;
    private Activity mActivity = null;

    private String mAppId = "";
    private String mPartnerId = "";
    private String mPartnerToken = "";
    private String mPlayerId = "";
    private String mEmail = "";
    private String mDisplayName = "";
    private String mAuthCode = "";
    private String mOAuthClientId = "";

    /** 초기화 **/
    private MocaaGooglePlayGameConnection() {
    }

    /** 정적 멤버 **/
    /**
     * 인스턴스를 반환합니다.
     * 
     * @return {@link #MocaaGooglePlayGameConnection}
     */
    public static MocaaGooglePlayGameConnection getInstance() {
        // The holder class creates the instance on first use. Class loading makes that creation
        // thread-safe.
        return Singleton.instance;
    }

    /** 내부 클래스 **/
    private static class Singleton {
        private static final MocaaGooglePlayGameConnection instance = new MocaaGooglePlayGameConnection();
    }

    /************
     * 멤버 함수
     *************/
    private void alertGooglePlusService(int errorCode, Activity activity) {
        // The dialog uses request code 0, and cancelling it does nothing further.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        errorDialog.show();
    }

    private void clearConnectionInfo() {
        mAppId = "";
        mPartnerId = "";
        mPartnerToken = "";
        mPlayerId = "";
        mDisplayName = "";
        mAuthCode = "";
    }

    private void clearReferenceInfo() {
        mActivity = null;
        mListener = null;
        mResolvingError = false;
        mExtraResult = 0;
        mRetry = false;
    }

    /**
     * The listener is read before clearReferenceInfo() nulls mListener, so each result reaches
     * only the listener registered for that request. It is called after the reset, so the callback
     * can start a new signIn() without its state being wiped afterwards.
     */
    private void notifyResultListener(int errorCode, Object errorData) {
        MocaaListener.ApiListener listener = mListener;
        clearReferenceInfo();

        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromError(errorCode, errorData));
        }
    }

    private void notifyResultListener(MocaaApiResult result) {
        MocaaListener.ApiListener listener = mListener;
        clearReferenceInfo();

        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void removeLoginToConfig() {
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.NotUsing);
    }

    /**
     * First step of the chain: access token, then game auth code, then server sign-in.
     * GoogleAuthUtil.getToken blocks, so it runs off the main thread. onPostExecute runs back on
     * the main thread.
     */
    private void requestAccessToken() {
        new AsyncTask<Void, Void, String>() {
            Exception raisedException;
            @Override
            protected String doInBackground(Void... params) {
                String tokenForm = "oauth2:profile";
                String token = "";

                try {
                    Account account = new Account(mEmail, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                    token = GoogleAuthUtil.getToken(mActivity, account, tokenForm);
                } catch (Exception e) {
                    raisedException = e;
                    MocaaLog.logError(TAG, e.getLocalizedMessage());
                }

                return token;
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed or empty token is sent as "Empty", never as an empty string, and
                // sign-in continues anyway.
                result = TextUtils.isEmpty(result) ? "Empty" : result;
                mPartnerToken = result;
                requestGameAuthCode();
            }
        }.execute();
    }

    private void requestGameAuthCode() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String authCode = "";

                // The await() blocks, so this call must stay in doInBackground. A failed status
                // leaves the auth code empty, and sign-in still proceeds with it.
                Games.GetServerAuthCodeResult result = Games.getGamesServerAuthCode(mGoogleApiClient, mOAuthClientId).await();
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    authCode = result.getCode();
                }

                return authCode;
            }

            @Override
            protected void onPostExecute(String result) {
                mAuthCode = result;
                requestSignInApi();
            }

        }.execute();
    }

    private void requestSignInApi() {
        MocaaApiClient.makePlayGameSignInRequest(mActivity, mAppId, mPartnerId, mPartnerToken, mPlayerId, mAuthCode, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                boolean isSuccessSignIn = (result.isSuccess() && result.getServerReturnCode() == 1);
                JSONObject response = result.getResponse();

                try {
                    // The config is marked as in use whenever the server answers, whether or not
                    // sign-in succeeded. Email and display name are filled only for a successful
                    // sign-in with server code 1, otherwise they are empty strings. If the
                    // response is null, the put throws and is only logged, and the listener is
                    // still notified.
                    saveLoginToConfig();
                    response.put("email", (isSuccessSignIn && mEmail != null) ? mEmail : "");
                    response.put("display_name", (isSuccessSignIn && mDisplayName != null) ? mDisplayName : "");
                } catch (Exception e) {
                    MocaaLog.logError(TAG, e.toString());
                }

                notifyResultListener(result);
            }
        }).request();
    }

    private void requestSignOutApi() {
        MocaaApiClient.makePlayGameSignOutRequest(mActivity, mAppId, mPartnerId, mPlayerId, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                MocaaListener.ApiListener listener = mListener;

                // 사내 로그아웃 API 성공한 경우, Config에 로그인 여부를 삭제한다.
                if (result.isSuccess() && result.getServerReturnCode() == 1) {
                    // The login flag is removed from the config only when the server reports
                    // success with code 1.
                    removeLoginToConfig();
                }

                // 레퍼런스를 초기화 한다.
                release();

                // Game Service SignOut 결과 콜백을 한다. It comes after release(), which cleared the
                // listener, so a signIn() that the callback starts is not wiped.
                mListener = listener;
                notifyResultListener(result);
            }
        }).request();
    }

    private void saveLoginToConfig() {
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.Using);
    }

    private void saveUserCanceledToConfig() {
        MocaaSDK.getSdk().getConfig().setPlayGameServiceType(GetPlayGameServiceType.UserCanceled);
    }

    /**
     * Google Play 게임 API 서버와의 클라이언트 연결을 해제 합니다.
     * 
     * @param activity
     *            액티비티
     * @param listener
     *            로그아웃 결과를 받을 리스너
     */
    public void disconnect(Activity activity, MocaaListener.ApiListener listener) {
        // The connection state is read before signing out, so the result reflects the state on
        // entry: 1 if the client was connected, otherwise 100201. Unlike signOut(), the listener
        // must not be null, and the stored ids are kept.
        boolean isConnected = isConnected();
        try {
            if (isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {

        }

        listener.onResult(MocaaApiResult.resultFromErrorCode(isConnected ? 1 : 100201));
    }

    /**
     * 업적 화면을 보여줍니다.
     * 
     * @param activity
     *            액티비티
     * @see com.google.android.gms.games.achievement.Achievement
     */
    void displayAchievements(Activity activity) {
        // When not connected, this does nothing but log the error. The same holds for the other
        // achievement and leaderboard calls.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            activity.startActivityForResult(Games.Achievements
                    .getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        } else {
            if (mGoogleApiClient == null)
                MocaaLog.logError(TAG, "displayAchievements: GoogleApiClient is null");
            else if (!mGoogleApiClient.isConnected())
                MocaaLog.logError(TAG, "displayAchievements: GoogleApiClient is not connected");
        }
    }

    /**
     * 리더보드 화면을 보여줍니다.
     * 
     * @param activity
     *            액티비티
     * @param leaderboardId
     *            리더보드 식별자
     * @see com.google.android.gms.games.leaderboard.Leaderboard
     * 
     */
    void displayLeaderboard(Activity activity, String leaderboardId) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            activity.startActivityForResult(Games.Leaderboards
                    .getLeaderboardIntent(mGoogleApiClient, leaderboardId), REQUEST_LEADERBOARD);
        } else {
            if (mGoogleApiClient == null)
                MocaaLog.logError(TAG, "displayLeaderboard: GoogleApiClient is null");
            else if (!mGoogleApiClient.isConnected())
                MocaaLog.logError(TAG, "displayLeaderboard: GoogleApiClient is not connected");
        }
    }

    /**
     * 연결된 Access Token 정보를 가져옵니다.
     * 
     * @return access token
     */
    public String getAccessToken() {
        // This is "" before login or outside login mode, and "Empty" when fetching the token
        // failed.
        return mPartnerToken;
    }

    GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * 달성 가능한 업적의 달성 횟수를 증가 시킵니다.
     * 
     * @param achievementId
     *            업적 식별자
     * @param numSteps
     *            달성 횟수
     * @see com.google.android.gms.games.achievement.Achievement
     */
    void incrementAchievement(String achievementId, int numSteps) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementId,
                    numSteps);
            MocaaLog.logDebug(TAG, "incrementAchievement: achievementId:" + achievementId + ", numSteps:" + numSteps);
        } else {
            if (mGoogleApiClient == null)
                MocaaLog.logError(TAG, "incrementAchievement: GoogleApiClient is null");
            else if (!mGoogleApiClient.isConnected())
                MocaaLog.logError(TAG, "incrementAchievement: GoogleApiClient is not connected");
        }
    }

    /**
     * Google Play Game Service 초기화
     * 
     * @param oauthClientId
     *            Google 콘솔에서 생성된 OAuth2 클라이언트 식별자
     */
    public void initialize(String oauthClientId) {
        // This must be called before signIn(), because the auth-code request uses this id.
        mOAuthClientId = oauthClientId;
    }

    public boolean isConnected() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * 업적 목록을 가져옵니다.
     * 
     * @param activity
     *            액티비티
     * @param listener
     *            업적 목록을 받을 리스너
     */
    void loadAchievements(Activity activity, final MocaaListener.LoadAchievementsListener listener) {
        // Like the other achievement calls, this needs a connected client. Without one the
        // listener gets the failure result and an empty list.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            new LoadAchievementsTask(activity, listener).execute();
        } else {
            MocaaLog.logError(TAG, "loadAchievements: GoogleApiClient is not connected");
            if (listener != null) {
                listener.onResult(MocaaResult.resultFromError(100602, "GoogleApiClient is not connected"), new ArrayList<Achievement>());
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Google Play API client를 연결하는 도중에 시도들의 결과 처리를 한다.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                mRetry = false;
                // Connect is skipped while a connect is running or already done, to avoid starting
                // a second one.
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // mRetry 모드인 경우에는, 이전 실패 해결 시도가 다시 자동 진행 되므로, 별도 콜백하지 않는다.
                if (!mRetry) {
                    saveUserCanceledToConfig();
                    notifyResultListener(100601, "Activity.RESULT_CANCELED");
                }
            } else {
                // Google Play 클라이언트 연결에 실패했다고 콜백한다.
                notifyResultListener(100602, "PGS Client connect fail");
            }
        }

        // Google Play 게임 API Activity에서 나와서,
        // Google Play 게임 클라이언트가 로그아웃 한다면 서버에 로그아웃 요청 한다.
        else if (REQUEST_ACHIEVEMENTS == requestCode || REQUEST_LEADERBOARD == requestCode) {
            if (resultCode == GamesActivityResultCodes.RESULT_SIGN_OUT) {
                // 사내 로그아웃 API를 호출한다.
                if (isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = null;
                mListener = new MocaaListener.ApiListener() {
                    @Override
                    public void onResult(MocaaApiResult result) {
                        MocaaLog.logDebug(TAG, result.toResultDescription());
                    }
                };
                mActivity = activity;

                requestSignOutApi();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // 1. Google Play Game Client가 연결된 정보를 가져온다.
            String appId = Games.getAppId(mGoogleApiClient);
            String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);

            mAppId = appId;
            mPartnerId = playerId;
            // The partner token is cleared on every connect. In login mode it is fetched again.
            // Otherwise it stays "" and only the auth code is requested.
            mPartnerToken = "";
            mPlayerId = playerId;

            // 이메일을 알 수 없는 계정의 경우 예외가 발생되므로,
            // 그런 계정으로 로그인 시에도 정상적으로 로그인 되게 예외 처리한다.
            try {
                mEmail = Games.getCurrentAccountName(mGoogleApiClient);
            } catch (Exception e) {
                mEmail = "";
            }

            // 2. Google Play Game Client 연결 성공하였으므로, 추가 정보를 받아 온다.
            mDisplayName = Games.Players.getCurrentPlayer(mGoogleApiClient).getName();
            if (mIsLoginMode) {
                requestAccessToken();
            } else {
                requestGameAuthCode();
            }
        } catch (Exception e) {
            // Any failure while reading player data ends the sign-in with error 100103.
            notifyResultListener(100103, e);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // This flag blocks a second resolution while one is already on screen. onActivityResult()
        // clears it and signIn() resets it.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                mExtraResult = result.getErrorCode();

                try {
                    mResolvingError = true;
                    result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be launched, none is pending, and a plain reconnect is
                    // tried instead.
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                notifyResultListener(-1, "Game Service Client can not connect" + String.format(" / ErrorCode:%d", result.getErrorCode()));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    public void onResume(Activity activity) {
        if (mRetry && mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
        // Retry mode is set only when the activity stops while a resolution for RESOLUTION_REQUIRED
        // is pending. onResume() then reconnects, and a later RESULT_CANCELED for that resolution is
        // not reported to the listener.
        if (mResolvingError && mExtraResult == ConnectionResult.RESOLUTION_REQUIRED) {
            mRetry = true;
        }
    }

    /**
     * Google Play API 클라이언트와 연결 및 연결 정보를 해제한다.
     */
    public void release() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }

        // mEmail and mOAuthClientId are not cleared here, so they survive release().
        clearConnectionInfo();
        clearReferenceInfo();
    }

    /**
     * Google Play API 클라이언트와 연결 및 시작시 요청한 기능을 동작시킨다.
     * 
     * @param isLoginMode
     *            로그인/로그아웃 모드설정. LoginMode 인 경우, true. LoginMode 가 아닌 경우, false
     * @param activity
     *            액티비티
     * @param listener
     *            연결 시도 결과를 받을 리스너
     */
    public void signIn(boolean isLoginMode, Activity activity, MocaaListener.ApiListener listener) {
        mIsLoginMode = isLoginMode;
        mListener = listener;
        mActivity = activity;

        mResolvingError = false;

        // The availability dialog is only shown. The connect attempt below still proceeds.
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (errorCode != ConnectionResult.SUCCESS) {
            alertGooglePlusService(errorCode, activity);
        }

        // 구글 게임 클라이언트가 연결되어 있는 경우, onConnected 처럼 로그인 모드이면 accessToken 을,
        // 아니면 auth code 를 요청한다.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (mIsLoginMode) {
                requestAccessToken();
            } else {
                requestGameAuthCode();
            }
        }

        // 구글 게임 클라이언트가 연결되어 있지 않은 경우, 클라이언트 연결 시도를 한다.
        else {
            // The client is built once and reused until release(). This object receives both the
            // connected and the failed callbacks.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this)
                        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        .addScope(new Scope(Scopes.PROFILE)).build();
            }

            mGoogleApiClient.connect();
        }
    }

    /**
     * 사내 로그아웃 API를 호출하고, Google Play API client 연결 및 연결 정보를 삭제한다.
     * 
     * @param activity
     *            액티비티
     * @param listener
     *            로그아웃 결과를 받을 리스너
     */
    public void signOut(Activity activity, MocaaListener.ApiListener listener) {
        mListener = listener;
        mActivity = activity;

        try {
            if (isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {

        }

        // The server sign-out runs only if a player id was stored. Otherwise success code 1 is
        // reported at once.
        if (!TextUtils.isEmpty(mPlayerId)) {
            requestSignOutApi();
        } else {
            notifyResultListener(1, null);
        }
    }

    /**
     * 랭킹 전용 리더보드에 결과 값을 제출합니다.
     * 
     * @param leaderboardId
     *            리더보드 식별자
     * @param score
     *            결과 값
     * @see com.google.android.gms.games.leaderboard.Leaderboard
     */
    void submitLeaderboardScore(String leaderboardId, long score) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
            MocaaLog.logDebug(TAG, "submitLeaderboardScore: leaderboardId:" + leaderboardId + ", score:" + score);
        } else {
            if (mGoogleApiClient == null)
                MocaaLog.logError(TAG, "submitLeaderboardScore: GoogleApiClient is null");
            else if (!mGoogleApiClient.isConnected())
                MocaaLog.logError(TAG, "submitLeaderboardScore: GoogleApiClient is not connected");
        }
    }

    /**
     * 달성 가능한 업적을 달성 상태로 바꿉니다.
     * 
     * @param achievementId
     *            업적 식별자
     * @see com.google.android.gms.games.achievement.Achievement
     */
    void unlockAchievement(String achievementId) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
            MocaaLog.logDebug(TAG, "unlockAchievement: achievementId:" + achievementId);
        } else {
            if (mGoogleApiClient == null)
                MocaaLog.logError(TAG, "unlockAchievement: GoogleApiClient is null");
            else if (!mGoogleApiClient.isConnected())
                MocaaLog.logError(TAG, "unlockAchievement: GoogleApiClient is not connected");
        }
    }

    /**
     * 업적 목록을 가져오기 위한 Async Task
     *
     */
    private class LoadAchievementsTask extends AsyncTask<Void, Void, Achievements.LoadAchievementsResult> {
        Activity activity;
        MocaaListener.LoadAchievementsListener listener;

        LoadAchievementsTask(Activity activity, MocaaListener.LoadAchievementsListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected Achievements.LoadAchievementsResult doInBackground(Void... params) {
            // This waits at most 10 seconds. A timeout comes back as a non-success status and is
            // handled below.
            return Games.Achievements.load(mGoogleApiClient, true).await(10, TimeUnit.SECONDS);
        }

        @Override
        protected void onPostExecute(Achievements.LoadAchievementsResult result) {
            Status status = result.getStatus();
            if (!status.isSuccess()) {
                result.release();
                MocaaResult mocaaResult = MocaaResult.resultFromError(100602, status.getStatusMessage() + " : " + status.toString());
                if (listener != null) {
                    // On failure the listener gets an empty list, never null.
                    listener.onResult(mocaaResult, new ArrayList<Achievement>());
                }
            } else {
                AchievementBuffer buffer = result.getAchievements();
                ArrayList<Achievement> list = new ArrayList<Achievement>(buffer.getCount());
                for (Achievement a : buffer) {
                    list.add(a.freeze());
                }
                buffer.release();

                if (listener != null) {
                    listener.onResult(MocaaResult.Success, list);
                }
            }
        }
    }

}
