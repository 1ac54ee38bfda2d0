/*
 * Records app usage as a session, buffers activity and event lines in per-package
 * SharedPreferences, moves full buffers into numbered private files, and posts JSON reports to a
 * statistics server. onResume and onPause drive it: refreshSession starts a new session after a
 * pause of more than 30 seconds and flushes the old buffers into upload files, then strategy picks
 * when to start a RecordThread according to online parameters cached by requestParams. The static
 * fields lastActivityClass and lastActivityAction are shared by onResume, onPause and
 * appendActivity to drop repeated callbacks. Upload files are tracked in a "|"-separated list
 * guarded by uploadLock, and postJson returns 1 for success, 2 for a failed transfer and 3 for an
 * unreadable reply.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state, so every Context in the process shares one session, one set of cached
 * parameters and one upload queue.
 */
public class MobileAgent {
    public static final String SDK_VERSION = "1.0.4";
    public static final String USER_STATUS_START = "start";
    public static final String USER_STATUS_ACTIVATE = "activate";
    public static final String USER_STATUS_LOGIN = "login";
    public static final String USER_STATUS_REGIST = "regist";
    public static final String USER_STATUS_CUSTOM = "custom";
    /**
     * Cleared by setDontListenCrash; when true, each onResume that passes the duplicate check
     * registers the CrashReporter again.
     */
    private static boolean crashListenEnabled = true;
    /**
     * Set by syncParams from the "updateonlyonwifi" parameter; strategy then skips its
     * RecordThread unless the active network is Wi-Fi.
     */
    private static boolean updateOnlyOnWifi = false;
    /**
     * Stays true until the first strategy call ends, so syncParams reads the cached parameters
     * only during that first call and policy 2 starts only one RecordThread per process.
     */
    private static boolean firstSync = true;
    /**
     * Keeps -1 until syncParams parses "send_policy"; a stored 0 is turned into 1, and any value
     * other than 1, 2 or 3 makes strategy start no thread.
     */
    static int sendPolicy = -1;
    /**
     * Milliseconds, from the "updatedelay" parameter in seconds, so a value of "5" gives 5000; it
     * stays 0 while the parameter is missing or "0".
     */
    static int updateDelay = 0;
    private static MMOnlineConfigureListener onlineConfigListener;
    /**
     * Class name and action of the most recent appendActivity call; onResume and onPause compare
     * against them to drop a second callback of the same kind from the same activity class.
     */
    private static String lastActivityClass = "";
    private static String lastActivityAction = "";
    /**
     * Time of the last onResume line, used by appendActivity to work out how long the activity
     * stayed visible before its onPause.
     */
    private static long resumeTime = 0L;
    /**
     * Set only when refreshSession starts a new session; the immediate event sends and recordErr
     * put it into their "sid" field.
     */
    private static String sessionId = "";
    /**
     * Guards the read-modify-write of the "uploadList" string in the upload preferences, so that
     * concurrent adds and removals do not lose entries.
     */
    private static Object uploadLock = new Object();
    /**
     * Makes init act only once per process.
     */
    private static boolean initialized = false;

    /**
     * Entry point for an activity coming to the front: it drops a repeated resume, optionally
     * registers the crash handler, then updates the session and lets strategy decide whether to
     * start an upload thread.
     */
    public static void onResume(Context context) {
        String appKey = DeviceUtils.getMobileAppKey(context);
        DeviceUtils.getChannel(context);

        try {
            // A second onResume from the same activity class with no onPause in between is
            // ignored, so the session and activity log are not updated twice.
            if(lastActivityAction.equals("onResume") && context.getClass().getName().equals(lastActivityClass)) {
                return;
            }

            if(crashListenEnabled) {
                CrashReporter.getInstance().register(context);
            }

            if(context == null) {
                Log.e("MobileAgent", "unexpected null context");
                return;
            }

            if(appKey == null || appKey.length() == 0) {
                Log.e("MobileAgent", "unexpected empty appkey");
                return;
            }

            // refreshSession must run before strategy, because policy 1 starts its thread only
            // when a new session was created.
            boolean isNewSession = refreshSession(context);
            strategy(context, isNewSession);
        } catch (Exception e) {
            Log.e("MobileAgent", "Exception occurred in Mobclick.onResume(). ");
            e.printStackTrace();
        }

    }

    /**
     * Writes "endTime", which refreshSession later compares against to decide whether the next
     * resume starts a new session, and appends an onPause line with the visible duration; a
     * repeated pause from the same activity class is skipped.
     */
    public static void onPause(Context context) {
        if(!lastActivityAction.equals("onPause") || !context.getClass().getName().equals(lastActivityClass)) {
            SharedPreferences statePreferences = getStatePreferences(context);
            String appendedActivites = statePreferences.getString("activities", null);
            SharedPreferences.Editor stateEditor = statePreferences.edit();
            stateEditor.putLong("endTime", System.currentTimeMillis());
            stateEditor.putString("activities", appendActivity(context, "onPause", appendedActivites));
            stateEditor.commit();
        }

    }

