/*
 * Client for a backend REST API, an MQTT messenger and numbered CGI commands sent to a device.
 * Each user, device and phone method builds a URL from BackEndDomain, an optional JSON body of
 * escaped values and a parameter array for an HTTP task run on AsyncTask's thread pool. In that
 * task's callback it parses the response into plain result objects and then calls the caller's
 * listener. init should run before any REST call, because it sets BackEndDomain and CTK, which
 * every REST request carries. The MQTT methods pass an MqttAndroidClient around as an opaque
 * Object that MessangerCreate hands out and MessangerFree releases.
 */
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.squareup.okhttp.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenvivioIOTManager {
    private final String TAG = "ZenvivioIOTManager";
    /**
     * Static, so it is shared by every instance and set by init. When true, the methods log
     * requests, responses, parsed keys and MQTT trace output.
     */
    public static boolean DEBUG = false;
    /**
     * Prefix of every REST URL. init replaces it only when it is given a non-null URL.
     */
    private String BackEndDomain = "https://auth.backend.example";
    /**
     * Passed as the third element of each HttpRequestTask and HttpSimpleRequestTask parameter
     * array, and as the second for HttpDeleteTask. It stays null until init assigns it.
     */
    private String CTK;

    /**
     * Created lazily by getInstance. The public constructor still allows separate instances, which
     * keep their own BackEndDomain and CTK but share the static DEBUG flag.
     */
    private static ZenvivioIOTManager instance = null;

    public ZenvivioIOTManager() {
    }

    /**
     * Creates the object on the first call with a plain null check and returns that same object on
     * every later call.
     */
    public static ZenvivioIOTManager getInstance() {
        if (instance == null)
            instance = new ZenvivioIOTManager();

        return instance;
    }

    /**
     * A null backendurl keeps the current BackEndDomain. ctk is assigned unconditionally, so
     * passing null clears any earlier value.
     */
    public void init(boolean debug, String backendurl, String ctk) {
        DEBUG = debug;
        if (null != backendurl)
            BackEndDomain = backendurl;


        CTK = ctk;
    }

    // Escapes a value for use inside a JSON string literal built with String.format
    private static String jsonEscape(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in double quotes. Dropping the first and last character leaves only the escaped body,
        // which the callers' format strings surround with their own quotes. For example, a"b
        // quotes to "a\"b" and returns a\"b. String.valueOf turns a null field into the four
        // letters null, so the request is still built.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    //*************************************************************************
    // User
    //*************************************************************************

    public void UserCreate(final UserInfo info, final UserCreateListener listener) {
        // Sends the email and the same password twice, as password and as confirm_password, so the
        // two always match. The listener gets true only when the task succeeds and APIResponse
        // also reports success, together with the raw response text.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (listener != null)
                            listener.onUserCreateDone(result && (new APIResponse(messages).isSuccess()), messages);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + "/v1.1/users",
            String.format("{\"email\": \"%s\", \"password\": \"%s\", \"confirm_password\": \"%s\"}",
                    jsonEscape(info.email), jsonEscape(info.password), jsonEscape(info.password)),
            CTK });
    }

    public void UserSignIn(UserInfo in, final UserSigninListener listener) {
        // Works on the copy returned by clone. That copy supplies the email and password sent
        // below and, with error and session_token filled in, is the object passed to the listener.
        final UserInfo info = in.clone();

        HttpRequestTask task = new HttpRequestTask(new HttpRequestTask.HttpRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                // error receives the raw response text on every outcome, including success.
                info.error = messages;
                APIResponse response = new APIResponse(messages);
                boolean isresult = result && response.isSuccess();
                if (isresult) {
                    try {
                        // Parses APIResponse's messages field, not the raw text, as the JSON
                        // object expected to hold session_token.
                        JSONObject json_obj = new JSONObject(response.messages);
                        String session_token_B64 = jsongetString("session_token", json_obj);
                        // The token is stored as the Base64 encoding of its default-charset bytes,
                        // with NO_WRAP so no line breaks are added; for example, abc is stored as
                        // YWJj. This stored form is what the other user, device and phone calls
                        // later pass as their session-token parameter. A missing token makes the
                        // result false.
                        if (session_token_B64 != null)
                            info.session_token = new String(android.util.Base64.encode(session_token_B64.getBytes(), Base64.NO_WRAP));
                        else
                            isresult = false;
                    } catch (JSONException e) {
                        // A body that cannot be parsed also ends as false, but the listener is
                        // still called with the copy.
                        Log.v(TAG, "JSONException " + e.toString());
                        isresult = false;
                    }
                } else
                    isresult = false;


                if (DEBUG) {
                    Log.v(TAG, "SignIn: " + isresult + " \n" + messages);
                    info.dump();
                }

                // The listener always receives the copy, even on failure, so its error field can
                // be read.
                if (listener != null)
                    listener.onUserSigninDone(isresult, info);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                BackEndDomain + "/v1.1/users/session",
                String.format("{\"email\": \"%s\", \"password\": \"%s\"}", jsonEscape(info.email), jsonEscape(info.password)),
                CTK });
    }

    public void UserSignOut(final UserInfo info, final CommonListener listener) {
        // Sends a null body and the session token as the fourth parameter. The task's result goes
        // straight to the listener without an APIResponse check. The email is placed into the path
        // as is.
        HttpSimpleRequestTask task = new HttpSimpleRequestTask(new HttpSimpleRequestTask.HttpSimpleRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "UserSignOut: " + result + " " + messages);

                if (listener != null)
                    listener.onDone(result, messages);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/users/session/%s", info.email),
            null,
            CTK,
            info.session_token });
    }

    public void UserGetSignInStatus(final UserInfo info, final UserSigninStatusListener listener) {
        // Uses the same session URL as UserSignOut, but through HttpRequestTask. On success it
        // fills a SignInStatus from the JSON object in APIResponse's messages.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "UserGetSignInStatus: " + result + " " + messages);

                        APIResponse response = new APIResponse(messages);
                        SignInStatus status = new SignInStatus();
                        if (result && response.isSuccess()) {
                            try {
                                JSONObject json_obj = new JSONObject(response.messages);
                                status.company = jsongetString("company", json_obj);
                                status.email = jsongetString("email", json_obj);
                                status.session_token = jsongetString("session_token", json_obj);
                                status.session_issued_at = jsongetString("session_issued_at", json_obj);
                                // The two flags are true only for yes, in any letter case. If
                                // either key is missing, jsongetString returns null and
                                // toLowerCase throws NullPointerException. The catch-all below
                                // then turns that into a false result.
                                status.is_verified = jsongetString("is_verified", json_obj).toLowerCase().equals("yes");
                                status.is_deleted = jsongetString("is_deleted", json_obj).toLowerCase().equals("yes");
                            } catch (Exception e) {
                                Log.v(TAG, "Exception " + e.toString());
                                result = false;
                            }
                        } else
                            result = false;

                        // Whenever result is false the listener gets null, never a partly filled
                        // status.
                        if (listener != null)
                            listener.onUserSigninStatusDone(result, result?status:null);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                BackEndDomain + String.format("/v1.1/users/session/%s", info.email),
                null,
                CTK, info.session_token });
    }

    public void UserChangePassword(UserInfo info, final CommonListener listener) {
        // Sends the current password and the new password twice, as new and as confirmed, with the
        // session token. Success needs both the task result and APIResponse.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "ChangePassword: " + result + " " + messages);

                        if (listener != null)
                            listener.onDone(result && (new APIResponse(messages).isSuccess()), messages);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/users/session/%s/password", info.email),
            String.format("{ \"password\": \"%s\", \"new_password\": \"%s\", \"confirmed_new_password\": \"%s\"}",
                    jsonEscape(info.password), jsonEscape(info.new_password), jsonEscape(info.new_password)),
            CTK, info.session_token });
    }

    public void UserDelete(UserInfo info, final CommonListener listener) {
        // Sends an empty-string body, where UserSignOut sends null, to the deactivation path with
        // the session token. The result counts only if APIResponse also reports success.
        HttpSimpleRequestTask task = new HttpSimpleRequestTask(new HttpSimpleRequestTask.HttpSimpleRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "UserDelete: " + result + " " + messages);

                APIResponse response = new APIResponse(messages);
                if (listener != null)
                    listener.onDone(result && response.isSuccess(), messages);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/users/session/%s/deactivation", info.email),
            "",
            CTK,
            info.session_token });
    }

    public void UserResetPassword(UserInfo info, final CommonListener listener) {
        // Needs only the email. The parameter array has three elements, so no session token is
        // sent.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "UserResetPassword: " + result + " " + messages);

                        if (listener != null)
                            listener.onDone(result && (new APIResponse(messages).isSuccess()), messages);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + "/v1.1/users/password",
            String.format("{\"email\": \"%s\"}", jsonEscape(info.email)),
            CTK });
    }

    public void ResendActivation(UserInfo info, final CommonListener listener) {
        // Sends the email and password without a session token. The listener sees the raw task
        // result, not APIResponse's verdict.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "ResendActivation: " + result + " " + messages);

                        if (listener != null)
                            listener.onDone(result, messages);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + "/v1.1/users/activation/resendemail",
            String.format("{ \"email\": \"%s\", \"password\": \"%s\"}", jsonEscape(info.email), jsonEscape(info.password)),
            CTK });
    }

    //*************************************************************************
    // Device
    //*************************************************************************

    public void DeviceGetPairingToken(final UserInfo info, final DeviceGetPairingTokenListener listener) {
        // Requests a pairing key for the user with an empty body and the session token. It copies
        // pairing_key, created_at and expired_at into a DeviceParingInfo.
        HttpRequestTask task = new HttpRequestTask(new HttpRequestTask.HttpRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "DeviceGetPairingToken: " + result + " " + messages);

                APIResponse response = new APIResponse(messages);
                final DeviceParingInfo pairinfo = new DeviceParingInfo();
                // error holds the raw response on every outcome, and the same pairinfo object
                // reaches the listener even on failure.
                pairinfo.error = messages;
                if (result && response.isSuccess()) {
                    try {
                        JSONObject json_obj = new JSONObject(response.messages);
                        String pairing_token = jsongetString("pairing_key", json_obj);
                        // jsongetString swallows a missing key, so an absent field becomes null
                        // without failing the call. Only an unparsable body or another exception
                        // sets result to false.
                        pairinfo.pairing_key = pairing_token;
                        pairinfo.created_at = jsongetString("created_at", json_obj);
                        pairinfo.expired_at = jsongetString("expired_at", json_obj);
                    } catch (Exception e) {
                        Log.v(TAG, "Exception " + e.toString());
                        result = false;
                    }
                } else
                    result = false;

                if (DEBUG)
                    Log.v(TAG, "zenvivio_pairing_key: " + pairinfo.pairing_key);
                if (listener != null)
                    listener.onDeviceGetPairingTokenDone(result, pairinfo, messages);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                BackEndDomain + String.format("/v1.1/users/%s/devices/pairing_key", info.email),
                "",
                CTK,
                info.session_token });
    }

    public void DeviceGetList(final UserInfo info /*in*/, final DeviceGetListListener listener) {
        // Fetches the user's devices with a null body and the session token, and builds a
        // DeviceInfo for each entry in Devices list.
        HttpRequestTask task = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "GetDeviceList: " + result + " " + messages);

                        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
                        APIResponse response = new APIResponse(messages);

                        if (result && response.isSuccess()) {
                            try {
                                JSONObject res = new JSONObject(response.messages);

                                // Device Numbers gates the parse. A value of 0, or a missing key,
                                // which jsongetInt maps to 0, yields an empty list while result
                                // stays true. Example: a count of 2 with a two-item Devices list
                                // gives two entries. A count of 2 with no list gives none, because
                                // jsongetJSONArray returns null.
                                int device_number = jsongetInt("Device Numbers", res);
                                if (device_number > 0) {
                                    JSONArray pds = jsongetJSONArray("Devices list", res);

                                    if (pds != null) {
                                        if (pds.length() > 0) {
                                            for (int i = 0; i < pds.length(); i++) {
                                                // The loop follows the array's own length, not
                                                // Device Numbers. Only name and sid are read from
                                                // each entry, and a missing one is null.
                                                JSONObject pd = (JSONObject) pds.get(i);
                                                DeviceInfo deinfo = new DeviceInfo();
                                                deinfo.name = jsongetString("name", pd);
                                                deinfo.sid = jsongetString("sid", pd);
                                                devices.add(deinfo);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                Log.v(TAG, "JSONException " + e.toString());
                                result = false;
                            }
                        } else
                            result = false;

                        // devices is never null. On failure it is empty or holds the entries
                        // parsed before the exception.
                        if (listener != null)
                            listener.onDeviceGetListDone(result, devices, messages);
                    }
                });

        String url = BackEndDomain + String.format("/v1.1/users/%s/devices", info.email);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url, null, CTK, info.session_token });
    }

    public void DeviceRemove(UserInfo info, DeviceInfo deviceinfo, final CommonListener listener) {
        HttpDeleteTask task = new HttpDeleteTask(new HttpDeleteTask.HttpDeleteTaskCallback() {
            @Override
            public void onComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "RemoveDevice: " + result + " " + messages);

                APIResponse response = new APIResponse(messages);
                if (listener != null)
                    listener.onDone(result && response.isSuccess(), messages);
            }
        });

        // The device is identified by its sid in the path. HttpDeleteTask takes URL, CTK and
        // session token in that order, with no body.
        String url = BackEndDomain + String.format("/v1.1/users/%s/devices/%s", info.email, deviceinfo.sid);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url, CTK, info.session_token });
    }

    /**
     * Registers a device under info.email. The fourth parameter, where other calls put the session
     * token, carries pairing_key instead.
     */
    private void DeviceRegister(String pairing_key, DeviceRegisterInfo info, final CommonListener listener) {
        HttpRequestTask task = new HttpRequestTask(new HttpRequestTask.HttpRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "DeviceRegister: " + result + " " + messages);

                APIResponse response = new APIResponse(messages);
                boolean isok = result && response.isSuccess();
                if (listener != null)
                    listener.onDone(isok, messages);
            }
        });

        // The body's field names differ from the DeviceRegisterInfo fields they carry (pairingKey,
        // sid, macAddress, password), and each value goes through jsonEscape.
        final String paramsJSON = String.format("{\"orbweb_pairing_key\":\"%s\",\"orbweb_sid\":\"%s\",\"mac_address\":\"%s\",\"password\":\"%s\"}",
                jsonEscape(info.pairingKey), jsonEscape(info.sid), jsonEscape(info.macAddress), jsonEscape(info.password));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                BackEndDomain + String.format("/v1.1/users/%s/devices", info.email),
                paramsJSON,
                CTK,
                pairing_key
        });
    }

    public void DeviceSetName(UserInfo info, DeviceInfo deviceinfo, final CommonListener listener) {
        // Sends the new name with the device's sid and the session token. The listener gets the
        // raw task result with no APIResponse check.
        HttpSimpleRequestTask task = new HttpSimpleRequestTask(
                new HttpSimpleRequestTask.HttpSimpleRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "SetDeviceName: " + result + " " + messages);

                        if (listener != null)
                            listener.onDone(result, messages);
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/users/%s/devices/name", info.email),
            String.format("{\"device_name\": \"%s\", \"zenvivio_sid\": \"%s\"}", jsonEscape(deviceinfo.name), jsonEscape(deviceinfo.sid)),
            CTK, info.session_token });
    }

    //*************************************************************************
    // Device Messenger
    //*************************************************************************

    public interface MessangerSubscribeListener {
        /**
         * Called for each message on the subscribed topic, with the payload decoded into a String.
         */
        void onMessageArrived(String topic, String message);
        /**
         * Reports whether subscribe was accepted by the client. error is null on success and holds
         * the failure text otherwise.
         */
        void onSubscribeDone(boolean result, String error);
    }

    /**
     * client must be the object handed out by MessangerCreate. A null client is reported through
     * the listener, while any other type fails at the cast with ClassCastException.
     */
    public void MessengerSubscribe(Object client, final String subscribe_topic, final MessangerSubscribeListener listener) {
        if (null == client) {
            if (listener != null)
                listener.onSubscribeDone(false, "Invalid parameter.");
            return;
        }

        MqttAndroidClient mmClient = (MqttAndroidClient)client;
        if (DEBUG)
            Log.v(TAG, "MessengerSubscribe: isConnected " + mmClient.isConnected());

        // Subscribing needs a live connection. Without one the listener hears Not connected and
        // nothing is requested.
        if (!mmClient.isConnected()) {
            if (listener != null)
                listener.onSubscribeDone(false, "Not connected.");
        } else {
            try {
                // QoS 0 gives at-most-once delivery. Messages for this topic are routed to this
                // per-subscription listener, not to the logging callback installed by
                // MessangerCreate.
                mmClient.subscribe(subscribe_topic, 0, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        // A null payload becomes an empty string. Bytes are decoded with the
                        // platform default charset.
                        final String payload = (message.getPayload() != null)? new String(message.getPayload()):"";
                        if (DEBUG)
                            Log.v(TAG, "MessengerSubscribe: messageArrived " + payload);

                        if (listener != null)
                            listener.onMessageArrived(topic, payload);
                    }
                });

                // Success is reported as soon as subscribe returns. The returned token is not
                // awaited, so the broker may not have acknowledged yet.
                if (listener != null)
                    listener.onSubscribeDone(true, null);
            } catch (MqttException e) {
                if (listener != null)
                    listener.onSubscribeDone(false, e.toString());
            }
        }
    }

    /**
     * Returns true once unsubscribe is issued, without checking the connection or waiting for the
     * broker. It returns false for a null client or an MqttException.
     */
    public boolean MessengerUnSubscribe(Object client, String subscribe_topic) {
        if (null == client)
            return false;

        MqttAndroidClient mmClient = (MqttAndroidClient)client;
        try {
            mmClient.unsubscribe(subscribe_topic);
            return true;
        } catch (MqttException e) {
            if (DEBUG)
                Log.v(TAG, "MessengerUnSubscribe:  " + e.toString());
        }
        return false;
    }

    /**
     * Publishes at QoS 0 with the retained flag off, and returns true once the message is handed
     * to the client. It returns false for a null client, no connection or an MqttException. The
     * text is encoded with the default charset.
     */
    public boolean MessengerPublish(Object client, String topic, String message) {
        if (null == client)
            return false;

        MqttAndroidClient mmClient = (MqttAndroidClient)client;

        if (!mmClient.isConnected())
            return false;

        try {
            mmClient.publish(topic, message.getBytes(), 0, false);
            return true;
        } catch (MqttException e) {
            if (DEBUG)
                Log.v(TAG, "MessengerPublish:  " + e.toString());
        }
        return false;
    }

    public interface MessangerClientListener {
        /**
         * On success, client is the connected MqttAndroidClient to pass to the other Messenger
         * methods. On failure it is null and error holds the exception text.
         */
        void onConnectDone(boolean result, Object client, String error);
        /**
         * Called when an established connection drops. error is null when Paho gives no cause.
         */
        void connectionLost(String error);
    }
    /**
     * Builds a client bound to the application context, configures it, then connects
     * asynchronously. The caller receives the client only through onConnectDone(true, ...).
     */
    public void MessangerCreate(final Context context, String MQTT_Broker, final String MQTT_ClientID, String MQTT_uername, String MQTT_password,
                                final MessangerClientListener ClientListener) {

        final MqttAndroidClient mmClient =  new MqttAndroidClient(context.getApplicationContext(), MQTT_Broker, MQTT_ClientID);
        // This client-wide callback forwards only connectionLost. Arrivals and deliveries are just
        // logged, because subscribers get their messages through MessengerSubscribe's listener.
        mmClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                String err = (cause != null)? cause.toString(): null;
                if (ClientListener != null)
                    ClientListener.connectionLost(err);

                if (DEBUG)
                    Log.v(TAG, "CreateMessangerClient connectionLost: " + err);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                if (DEBUG)
                    Log.v(TAG, "CreateMessangerClient messageArrived: " + topic + ":" + new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                try {
                    if (DEBUG)
                        Log.v(TAG, "CreateMessangerClient deliveryComplete: "+token.getMessage());
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });

        if (DEBUG) {
            Log.v(TAG, "CreateMessangerClient serverUri: " + MQTT_Broker);
            Log.v(TAG, "CreateMessangerClient ClientID: " + MQTT_ClientID);
            Log.v(TAG, "CreateMessangerClient username: " + MQTT_uername);
            // The password is logged only as *** when present, so debug output never contains it.
            Log.v(TAG, "CreateMessangerClient password: " + (MQTT_password != null ? "***" : null));
            // Debug Tracer
            mmClient.setTraceCallback(new MqttTraceHandler() {
                @Override
                public void traceDebug(String tag, String message) {
                    Log.v(TAG, "traceDebug: " + tag + ":" + message);
                }

                @Override
                public void traceError(String tag, String message) {
                    Log.v(TAG, "traceError: " + tag + ":" + message);
                }

                @Override
                public void traceException(String tag, String message, Exception e) {
                    Log.v(TAG, "traceException: " + tag + ":" + message);
                }
            });
            mmClient.setTraceEnabled(true);
        }

        // With a clean session the broker keeps no subscriptions between connections, so topics
        // must be subscribed again after every connect. Paho reads both values in seconds: a 60 s
        // connect timeout and a 200 s keep-alive.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setConnectionTimeout(60);
        options.setKeepAliveInterval(200);

        try {
            // Only a broker URI starting with ssl loads the BKS keystore from the app assets and
            // installs a socket factory built from it. Other schemes use the default socket.
            if (MQTT_Broker.startsWith("ssl")) {
                InputStream keystore = context.getApplicationContext().getAssets().open("zenvivio.bks");
                try {
                    SSLSocketFactory sf = mmClient.getSSLSocketFactory(keystore, "<KEYSTORE_PASSWORD>");
                    options.setSocketFactory(sf);
                } finally {
                    // The asset stream is closed whether or not the factory is built.
                    keystore.close();
                }
            }
        } catch (IOException e) {
            // A keystore or factory error reports failure and returns before any connect is
            // attempted.
            if (ClientListener != null)
                ClientListener.onConnectDone(false, null, e.toString());
            return;
        } catch (MqttSecurityException e) {
            if (ClientListener != null)
                ClientListener.onConnectDone(false, null, e.toString());
            return;
        }
        options.setUserName(MQTT_uername);
        // MQTT_password must be non-null here, because toCharArray is called on it directly.
        options.setPassword(MQTT_password.toCharArray());

        try {
            // connect returns at once, and the outcome arrives later in onSuccess or onFailure.
            mmClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    if (DEBUG)
                        Log.v(TAG, "CreateMessangerClient onSuccess: ");

                    if (ClientListener != null)
                        ClientListener.onConnectDone(true, mmClient, null);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if (DEBUG)
                        Log.v(TAG, "CreateMessangerClient onFailure: " + throwable.toString());

                    if (ClientListener != null)
                        ClientListener.onConnectDone(false, null, throwable.toString());
                    // After an asynchronous connect failure, the listener is told first and the
                    // client is then released, so the caller never holds it.
                    releaseClient(mmClient);
                }
            });
        } catch (MqttException e) {
            if (ClientListener != null)
                ClientListener.onConnectDone(false, null, e.toString());
            // Closes the client when connect() throws synchronously. The async failure path
            // releases it in onFailure.
            mmClient.close();
        }
    }

    /**
     * Clears both callbacks first, so no connectionLost or trace call reaches the caller during
     * teardown. It then disconnects and releases the client whether the disconnect succeeds, fails
     * or throws.
     */
    public void MessangerFree(Object client) {
        if (null == client)
            return;

        final MqttAndroidClient mmClient = (MqttAndroidClient)client;

        mmClient.setCallback(null);
        mmClient.setTraceCallback(null);

        if (DEBUG)
            Log.v(TAG, "FreeMessangerClient: isConnected "+ mmClient.isConnected());

        try {
            mmClient.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    releaseClient(mmClient);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    releaseClient(mmClient);
                }
            });
        } catch (MqttException e) {
            Log.v(TAG, "FreeMessangerClient MqttException: "+ e.toString());
            releaseClient(mmClient);
        }
    }

    /**
     * Closes the client, then unregisters its Android service resources. After this the object
     * must not be passed to the other Messenger methods.
     */
    private void releaseClient(MqttAndroidClient mmClient) {
        mmClient.close();
        mmClient.unregisterResources();
    }

    //*************************************************************************
    // Device CGI
    //*************************************************************************

    public interface CGI_GetDeviceInfoListener {
        /**
         * info is always non-null. message is the raw response after normal completion, or the
         * exception text when parsing fails.
         */
        void onDeviceInfoReady(boolean result, CGIDeviceInfo info, String message);
    }

    /**
     * Sends command number 1000 to the device identified by handle and parses the JSON reply into
     * a CGIDeviceInfo.
     */
    public void CGI_GetDeviceInfo(int handle, final CGI_GetDeviceInfoListener listener) {
        if (DEBUG)
            Log.v(TAG, "CGI_GetDeviceInfo ");


        CgiRequestParams rp = new CgiRequestParams();
        rp.command = 1000;
        rp.deviceId = handle;
        rp.callback = new CgiRequestTask.CgiRequestTaskCallback() {
            @Override
            public void onReqComplete(boolean result, String response) {
                if (DEBUG)
                    Log.v(TAG, "onReqComplete " + response);

                CGIDeviceInfo di = new CGIDeviceInfo();
                // When the request fails, the empty CGIDeviceInfo and the raw response are passed
                // on with result false.
                if (result) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        di.DeviceType = jsongetString("DeviceType", jsonObject);
                        di.DeviceName = jsongetString("DeviceName", jsonObject);
                        di.SerialNum = jsongetString("SerialNum", jsonObject);
                        di.HardwareVersion = jsongetString("HardwareVersion", jsonObject);
                        di.SoftwareVersion = jsongetString("SoftwareVersion", jsonObject);

                        // Capability must hold at least six objects in fixed order: 0 is PTZ, 1 is
                        // VIDEO_QUALITY, 2 is PICTURE_ADJUSTMENT, and 3 to 5 are the yes/no flags.
                        // A missing array is turned into a JSONException so that it reaches the
                        // same failure path. A shorter array makes ja.get throw JSONException as
                        // well.
                        JSONArray ja = jsongetJSONArray("Capability", jsonObject);
                        if (ja == null)
                            throw new JSONException("Capability is missing or not an array");
                        // Each capability list is filled from its own object. A missing key leaves
                        // that list without entries, because jsoninsertJSONArray only logs the
                        // error.
                        jsoninsertJSONArray("PTZ", (JSONObject) ja.get(0), di.PTZ);
                        jsoninsertJSONArray("VIDEO_QUALITY", (JSONObject) ja.get(1), di.VIDEO_QUALITY);
                        jsoninsertJSONArray("PICTURE_ADJUSTMENT", (JSONObject) ja.get(2), di.PICTURE_ADJUSTMENT);
                        // A flag is true only for yes, in any letter case; a missing or different
                        // value gives false.
                        di.SUPPORT_NOTIFY = jsongetBoolByString("SUPPORT_NOTIFY", (JSONObject) ja.get(3), "yes");
                        di.SUPPORT_PUSHTOTALK = jsongetBoolByString("SUPPORT_PUSHTOTALK", (JSONObject) ja.get(4), "yes");
                        di.SUPPORT_FISHEYE = jsongetBoolByString("SUPPORT_FISHEYE", (JSONObject) ja.get(5), "yes");
                    } catch (JSONException e) {
                        // Reports false with the partly filled di and the exception text, then
                        // returns so the listener is not called a second time below.
                        if (listener != null)
                            listener.onDeviceInfoReady(false, di, e.toString());
                        return;
                    }
                }

                if (listener != null)
                    listener.onDeviceInfoReady(result, di, response);
            }
        };
        new CgiRequestTask(rp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CGI_GetRtspInfoListener {
        void onRtspInfoReady(boolean result, CGIRtspInfo rtspinfo, String message);
    }

    /**
     * Sends command 1004. username and password reach CgiRequestTask as execute arguments, not as
     * fields of rp.
     */
    public void CGI_GetRTSPInfo(int handle, String username, String password, final CGI_GetRtspInfoListener listener) {
        CgiRequestParams rp = new CgiRequestParams();
        rp.command = 1004;
        rp.deviceId = handle;
        rp.callback = new CgiRequestTask.CgiRequestTaskCallback() {
            @Override
            public void onReqComplete(boolean result, String response) {
                CGIRtspInfo rtspinfo = new CGIRtspInfo();
                if (DEBUG)
                    Log.v(TAG, "CGI_GetRTSPInfo "+result +" " + response);

                if (result) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing MAX_Channels or STATUS reads as 0 through jsongetInt.
                        rtspinfo.MAX_Channels = jsongetInt("MAX_Channels", jsonObject);
                        rtspinfo.STATUS = jsongetInt("STATUS", jsonObject);

                        JSONArray ja = jsongetJSONArray("AliveUrl", jsonObject);
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject pd = (JSONObject) ja.get(i);
                                int channeID = jsongetInt("CHANNEL_ID", pd);
                                String urlstr = jsongetString("URL", pd);
                                // URLs are keyed by CHANNEL_ID, so a repeated id overwrites the
                                // earlier URL. An entry without CHANNEL_ID is stored under 0.
                                rtspinfo.AliveUrls.put(channeID, urlstr);
                            }
                        }
                    } catch (JSONException e) {
                        if (listener != null)
                            listener.onRtspInfoReady(false, rtspinfo, e.toString());
                        return;
                    }
                }

                if (listener != null)
                    listener.onRtspInfoReady(result, rtspinfo, response);
            }
        };

        new CgiRequestTask(rp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
    }

    /**
     * Sends command 1001. wifiaps and paringkey are passed to the task in that order.
     */
    public void CGI_SendParingReq(String paringkey, String wifiaps, int handle, final CommonListener listener) {
        CgiRequestParams rp = new CgiRequestParams();
        rp.command = 1001;
        rp.deviceId = handle;
        rp.callback = new CgiRequestTask.CgiRequestTaskCallback() {
            @Override
            public void onReqComplete(boolean result, String response) {
                // A failed request reports -1 as its message, the same code used for an unparsable
                // reply.
                if (!result) {
                    if (listener != null)
                        listener.onDone(false, "-1");
                    return;
                }

                // status starts at -1, so an unparsable body counts as failure. A missing STATUS
                // key reads as 0 through jsongetInt and therefore counts as success.
                int status = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsongetInt("STATUS", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any nonzero status fails with that number as text; for example, 3 gives
                // onDone(false, "3"), while 0 gives onDone(true, "0").
                if (status != 0) {
                    if (listener != null)
                        listener.onDone(false, String.valueOf(status));
                } else {
                    if (listener != null)
                        listener.onDone(true, "0");
                }
            }
        };
        new CgiRequestTask(rp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifiaps, paringkey);
    }

    public interface PhoneGetInfoListener {
        /**
         * info is never null, though it may be empty or shorter than the server's array.
         */
        void onPhoneGetInfoDone(boolean result, List<PhoneInfo> info);
    }

    /**
     * Looks up phone records for the android platform using phoneinfo's email and uuid in the path
     * and info's session token.
     */
    public void PhoneGetInfo(final UserInfo info, final PhoneInfo phoneinfo, final PhoneGetInfoListener listener) {

        HttpRequestTask getTask = new HttpRequestTask(
                new HttpRequestTask.HttpRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "PhoneGetList: " + result + " " + messages);

                        List<PhoneInfo> getphoneinfo = new ArrayList<PhoneInfo>();
                        APIResponse response = new APIResponse(messages);

                        if (result && response.isSuccess()) {
                            JSONArray json_array;
                            try {
                                // The body must be a JSON array. Each element is then parsed on
                                // its own.
                                json_array = new JSONArray(response.messages);
                                if (json_array.length() > 0) {
                                    for (int i = 0; i < json_array.length(); i++) {
                                        PhoneInfo p = new PhoneInfo();
                                        // An element whose fields raise a JSONException is logged
                                        // and skipped without failing the whole call.
                                        try {
                                            JSONObject json_obj = (JSONObject) json_array.get(i);
                                            p.uuid = jsongetString("uuid", json_obj);
                                            p.platform = jsongetString("platform", json_obj);
                                            p.phone_name = jsongetString("phone_name", json_obj);
                                            p.pushtoken = jsongetString("pushtoken", json_obj);
                                            p.created_date = jsongetString("created_date", json_obj);
                                            p.updated_date = jsongetString("updated_date", json_obj);
                                            getphoneinfo.add(p);
                                        } catch (JSONException e) {
                                            Log.v(TAG, "JSONException " + e.toString());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Only a body that is not a JSON array fails the call.
                                Log.v(TAG, "JSONException " + e.toString());
                                result = false;
                            }
                        } else
                            result = false;

                        if (listener != null)
                            listener.onPhoneGetInfoDone(result, getphoneinfo);
                    }
                });

        String url = BackEndDomain + String.format("/v1.1/mobile/app/info/%s/%s/%s",
                "android", phoneinfo.email, phoneinfo.uuid);
        getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url, null, CTK, info.session_token });
    }

    /**
     * Registers a phone with its password, uuid and phone_name. No pushtoken is sent, and the
     * fourth parameter is null because no session token is used.
     */
    public void PhoneAddInfo(final PhoneInfo info, final CommonListener listener) {
        HttpRequestTask task = new HttpRequestTask(new HttpRequestTask.HttpRequestTaskCallback() {
            @Override
            public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                if (DEBUG)
                    Log.v(TAG, "PhoneAddInfo: " + result + " " + messages);

                if (listener != null)
                    listener.onDone(result && (new APIResponse(messages).isSuccess()), messages);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/mobile/app/info/%s/%s", "android", info.email),
            String.format("{\"password\":\"%s\", \"uuid\":\"%s\",\"phone_name\":\"%s\"}", jsonEscape(info.password), jsonEscape(info.uuid), jsonEscape(info.phone_name)),
            CTK, null });
    }

    /**
     * Unlike PhoneAddInfo, this also sends pushtoken and carries the session token from info. The
     * email in the path comes from phoneinfo.
     */
    public void PhoneUpdateInfo(UserInfo info, PhoneInfo phoneinfo, final CommonListener listener) {
        HttpSimpleRequestTask addTask = new HttpSimpleRequestTask(
                new HttpSimpleRequestTask.HttpSimpleRequestTaskCallback() {
                    @Override
                    public void onPostComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "PhoneUpdateInfo: " + result + " " + messages);

                        APIResponse response = new APIResponse(messages);
                        if (listener != null)
                            listener.onDone(result && response.isSuccess(), messages);
                    }
                });

        String paramsJSON = String.format("{\"password\":\"%s\",\"pushtoken\":\"%s\",\"uuid\":\"%s\",\"phone_name\":\"%s\"}", jsonEscape(phoneinfo.password), jsonEscape(phoneinfo.pushtoken), jsonEscape(phoneinfo.uuid), jsonEscape(phoneinfo.phone_name));
        addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
            BackEndDomain + String.format("/v1.1/mobile/app/info/%s/%s", "android", phoneinfo.email),
            paramsJSON,
            CTK, info.session_token });
    }

    /**
     * HttpDeleteTask receives the JSON body as a fourth parameter after URL, CTK and token,
     * whereas DeviceRemove passes only three.
     */
    public void PhoneDelete(final UserInfo info, final PhoneInfo phoneinfo, final CommonListener listener) {
        HttpDeleteTask delTask = new HttpDeleteTask(
                new HttpDeleteTask.HttpDeleteTaskCallback() {
                    @Override
                    public void onComplete(boolean result, String messages, Headers headers, int code) {
                        if (DEBUG)
                            Log.v(TAG, "PhoneDelete: " + result + " " + messages);

                        APIResponse response = new APIResponse(messages);
                        if (listener != null)
                            listener.onDone(result && response.isSuccess(), messages);
                    }
                });

        String url = BackEndDomain + String.format("/v1.1/mobile/app/info/%s/%s", "android", phoneinfo.email);
        String params = String.format("{\"password\":\"%s\", \"uuid\":\"%s\"}", jsonEscape(phoneinfo.password), jsonEscape(phoneinfo.uuid));

        delTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url, CTK, info.session_token, params });
    }

    /**
     * getString also renders non-string values as text. The chars are re-read as ISO-8859-1 bytes
     * and decoded as UTF-8, which rebuilds UTF-8 text that arrived as Latin-1; for example, the
     * two chars Ã© become é. Chars above 255 cannot be encoded in ISO-8859-1 and turn into ?. A
     * missing key returns null.
     */
    public static String jsongetString(String key, JSONObject obj) {
        String result = null;
        try {
            result = new String(obj.getString(key).getBytes("ISO-8859-1"),"UTF-8");
        } catch (JSONException|UnsupportedEncodingException e) {
            result = null;
        }

        return result;
    }

    /**
     * The value is lowercased before comparison, so string has to be lower case to ever match. A
     * missing key gives false.
     */
    public boolean jsongetBoolByString(String key, JSONObject res, String string) {
        boolean result = false;
        try {
            String enabled = res.getString(key);
            if (enabled != null) {
                if (enabled.toLowerCase().equals(string))
                    result = true;
            }
        } catch (JSONException e) {
        }

        if (DEBUG)
            Log.v(TAG,"jsongetBoolByString: "+key + " " + result);
        return result;
    }

    /**
     * Reads the value as text and parses it, so numbers and numeric strings both work. A missing
     * key gives 0, and only JSONException is caught.
     */
    public double jsongetDouble(String key, JSONObject obj) {
        double result = 0;
        try {
            result = Double.parseDouble(obj.getString(key));
        } catch (JSONException e) {
            result = 0;
        }

        return result;
    }

    /**
     * getInt also accepts numeric strings and truncates decimals; for example, 2.9 reads as 2. A
     * missing or non-numeric value gives 0, so callers treat 0 and missing alike.
     */
    public int jsongetInt(String key, JSONObject obj) {
        int result = 0;
        try {
            result = obj.getInt(key);
        } catch (JSONException e) {
            result = 0;
        }

        return result;
    }

    /**
     * Same rules as jsongetInt, but for long values; a missing or non-numeric value again gives 0.
     */
    public long jsongetLong(String key, JSONObject obj) {
        long result = 0;
        try {
            result = obj.getLong(key);
        } catch (JSONException e) {
            result = 0;
        }

        return result;
    }

    /**
     * Returns null when the key is missing or its value is not an array, because the cast failure
     * is caught along with everything else. Errors are logged even when DEBUG is off.
     */
    public JSONArray jsongetJSONArray(String key, JSONObject res) {
        JSONArray result = null;
        if (DEBUG)
            Log.d(TAG, "jsongetJSONArray " + key);
        try {
            result = (JSONArray) res.get(key);
        } catch (Exception e) {
            Log.d(TAG,"jsongetJSONArray Error = "+e.toString());
            result = null;
        }
        return result;
    }

    /**
     * Appends each element as text to datalist, which must be non-null. A missing key leaves
     * datalist unchanged, and an error partway keeps the elements already added.
     */
    public void jsoninsertJSONArray(String key, JSONObject res, ArrayList<String> datalist) {
        if (DEBUG)
            Log.d(TAG,"jsoninsertJSONArray "+key);

        try {
            JSONArray pds = res.getJSONArray(key);
            if (pds != null) {
                if (pds.length() > 0) {
                    for (int i = 0; i < pds.length(); i++) {
                        String capa = pds.getString(i);
                        if (DEBUG)
                            Log.d(TAG, "Support " + key + ":" + capa);

                        if (capa != null)
                            datalist.add(capa);
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG,"jsoninsertJSONArray Error = "+e.toString());
        }
    }

    public interface DeviceGetListListener {
        /**
         * devices is never null. message is the raw response text.
         */
        void onDeviceGetListDone(boolean result, List<DeviceInfo> devices, String message);
    }

    public interface DeviceGetPairingTokenListener {
        /**
         * info is always a fresh object whose error field holds the raw response, even on failure.
         */
        void onDeviceGetPairingTokenDone(boolean result, DeviceParingInfo info, String message);
    }

    public interface CommonListener {
        /**
         * Shared by calls that only report success. message is usually the raw response text, but
         * CGI_SendParingReq passes its status number as text.
         */
        void onDone(boolean result, String message);
    }

    public interface UserSigninStatusListener {
        /**
         * status is null whenever result is false.
         */
        void onUserSigninStatusDone(boolean result, SignInStatus status);
    }

    public interface UserSigninListener {
        /**
         * info is the clone made in UserSignIn, never the caller's object, and carries the raw
         * response in error.
         */
        void onUserSigninDone(boolean result, UserInfo info);
    }

    public interface UserCreateListener {
        /**
         * message is the raw response text on both outcomes.
         */
        void onUserCreateDone(boolean result, String message);
    }

}
