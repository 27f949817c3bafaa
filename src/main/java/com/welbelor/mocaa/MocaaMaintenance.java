/*
 * Fetches a maintenance configuration JSON from a CDN host chosen at construction and decides
 * whether the platform or the configured game service is in an active maintenance window. Both
 * public entry points enqueue the same asynchronous Retrofit request. They run the body through
 * parseMocaaMaintenance first and consult parseGameMaintenance only when no platform window is
 * active. Both parsers share parseMaintenanceSection, which resolves a localized url and message
 * with a "default" fallback. check reports a result code and can open a HostActivity web view
 * before reporting, while justCheck returns a JSON summary built by buildResponseJson.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.HostActivity;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class MocaaMaintenance {
    private static final String LOG_TAG = MocaaLog.Tag.MocaaMaintenance.toString();

    /**
     * Assigned only in the constructor and used as the Retrofit base URL, so it must end with '/'
     * for the relative "configuration.json" path to resolve under /maintenance/.
     */
    private String baseUrl = null;

    /**
     * The endpoint returns Call<String> because each request installs StringConverterFactory,
     * which hands the raw body to the JSON parsers.
     */
    public interface WebEndPoints {
        @GET("configuration.json")
        Call<String> maintenance();
    }

    /**
     * An inactive state is always encoded as (false, "", ""). The outer class reads these private
     * fields directly, which Java permits for inner classes.
     */
    public class MaintenanceStatus {
        private boolean enabled;
        private String url;
        private String message;

        public MaintenanceStatus(boolean enabled, String url, String message) {
            this.enabled = enabled;
            this.url = url;
            this.message = message;
        }
    }

    public MocaaMaintenance(boolean isAlpha) {
        if (isAlpha)
            baseUrl = "https://alpha-kr-cdn-mblob.example/maintenance/";
        else
            baseUrl = "https://kr-cdn-mblob.example/maintenance/";
    }

    /**
     * Active only when "maintenance" is true and now lies within [start, end] inclusive. For
     * example, start 1000, end 2000 and now 1500 gives enabled; now 2500 gives (false, "", ""). A
     * null return means the "mapi" entry was absent or failed to parse, and callers treat that as
     * no platform maintenance.
     */
    private MaintenanceStatus parseMocaaMaintenance(String json) {
        MaintenanceStatus maintenanceStatus = null;
        long now = System.currentTimeMillis();

        HashMap<String, Object> maintenanceInfo = parseMaintenanceSection(json, "mocaa_maintenance", "mapi");
        if (maintenanceInfo == null)
            return maintenanceStatus;

        // These casts cannot fail on a non-null map, because parseMaintenanceSection always stores
        // all five keys as Boolean, String, String, Long and Long.
        boolean enabled = (boolean)maintenanceInfo.get("maintenance");
        String url = (String)maintenanceInfo.get("url");
        String message = (String)maintenanceInfo.get("message");
        long start = (long)maintenanceInfo.get("start");
        long end = (long)maintenanceInfo.get("end");

        if (!enabled || now < start || now > end)
            maintenanceStatus = new MaintenanceStatus(false, "", "");
        else
            maintenanceStatus = new MaintenanceStatus(true, url, message);

        return maintenanceStatus;
    }

    /**
     * Uses the same window rule as the platform check, keyed by the lowercased service code. A
     * null service code throws here, and the callers' catch blocks turn that into error 100801.
     */
    private MaintenanceStatus parseGameMaintenance(String json, String serviceCode) {
        MaintenanceStatus maintenanceStatus = null;
        long now = System.currentTimeMillis();

        HashMap<String, Object> maintenanceInfo = parseMaintenanceSection(json, "game_maintenance", serviceCode.toLowerCase());
        if (maintenanceInfo == null)
            return maintenanceStatus;

        boolean enabled = (boolean)maintenanceInfo.get("maintenance");
        String url = (String)maintenanceInfo.get("url");
        String message = (String)maintenanceInfo.get("message");
        long start = (long)maintenanceInfo.get("start");
        long end = (long)maintenanceInfo.get("end");

        if (!enabled || now < start || now > end)
            maintenanceStatus = new MaintenanceStatus(false, "", "");
        else
            maintenanceStatus = new MaintenanceStatus(true, url, message);

        return maintenanceStatus;
    }

    /**
     * Returns null when the key is missing or JSON null, or when any required object ("section",
     * "url", "message") is missing and throws. Because the map is assigned only at the end of the
     * block, a partly filled map is never returned.
     */
    private HashMap<String, Object> parseMaintenanceSection(String json, String section, String key) {
        HashMap<String, Object> maintenanceInfo = null;
        HashMap<String, Object> info = new HashMap<>();

        try {
            JSONObject jsonData = new JSONObject(json);
            JSONObject jsonSection = jsonData.getJSONObject(section);

            if (!jsonSection.isNull(key)) {
                JSONObject jsonProperties = jsonSection.getJSONObject(key);

                // A missing "maintenance" flag counts as not in maintenance.
                boolean enabled = jsonProperties.optBoolean("maintenance", false);

                JSONObject jsonUrl = jsonProperties.getJSONObject("url");
                // Device language first, then "default", then an empty string. The empty string
                // later stops check from opening a web view.
                String url = jsonUrl.optString(MocaaDevice.getLanguageCode(), "");
                if (TextUtils.isEmpty(url))
                    url = jsonUrl.optString("default", "");

                JSONObject jsonMessage = jsonProperties.getJSONObject("message");
                String message = jsonMessage.optString(MocaaDevice.getLanguageCode(), "");
                if (TextUtils.isEmpty(message))
                    message = jsonMessage.optString("default", "");

                // A missing start or end defaults to the parse time, which is at or after the
                // caller's earlier "now". A missing start therefore makes the window active only
                // within the same millisecond.
                long start = jsonProperties.optLong("start", System.currentTimeMillis());
                long end = jsonProperties.optLong("end", System.currentTimeMillis());

                info.put("maintenance", enabled);
                info.put("url", url);
                info.put("message", message);
                info.put("start", start);
                info.put("end", end);

                // Only a fully parsed section is returned; parse errors yield null
                maintenanceInfo = info;
            }
        } catch (Exception e) {
            MocaaLog.logError(LOG_TAG, e.toString());
        }

        return maintenanceInfo;
    }

    /**
     * is_open is the inverse of enabled, so an active window yields is_open false with its
     * message. return_code is always 1. A failing put is logged, and the partly filled object is
     * still returned.
     */
    private JSONObject buildResponseJson(MaintenanceStatus status) {
        JSONObject results = new JSONObject();

        try {
            results.put("return_code", 1);
            results.put("is_open", !status.enabled);
            results.put("message", status.message);
            results.put("memo", "");
        } catch (Exception e) {
            MocaaLog.logError(LOG_TAG, e.toString());
        }

        return results;
    }

    /**
     * Reports 1 when neither platform nor game is in maintenance, 100802 for platform maintenance,
     * 100803 for game maintenance, and 100801 for network, HTTP or parse failures. The preference
     * is read once, before the request is sent.
     */
    public void check(Activity activity, MocaaConfig config, MocaaListener.InitializeListener listener) {
        final boolean webViewOpen = config.getPreferences().getBoolean("MAINTENANCE_WEBVIEW_OPEN", false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new StringConverterFactory())
                .build();
        WebEndPoints endPoints = retrofit.create(WebEndPoints.class);
        Call<String> call = endPoints.maintenance();
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MocaaLog.logError(LOG_TAG,"Mocaa onFailure Maintenance CDN : " + t.getMessage());
                listener.onResult(MocaaResult.resultFromErrorCode(100801), false, t.getMessage());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    // The detail concatenates the code and reason with no separator, so a 404
                    // response gives "404Not Found".
                    listener.onResult(MocaaResult.resultFromErrorCode(100801), false, response.code() + response.message());
                } else {
                    // A null body throws here and is reported as 100801 by the catch below.
                    try {
                        // 점검 여부 확인
                        String result = response.body().toString();
                        MaintenanceStatus mocaaStatus = parseMocaaMaintenance(result);
                        // Platform maintenance takes precedence; the game section is parsed only
                        // when the platform check is inactive or unparseable.
                        if (mocaaStatus == null || !mocaaStatus.enabled) {
                            // 마코이가 아닌 자사 게임 점검 확인
                            MaintenanceStatus status = parseGameMaintenance(result, config.getServiceCode());
                            // A missing or malformed game section is treated as open here, unlike
                            // justCheck, which reports it as 100801.
                            if (status == null || !status.enabled) {
                                listener.onResult(MocaaResult.resultFromErrorCode(1), true, "");
                            } else {
                                // 점검이면 공지팝업 오픈
                                if (webViewOpen && status.url.length() > 0) {
                                    // The listener is registered on HostActivity before the
                                    // activity starts, and the result is reported only when the
                                    // popup closes. Without the preference or a non-empty url, the
                                    // result is reported immediately below.
                                    HostActivity.setPopupListener(new MocaaListener.PopupListener() {
                                        @Override
                                        public void onClosed() {
                                            listener.onResult(MocaaResult.resultFromErrorCode(100803), false, status.message);
                                        }
                                    });

                                    // These extras configure HostActivity: a top frame only, with
                                    // no "do not open again/today" options and no scroll-top
                                    // control.
                                    Intent intent = new Intent(activity, HostActivity.class);
                                    intent.putExtra("kKEY_VIEWTYPE", 1); // 웹 뷰
                                    intent.putExtra("kKEY_URL", status.url);
                                    intent.putExtra("kKEY_USE_TOP_FRAME", true);
                                    intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
                                    intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
                                    intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
                                    intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
                                    activity.startActivity(intent);
                                } else {
                                    listener.onResult(MocaaResult.resultFromErrorCode(100803), false, status.message);
                                }
                            }
                        } else {
                            // 점검이면 공지팝업 오픈
                            if (webViewOpen && mocaaStatus.url.length() > 0) {
                                // Same popup flow as the game branch, but it reports platform
                                // maintenance as 100802.
                                HostActivity.setPopupListener(new MocaaListener.PopupListener() {
                                    @Override
                                    public void onClosed() {
                                        listener.onResult(MocaaResult.resultFromErrorCode(100802), false, mocaaStatus.message);
                                    }
                                });

                                Intent intent = new Intent(activity, HostActivity.class);
                                intent.putExtra("kKEY_VIEWTYPE", 1); // 웹 뷰
                                intent.putExtra("kKEY_URL", mocaaStatus.url);
                                intent.putExtra("kKEY_USE_TOP_FRAME", true);
                                intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
                                intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
                                intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
                                intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
                                activity.startActivity(intent);
                            } else {
                                listener.onResult(MocaaResult.resultFromErrorCode(100802), false, mocaaStatus.message);
                            }
                        }
                    } catch (Exception e) {
                        MocaaLog.logError(LOG_TAG,"Mocaa Exception Maintenance CDN : " + e.getMessage());
                        listener.onResult(MocaaResult.resultFromErrorCode(100801), false, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Performs the same check without any UI. A successful parse always yields result code 1 with
     * a JSON body, and failures yield 100801.
     */
    public void justCheck(MocaaConfig config, MocaaListener.ApiListener listener) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new StringConverterFactory())
                .build();
        WebEndPoints endPoints = retrofit.create(WebEndPoints.class);
        Call<String> call = endPoints.maintenance();
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                MocaaLog.logError(LOG_TAG,"Mocaa onFailure Maintenance CDN : " + t.getMessage());
                listener.onResult(MocaaApiResult.resultFromErrorCode(100801));
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    listener.onResult(MocaaApiResult.resultFromErrorCode(100801));
                } else {
                    try {
                        // 점검 여부 확인
                        String result = response.body().toString();
                        MaintenanceStatus mocaaStatus = parseMocaaMaintenance(result);
                        if (mocaaStatus == null || !mocaaStatus.enabled) {
                            // 마코이가 아닌 자사 게임 점검 확인
                            MaintenanceStatus gameStatus = parseGameMaintenance(result, config.getServiceCode());
                            if (gameStatus == null || !gameStatus.enabled) {
                                // Here a missing or malformed game section is reported as an error
                                // rather than as open.
                                if (gameStatus == null) {
                                    listener.onResult(MocaaApiResult.resultFromErrorCode(100801));
                                } else {
                                    // Yields is_open true with an empty message.
                                    MaintenanceStatus status = new MaintenanceStatus(false, "", "");
                                    listener.onResult(new MocaaApiResult(1, buildResponseJson(status), null));
                                }
                            } else {
                                listener.onResult(new MocaaApiResult(1, buildResponseJson(gameStatus), null));
                            }
                        } else {
                            // The JSON does not say whether the platform or the game is in
                            // maintenance; both give is_open false with their own message.
                            listener.onResult(new MocaaApiResult(1, buildResponseJson(mocaaStatus), null));
                        }
                    } catch (Exception e) {
                        MocaaLog.logError(LOG_TAG,"Mocaa IOException Maintenance CDN : " + e.getMessage());
                        listener.onResult(MocaaApiResult.resultFromErrorCode(100801));
                    }
                }
            }
        });
    }
}