    /**
     * Uses the event id as its own label and a count of 1.
     */
    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, eventId, 1);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    /**
     * Ignores a null context, an empty id or label, and a count of zero or less; the id "userID"
     * is sent at once on its own thread, and any other event is buffered in the event preferences.
     */
    public static void onEvent(Context context, String eventId, String label, int count) {
        if(context == null) {
            return;
        }

        if(eventId != null && !eventId.equals("")) {
            if(label != null && !label.equals("")) {
                if(count <= 0) {
                    return;
                }

                if(!eventId.equals("userID")) {
                    // Id and label are URL-encoded before joining, so a "|" or a line break in
                    // them becomes a %-escape and cannot split the stored record.
                    eventId = DeviceUtils.sanitizeString(eventId);
                    label = DeviceUtils.sanitizeString(label);
                    SharedPreferences logs = getEventSharedPreferences(context);
                    StringBuffer eventLogs = new StringBuffer();
                    eventLogs.append(logs.getString("eventlogs", ""));

                    try {
                        eventLogs.append(URLEncoder.encode(eventId, "UTF-8"));
                        eventLogs.append("|");
                        eventLogs.append(URLEncoder.encode(label, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.i("MobileAgent", "unsupport utf-8,can't onEvent()");
                        return;
                    }

                    // Each buffered event becomes one line "id|label|count|millis"; onEvent(ctx,
                    // "buy", "book", 2) appends "buy|book|2|" followed by the current time in
                    // milliseconds and a newline.
                    eventLogs.append("|");
                    eventLogs.append(count);
                    eventLogs.append("|");
                    eventLogs.append(System.currentTimeMillis());
                    eventLogs.append("\n");
                    logs.edit().putString("eventlogs", eventLogs.toString()).commit();
                    // Once the buffer passes 10000 bytes, uploadEvents moves it into an "evn"
                    // upload file and empties it.
                    if(eventLogs.toString().getBytes().length > 10000) {
                        uploadEvents(context);
                    }
                } else {
                    // The "userID" event skips the buffer; its count field is fixed at 0 and it is
                    // posted at once with the current sessionId.
                    StringBuffer event_act = new StringBuffer();

                    try {
                        event_act.append(URLEncoder.encode(eventId, "UTF-8"));
                        event_act.append("|");
                        event_act.append(URLEncoder.encode(label, "UTF-8"));
                        event_act.append("|");
                        event_act.append(0);
                        event_act.append("|");
                        event_act.append(System.currentTimeMillis());
                        event_act.append("\n");
                        JSONObject requestJson = new JSONObject();
                        requestJson.put("sid", sessionId);
                        requestJson.put("logJsonAry", event_act.toString());
                        Log.i("MobileAgent", "send event_act .....");
                        (new RecordThread(context, requestJson.toString())).start();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Uses the event id as its label with the given count.
     */
    public static void onEvent(Context context, String eventId, int count) {
        onEvent(context, eventId, eventId, count);
    }

    /**
     * Sends one event at once with a description built from channel, IMSI, manufacturer, model, OS
     * version, MAC, network type, screen size and the label, joined by "@@"; nothing is buffered.
     */
    public static void onEventRT(Context context, String eventId, String label) {
        StringBuffer description = new StringBuffer();

        try {
            description.append(URLEncoder.encode(DeviceUtils.getChannel(context), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ;
        }

        description.append("@@");
        description.append(DeviceUtils.getImsi(context));
        description.append("@@");
        description.append(DeviceUtils.sanitizeString(Build.MANUFACTURER));
        description.append("@@");
        description.append(DeviceUtils.sanitizeString(Build.MODEL));
        description.append("@@");

        try {
            description.append(URLEncoder.encode(DeviceUtils.getSystemVersionId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ;
        }

        description.append("@@");
        description.append(DeviceUtils.getMacAddress2(context));
        description.append("@@");
        description.append(DeviceUtils.getNetworkType(context));
        description.append("@@");
        description.append(DeviceUtils.getScreenWidth(context) + "*" + DeviceUtils.getScreenHeight(context));
        description.append("@@");

        try {
            description.append(URLEncoder.encode(label, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ;
        }

        StringBuffer event_rt = new StringBuffer();

        try {
            event_rt.append(URLEncoder.encode(eventId, "UTF-8"));
            event_rt.append("|");
            // The whole "@@"-joined description is URL-encoded again, so any "|" it holds cannot
            // split the event record.
            event_rt.append(URLEncoder.encode(description.toString(), "UTF-8"));
            event_rt.append("|");
            // As with "userID", the count field is fixed at 0 for these immediate events.
            event_rt.append(0);
            event_rt.append("|");
            event_rt.append(System.currentTimeMillis());
            event_rt.append("\n");
            JSONObject requestJson = new JSONObject();
            requestJson.put("sid", sessionId);
            requestJson.put("logJsonAry", event_rt.toString());
            Log.i("MobileAgent", "send event_rt .....");
            (new RecordThread(context, requestJson.toString())).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the app key and channel in the shared "MoblieAgent_sys_config" preferences and then
     * runs onResume for the given context; later calls do nothing.
     */
    public static void init(Context context, String appkey, String channel) {
        if(!initialized) {
            SharedPreferences macspf = context.getSharedPreferences("MoblieAgent_sys_config", 0);
            macspf.edit().putString("MOBILE_APPKEY", appkey).commit();
            macspf.edit().putString("MOBILE_CHANNEL", channel).commit();
            onResume(context);
            initialized = true;
        }

    }

    public static void listenCrash(Context context) {
        CrashReporter.getInstance().register(context);
    }

    /**
     * Only later onResume calls see this; a handler already registered is left in place.
     */
    public static void setDontListenCrash() {
        crashListenEnabled = false;
    }

    /**
     * Decides from the stored "endTime" whether this resume continues the current session or
     * starts a new one, updates the state preferences to match, and returns true for a new
     * session; synchronized so that two resumes cannot both build a session.
     */
    private static synchronized boolean refreshSession(Context context) {
        boolean isNewSession = false;
        String key = DeviceUtils.getMobileAppKey(context);
        SharedPreferences statePreferences = getStatePreferences(context);
        String preSessionId = statePreferences.getString("sessionId", null);
        // A missing "endTime" reads as -1, so the first resume after install or after the state
        // was cleared always starts a new session.
        long endTime = statePreferences.getLong("endTime", -1L);
        // A pause longer than 30 seconds starts a new session.
        if(System.currentTimeMillis() - endTime > 30000L) {
            isNewSession = true;
            SharedPreferences.Editor stateEditor;
            // The old session's events and activities are written to upload files before the state
            // is cleared, because uploadEvents and uploadActivities read the old sessionId from
            // these preferences.
            if(preSessionId != null) {
                uploadEvents(context);
                uploadActivities(context, statePreferences);
                stateEditor = statePreferences.edit();
                stateEditor.clear();
                stateEditor.commit();
            }

            // Example: paused at 100000 ms and resumed at 125000 ms gives 25000, which keeps the
            // session; resumed at 140000 ms gives 40000 and starts a new one.
            int randomDigit = (new Random()).nextInt(10);
            String id = DeviceUtils.md5Hex(System.currentTimeMillis() + key + DeviceUtils.getDeviceKey(context) + DeviceUtils.getMacAddress2(context) + randomDigit);
            char[] idArray = id.toCharArray();
            // The session id is the 16 characters starting at index 8 of the digest string, so the
            // digest must be at least 24 characters long.
            String newSessionId = String.valueOf(idArray, 8, 16);
            stateEditor = statePreferences.edit();
            stateEditor.putString("appKey", key);
            stateEditor.putString("sessionId", newSessionId);
            stateEditor.putLong("lastResumeTime", System.currentTimeMillis());
            stateEditor.putString("activities", appendActivity(context, "onResume", null));
            // The new id and the first onResume line are committed before uploadActivities runs,
            // since it reads both from the preferences to build the first "act" file of the
            // session.
            stateEditor.commit();
            sessionId = newSessionId;
            uploadActivities(context, statePreferences);
            // After that file is saved, the activity buffer is reset to empty, so the next lines
            // of this session start a fresh batch.
            SharedPreferences.Editor resetEditor = statePreferences.edit();
            resetEditor.putString("appKey", key);
            resetEditor.putString("sessionId", sessionId);
            resetEditor.putLong("lastResumeTime", System.currentTimeMillis());
            resetEditor.putString("activities", "");
            resetEditor.commit();
        } else {
            String appendedActivites = statePreferences.getString("activities", null);
            // A buffer over 10000 bytes is first moved into an "act" upload file, and the new line
            // starts a fresh buffer.
            if(appendedActivites.getBytes().length > 10000) {
                uploadActivities(context, statePreferences);
                appendedActivites = "";
            }

            SharedPreferences.Editor stateEditor = statePreferences.edit();
            stateEditor.putString("activities", appendActivity(context, "onResume", appendedActivites));
            stateEditor.putLong("lastResumeTime", System.currentTimeMillis());
            stateEditor.commit();
        }

        return isNewSession;
    }

    /**
     * Builds one activity line "action|class|millis|duration" and appends it to the given buffer;
     * it also updates the shared last-activity fields used by onResume and onPause to skip
     * repeats.
     */
    private static String appendActivity(Context context, String action, String appendedActivites) {
        long duration = 0L;
        long currentTime = System.currentTimeMillis();
        if(action.equals("onResume")) {
            resumeTime = currentTime;
        } else if(action.equals("onPause") && lastActivityClass.equals(context.getClass().getName())) {
            duration = currentTime - resumeTime;
        }

        if(appendedActivites == null) {
            appendedActivites = "";
        }

        // These two fields are updated before the line is built, so the next onResume or onPause
        // compares against this call.
        lastActivityClass = context.getClass().getName();
        lastActivityAction = action;
        StringBuffer activity = new StringBuffer();
        activity.append(appendedActivites);
        activity.append(action);
        activity.append("|");
        activity.append(context.getClass().getName());
        activity.append("|");
        activity.append(currentTime);
        activity.append("|");
        activity.append(duration);
        activity.append("\n");
        return activity.toString();
    }

    /**
     * Holds the online parameters from requestParams and the per-type month and day used by isOnce
     * and recordDate.
     */
    private static SharedPreferences getConfigPreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("MoblieAgent_config_" + packageName, 0);
    }

    /**
     * Holds session state: "sessionId", "appKey", "endTime", "lastResumeTime" and the "activities"
     * buffer.
     */
    private static SharedPreferences getStatePreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("MoblieAgent_state_" + packageName, 0);
    }

    /**
     * Holds the "eventlogs" buffer filled by onEvent.
     */
    protected static SharedPreferences getEventSharedPreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("MoblieAgent_event_" + packageName, 0);
    }

    /**
     * Holds the upload queue: "uploadList", "uploadpopindex" and "uploadcount".
     */
    protected static SharedPreferences getUploadListSharePreferences(Context context) {
        String packageName = context.getPackageName();
        return context.getSharedPreferences("MoblieAgent_upload_" + packageName, 0);
    }

    /**
     * Builds the common header (protocol and SDK versions, ids, app key, package and version, send
     * time) that sendActionMessage extends with the session id and logs.
     */
    protected static JSONObject createMessage(Context context) {
        JSONObject message = new JSONObject();

        try {
            message.put("pid", 1);
            message.put("protocolVersion", "1.0.4");
            message.put("sdkVersion", "1.0.4");
            message.put("cid", DeviceUtils.getDeviceUniqueId(context));
            message.put("appKey", DeviceUtils.getMobileAppKey(context));
            message.put("packageName", context.getPackageName());
            message.put("versionCode", DeviceUtils.getVersionCode(context));
            message.put("versionName", DeviceUtils.getVersionName(context));
            message.put("sendTime", System.currentTimeMillis());
            message.put("deviceId", DeviceUtils.getDeviceKey(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Posts one stored "act" file; it returns true when the file was handled, including when it is
     * empty or missing, and false when the transfer failed.
     */
    protected static boolean sendActionMessage(Context context, String name) {
        String logJsonAry = readUploadFile(context, name);
        if(!logJsonAry.equals("")) {
            String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:postactlog";
            JSONObject jactlog = createMessage(context);
            int result = 2;

            try {
                // The file holds a single object {"sid", "logs"}; its sid is copied to the header
                // and the object itself is wrapped in brackets to form a one-element array.
                JSONObject logObject = new JSONObject(logJsonAry);
                Object sid = logObject.get("sid");
                jactlog.put("sid", sid);
                String wrappedLogs = "[" + logJsonAry + "]";
                JSONArray logArray = new JSONArray(wrappedLogs);
                jactlog.put("logJsonAry", logArray);
                result = postJson(context, url, jactlog);
            } catch (JSONException e) {
                // Content that cannot be parsed counts as result 3, which deletes the file like a
                // success.
                result = 3;
                e.printStackTrace();
            }

            if(result != 1 && result != 3) {
                if(result == 2) {
                    return false;
                }
            } else {
                // Results 1 and 3 record today's date under the action keys and remove the file
                // from disk and from the upload list.
                recordDate(context, 3);
                deleteUploadFile(context, name);
                Log.i("MobileAgent", "send actlog success:" + name + " size:" + jactlog.toString().getBytes().length);
                return true;
            }

            return false;
        } else {
            recordDate(context, 3);
            deleteUploadFile(context, name);
            return true;
        }
    }

    /**
     * Posts event logs taken either from the upload file name, when eventJson is null, or from
     * eventJson directly; only the file path records the date and deletes the file.
     */
    protected static boolean sendEventMessage(Context context, String name, String eventJson) {
        int result = 2;

        String logJson;
        try {
            if(eventJson == null) {
                logJson = readUploadFile(context, name);
            } else {
                logJson = eventJson;
            }

            if(!logJson.equals("")) {
                JSONObject eventLog = new JSONObject(logJson);
                String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:posteventlog";
                String cid = DeviceUtils.getDeviceUniqueId(context);
                eventLog.put("pid", 1);
                eventLog.put("protocolVersion", "1.0.4");
                eventLog.put("sdkVersion", "1.0.4");
                eventLog.put("cid", cid);
                eventLog.put("appKey", DeviceUtils.getMobileAppKey(context));
                eventLog.put("packageName", context.getPackageName());
                eventLog.put("versionCode", DeviceUtils.getVersionCode(context));
                eventLog.put("versionName", DeviceUtils.getVersionName(context));
                eventLog.put("sendTime", System.currentTimeMillis());
                eventLog.put("deviceId", DeviceUtils.getDeviceKey(context));
                // The stored object is sent with the same header fields that createMessage adds to
                // action logs, merged into the object itself.
                result = postJson(context, url, eventLog);
                if(eventJson == null && (result == 1 || result == 3)) {
                    recordDate(context, 3);
                    deleteUploadFile(context, name);
                    Log.i("MobileAgent", "send eventlog success" + name + " size:" + eventLog.toString().getBytes().length);
                    return true;
                }
            } else if(eventJson == null) {
                recordDate(context, 3);
                deleteUploadFile(context, name);
                return true;
            }
        } catch (JSONException e) {
            // A file whose content cannot be parsed reports true, so the caller treats it as
            // handled even though it is left in place.
            e.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * Gathers device, screen, carrier, locale and channel details and posts them; a success
     * records today's date under the "sys" keys, and a failed post is not saved for later.
     */
    protected static void sendSystemMessage(Context context) {
        JSONObject jsyslog = new JSONObject();

        try {
            jsyslog.put("pid", 1);
            jsyslog.put("protocolVersion", "1.0.4");
            jsyslog.put("sdkVersion", "1.0.4");
            jsyslog.put("cid", DeviceUtils.getDeviceUniqueId(context));
            jsyslog.put("deviceId", DeviceUtils.getDeviceKey(context));
            jsyslog.put("appKey", DeviceUtils.getMobileAppKey(context));
            jsyslog.put("packageName", context.getPackageName());
            jsyslog.put("versionCode", DeviceUtils.getVersionCode(context));
            jsyslog.put("versionName", DeviceUtils.getVersionName(context));
            jsyslog.put("sendTime", System.currentTimeMillis());
            jsyslog.put("imsi", DeviceUtils.getImsi(context));
            jsyslog.put("mac", DeviceUtils.getMacAddress2(context));
            jsyslog.put("deviceDetail", URLEncoder.encode(DeviceUtils.sanitizeString(Build.MODEL), "UTF-8"));
            jsyslog.put("manufacturer", URLEncoder.encode(DeviceUtils.sanitizeString(Build.MANUFACTURER), "UTF-8"));
            jsyslog.put("phoneOS", URLEncoder.encode(DeviceUtils.getSystemVersionId(), "UTF-8"));
            jsyslog.put("screenWidth", DeviceUtils.getScreenWidth(context));
            jsyslog.put("screenHeight", DeviceUtils.getScreenHeight(context));
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            jsyslog.put("screenDensity", metrics.densityDpi);
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            String operator = tm.getNetworkOperatorName();
            String networkType = DeviceUtils.getNetworkType(context);
            String countryCode = Locale.getDefault().getCountry();
            String languageCode = Locale.getDefault().getLanguage();
            String channel = DeviceUtils.getChannel(context);
            jsyslog.put("carrierName", URLEncoder.encode(operator, "UTF-8"));
            jsyslog.put("accessPoint", networkType);
            jsyslog.put("countryCode", countryCode);
            jsyslog.put("languageCode", languageCode);
            jsyslog.put("channel", URLEncoder.encode(channel, "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:postsyslog";
        int result = postJson(context, url, jsyslog);
        if(result == 1) {
            recordDate(context, 1);
            Log.i("MobileAgent", "send syslog success");
        }

    }

    /**
     * Posts a stored "err" file with the common header fields added; results 1 and 3 delete it and
     * return true, a parse failure returns false and leaves the file.
     */
    protected static boolean sendErrorMessage(Context context, String name) {
        String logJson = readUploadFile(context, name);

        try {
            JSONObject _obj = new JSONObject(logJson);
            String url = "http://stats.example/mmsdk/mmsdk?func=mmsdk:posterrlog";
            _obj.put("pid", 1);
            _obj.put("protocolVersion", "1.0.4");
            _obj.put("sdkVersion", "1.0.4");
            _obj.put("cid", DeviceUtils.getDeviceUniqueId(context));
            _obj.put("deviceId", DeviceUtils.getDeviceKey(context));
            _obj.put("appKey", DeviceUtils.getMobileAppKey(context));
            _obj.put("packageName", context.getPackageName());
            _obj.put("versionCode", DeviceUtils.getVersionCode(context));
            _obj.put("versionName", DeviceUtils.getVersionName(context));
            _obj.put("sendTime", System.currentTimeMillis());
            int result = postJson(context, url, _obj);
            if(result == 1 || result == 3) {
                recordDate(context, 3);
                deleteUploadFile(context, name);
                Log.i("MobileAgent", "send errlog success" + name);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Runs the FeedbackTask on a new thread, so the caller is not blocked by it.
     */
    protected static void sendFeedbackMessage(Context context, String age, String gender, String text) {
        (new Thread(new FeedbackTask(context, text, age, gender))).start();
    }

    /**
     * Sends the JSON, encoded by PayloadEncoder, as an octet-stream POST with the app key,
     * URL-encoded channel and a fixed code appended to the URL.
     */
    static int postJson(Context context, String url, JSONObject jobj) {
        int result = 2;

        try {
            String appkey = DeviceUtils.getMobileAppKey(context);
            String channel = DeviceUtils.getChannel(context);
            String encodedChannel = URLEncoder.encode(channel, "UTF-8");
            // The url passed in already carries a query string, so the extra parameters are joined
            // with "&".
            String uploadUrl = url + "&appkey=" + appkey + "&channel=" + encodedChannel + "&code=104";
            URL uploadTarget = new URL(uploadUrl);
            HttpURLConnection connection = (HttpURLConnection)uploadTarget.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            PayloadEncoder encoder = PayloadEncoder.getInstance();
            byte[] data = encoder.encode(jobj.toString());
            connection.setRequestProperty("Content-length", "" + data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Charset", "UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(data);
            output.close();
            // Result 1 needs both HTTP 200 and a reply body that parses as JSON with an integer
            // "resultcode"; a non-200 status gives 2.
            if(200 == connection.getResponseCode()) {
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

                String line;
                while((line = reader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }

                reader.close();
                // A response without a readable result code counts as result 3.
                new JSONObject(buffer.toString()).getInt("resultcode");
                result = 1;
            } else {
                result = 2;
            }
        } catch (ClientProtocolException e) {
            result = 2;
        } catch (IOException e) {
            result = 2;
        } catch (JSONException e) {
            result = 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Wraps the session's activity buffer as {"sid", "logs"} in an "act" upload file and clears
     * the buffer only when the file was saved; its return value is always true.
     */
    private static boolean uploadActivities(Context context, SharedPreferences prefs) {
        String sessiondId = prefs.getString("sessionId", null);
        String logs = prefs.getString("activities", null);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("sid", sessiondId);
            requestJson.put("logs", logs);
            boolean saved = saveUploadFile(context, requestJson.toString(), 3);
            if(saved) {
                prefs.edit().putString("activities", "").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Wraps the event buffer as {"sid", "logJsonAry"} in an "evn" upload file and clears the
     * buffer only if saving worked; it returns false when there was nothing to move.
     */
    private static boolean uploadEvents(Context context) {
        boolean uploading = false;
        SharedPreferences logs = getEventSharedPreferences(context);
        String logJsonAry = logs.getString("eventlogs", "");
        if(!logJsonAry.equals("")) {
            uploading = true;
            SharedPreferences statePreferences = getStatePreferences(context);
            String storedSessionId = statePreferences.getString("sessionId", null);
            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("sid", storedSessionId);
                requestJson.put("logJsonAry", logJsonAry);
                boolean saved = saveUploadFile(context, requestJson.toString(), 2);
                if(saved) {
                    logs.edit().putString("eventlogs", "").commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return uploading;
    }

    /**
     * Starts a RecordThread with mode 8.
     */
    public static void updateOnlineConfig(Context context) {
        (new RecordThread(context, 8)).start();
    }

    /**
     * Runs on its caller's thread: fetches the app's parameters, stores every key as a string in
     * the config preferences, and hands the whole object to the registered listener when it has
     * any keys.
     */
    protected static void requestParams(Context context) {
        String urlString = "http://stats.example/mmsdk/mmsdk?func=mmsdk:getappparameter&appkey=" + DeviceUtils.getMobileAppKey(context);
        HttpPost httpRequest = new HttpPost(urlString);

        try {
            HttpParams params = new BasicHttpParams();
            // Redirects are followed through the custom LocationRedirectHandler set below.
            HttpClientParams.setRedirecting(params, true);
            String userAgent = NetworkUtil.getUserAgent();
            HttpProtocolParams.setUserAgent(params, userAgent);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            HttpProtocolParams.setHttpElementCharset(params, "utf-8");
            String apnType = NetworkUtil.getApnType(context);
            // For the "cmwap" APN type, requests go through the fixed proxy host given here.
            if(apnType.equals("cmwap")) {
                params.setParameter("http.route.default-proxy", new HttpHost("10.0.0.172", 80, null));
            }

            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            httpClient.setRedirectHandler(new LocationRedirectHandler());
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseStr = EntityUtils.toString(httpResponse.getEntity());
            JSONObject jsonObj = new JSONObject(responseStr);
            SharedPreferences.Editor configPreferences = getConfigPreferences(context).edit();

            // Each value is stored with getString, so numbers and booleans become strings;
            // syncParams parses them back.
            Iterator it = jsonObj.keys();
            while(it.hasNext()) {
                String key = (String)it.next();
                configPreferences.putString(key, jsonObj.getString(key));
            }

            configPreferences.commit();
            // Looper.prepare throws if this thread already has a looper, so the method is meant to
            // run once on a fresh thread.
            Looper.prepare();
            if(jsonObj.length() > 0 && onlineConfigListener != null) {
                onlineConfigListener.onDataReceive(jsonObj);
            }

            // The looper only lets the listener create handlers; it quits so that the loop returns
            // and this thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "0" for a key that was never received, which syncParams reads as off, no delay or
     * policy 0.
     */
    public static String getConfigParams(Context context, String key) {
        SharedPreferences configPreferences = getConfigPreferences(context);
        return configPreferences.getString(key, "0");
    }

    /**
     * Reads the cached parameters into the static fields, but only while firstSync is still true.
     */
    protected static void syncParams(Context context) {
        if(firstSync) {
            String onlyOnWifi = getConfigParams(context, "updateonlyonwifi");
            if(onlyOnWifi.equals("1")) {
                updateOnlyOnWifi = true;
            } else {
                updateOnlyOnWifi = false;
            }

            String delay = getConfigParams(context, "updatedelay");
            if(!delay.equals("0")) {
                // A non-numeric value makes parseInt throw; the exception reaches onResume's catch
                // and the later steps of that call are skipped.
                updateDelay = Integer.parseInt(delay) * 1000;
            }

            String policy = getConfigParams(context, "send_policy");
            sendPolicy = Integer.parseInt(policy);
            if(sendPolicy == 0) {
                sendPolicy = 1;
            }
        }

    }

    /**
     * Chooses whether to start a RecordThread with mode 6: policy 1 on each new session, policy 2
     * once per process, policy 3 when isOnce reports that the action date has changed.
     */
    protected static void strategy(Context context, boolean isNewSession) {
        syncParams(context);
        if(updateOnlyOnWifi) {
            if(!updateOnlyOnWifi) {
                firstSync = false;
                return;
            }

            // With the Wi-Fi-only flag set, the thread is started only when the active network is
            // Wi-Fi; with no network or another type, the call ends here.
            boolean result = false;
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }

            if(!result) {
                firstSync = false;
                return;
            }
        }

        switch(sendPolicy) {
            case 1:
                if(isNewSession) {
                    (new RecordThread(context, 6)).start();
                }
                break;
            case 2:
                if(firstSync) {
                    (new RecordThread(context, 6)).start();
                    firstSync = false;
                }
                break;
            // Policy 3 checks the date only; recordDate under the action keys is updated by the
            // senders after an upload.
            case 3:
                boolean dateChanged = isOnce(context, 3);
                if(dateChanged) {
                    (new RecordThread(context, 6)).start();
                }
        }

        // Whatever the policy, firstSync is false after the first call, so syncParams does not
        // reread parameters fetched later in this process.
        firstSync = false;
    }

    /**
     * Writes content to a new private file named by type ("act" for 3, "evn" for 2, "err" for 4)
     * plus the next queue index, such as "evn7", and adds it to the upload list; other types and
     * empty content return false.
     */
    private static synchronized boolean saveUploadFile(Context context, String content, int type) {
        String uploadType = null;
        if(type == 3) {
            uploadType = "act";
        } else if(type == 2) {
            uploadType = "evn";
        } else {
            if(type != 4) {
                return false;
            }

            uploadType = "err";
        }

        if(!content.equals("")) {
            // The index only goes up, so names stay unique; after "act0" and "evn1" the list reads
            // "act0|evn1|" and the next index is 2.
            long index = getUploadPopIndex(context);
            long nextIndex = index + 1L;
            String name = uploadType + index;

            FileOutputStream output = null;
            try {
                // The file is opened before the list is updated, so a file that cannot be opened
                // is never added to the list.
                output = context.openFileOutput(name, Context.MODE_PRIVATE);
                synchronized(uploadLock) {
                    SharedPreferences prefs = getUploadListSharePreferences(context);
                    int count = prefs.getInt("uploadcount", 0);
                    String uploadListStr = prefs.getString("uploadList", "");
                    uploadListStr = uploadListStr + name + "|";
                    prefs.edit().putString("uploadList", uploadListStr).commit();
                    prefs.edit().putLong("uploadpopindex", nextIndex).commit();
                    String[] uploadList = uploadListStr.split("\\|");
                    // Past 200 pending files the oldest one is dropped.
                    if(uploadList.length > 200) {
                        String firstName = getFirstUploadFile(context);
                        context.deleteFile(firstName);
                        removeFromUploadList(context, firstName);
                    } else {
                        ++count;
                        prefs.edit().putInt("uploadcount", count).commit();
                    }
                }

                // The content is written only after the name is listed, so a write failure leaves
                // a listed file that may be empty.
                output.write(content.getBytes());
                output.close();
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                try {
                    output.close();
                } catch (IOException closeError) {
                    ;
                }
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the whole file in 10000-byte chunks, decoding each chunk with the platform charset; a
     * missing file gives "".
     */
    private static synchronized String readUploadFile(Context context, String fileName) {
        String ret = "";

        try {
            FileInputStream input = context.openFileInput(fileName);
            byte[] buffer = new byte[10000];

            int b;
            while((b = input.read(buffer)) != -1) {
                // Each chunk is decoded by itself, so a multi-byte character split across two
                // chunks would be decoded wrongly.
                ret = ret + new String(buffer, 0, b);
            }

            input.close();
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            ;
        }

        return ret;
    }

    /**
     * Removes both the file and its list entry, in that order.
     */
    private static void deleteUploadFile(Context context, String fileName) {
        context.deleteFile(fileName);
        removeFromUploadList(context, fileName);
    }

    /**
     * Reads the index that saveUploadFile will use for the next file name, starting at 0.
     */
    private static synchronized long getUploadPopIndex(Context context) {
        SharedPreferences prefs = getUploadListSharePreferences(context);
        long index = prefs.getLong("uploadpopindex", 0L);
        return index;
    }

    /**
     * Returns the text before the first "|", which is the oldest queued name, or "" when the list
     * is empty.
     */
    static String getFirstUploadFile(Context context) {
        String ret = "";
        synchronized(uploadLock) {
            SharedPreferences prefs = getUploadListSharePreferences(context);
            String uploadListStr = prefs.getString("uploadList", "");
            if(!uploadListStr.equals("")) {
                ret = uploadListStr.substring(0, uploadListStr.indexOf("|"));
            }

            return ret;
        }
    }

    /**
     * Deletes the "name|" entry from the list string; names are a type prefix and a number, so
     * "act1|" does not match inside "act11|".
     */
    private static void removeFromUploadList(Context context, String fileName) {
        synchronized(uploadLock) {
            SharedPreferences prefs = getUploadListSharePreferences(context);
            String uploadListStr = prefs.getString("uploadList", "");
            uploadListStr = uploadListStr.replace(fileName + "|", "");
            prefs.edit().putString("uploadList", uploadListStr).commit();
        }
    }

    /**
     * Starts a MessageFlushRunnable on a new thread.
     */
    static void startBackgroundTask(Context context) {
        (new Thread(new MessageFlushRunnable(context))).start();
    }

    /**
     * Shows a FeedbackDialog for the given context.
     */
    public static void openFeedbackDialog(Context context) {
        (new FeedbackDialog(context)).show();
    }

    /**
     * Replaces any earlier listener; requestParams calls it after storing the parameters.
     */
    public static void setUpdateOnlineConfigListen(MMOnlineConfigureListener listener) {
        onlineConfigListener = listener;
    }

    /**
     * Returns true when today's month and day differ from those stored for the type (3 for action,
     * 2 for event, any other value for sys); only month and day are compared.
     */
    protected static boolean isOnce(Context context, int type) {
        SharedPreferences preferences = getConfigPreferences(context);
        int oldMonth;
        int oldDay;
        if(type == 3) {
            oldMonth = preferences.getInt("actionmonth", 0);
            // Missing keys read as 0, and the "M" format gives months 1 to 12, so the first check
            // for each type returns true.
            oldDay = preferences.getInt("actionday", 0);
        } else if(type == 2) {
            oldMonth = preferences.getInt("eventmonth", 0);
            oldDay = preferences.getInt("eventday", 0);
        } else {
            oldMonth = preferences.getInt("sysmonth", 0);
            oldDay = preferences.getInt("sysday", 0);
        }

        Date curDate = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String day = dayFormat.format(curDate);
        SimpleDateFormat monthFormat = new SimpleDateFormat("M");
        String month = monthFormat.format(curDate);
        int newDay = Integer.valueOf(day).intValue();
        int newMonth = Integer.valueOf(month).intValue();
        return newMonth == oldMonth && newDay == oldDay?false:true;
    }

    /**
     * Stores today's month and day under the keys of the type, using the same mapping as isOnce,
     * so isOnce for that type returns false for the rest of the day.
     */
    protected static void recordDate(Context context, int type) {
        Date curDate = new Date();
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String day = dayFormat.format(curDate);
        SimpleDateFormat monthFormat = new SimpleDateFormat("M");
        String month = monthFormat.format(curDate);
        int newDay = Integer.parseInt(day);
        int newMonth = Integer.parseInt(month);
        SharedPreferences.Editor editor = getConfigPreferences(context).edit();
        if(type == 3) {
            editor.putInt("actionmonth", newMonth);
            editor.putInt("actionday", newDay);
        } else if(type == 2) {
            editor.putInt("eventmonth", newMonth);
            editor.putInt("eventday", newDay);
        } else {
            editor.putInt("sysmonth", newMonth);
            editor.putInt("sysday", newDay);
        }

        editor.commit();
    }

    /**
     * Saves one error as {"sid", "errjsonary": [{"occurtime", "errmsg"}]} in an "err" upload file,
     * with the message URL-encoded.
     */
    protected static void recordErr(Context context, String errMsg) {
        try {
            JSONObject errorLog = new JSONObject();
            JSONArray errJsonAry = new JSONArray();
            JSONObject errJsonObj = new JSONObject();
            errJsonObj.put("occurtime", System.currentTimeMillis());
            errJsonObj.put("errmsg", URLEncoder.encode(errMsg, "UTF-8"));
            errJsonAry.put(errJsonObj);
            errorLog.put("sid", sessionId);
            errorLog.put("errjsonary", errJsonAry);
            saveUploadFile(context, errorLog.toString(), 4);
        } catch (JSONException e) {
            ;
        } catch (UnsupportedEncodingException e) {
            ;
        }

    }
}
