/*
 * Builds a JSON body of device details (tab-joined build strings, filtered /proc/cpuinfo, IMSI,
 * IMEI, root indicators, language) and POSTs it with credentials to log in or confirm a
 * registration, or with the account's session and device token to sync. Each request gets its URL
 * from serverUrl, whose base comes from a shared preference, and its connection from
 * openConnection, which picks a TLS setup by host. Sync also reads device_id and last_track_id
 * from the first row of the users table, holding UserDatabaseHelper.DB_LOCK, and takes the account
 * from AccountManager. A status other than 200 or 201 becomes an error response that carries the
 * code and the message.
 */
package com.galmelor.pointer.lib.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.auth.response.SyncResponse;
import com.galmelor.pointer.lib.auth.response.TokenResponse;
import com.galmelor.pointer.lib.error.LabelException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    /**
     * Joins SDK level, manufacturer, model, device, product and display with tabs, in that order;
     * buildBaseJson sends the result as os_build.
     */
    public static String getDeviceInfo() {
        return Integer.toString(Build.VERSION.SDK_INT)+"\t"+
                Build.MANUFACTURER+"\t"+
                Build.MODEL+"\t"+
                Build.DEVICE +"\t"+
                Build.PRODUCT +"\t"+
                Build.DISPLAY;
    }

    /**
     * isRooted looks for a file named su in each of these eight directories; a hit in any one of
     * them counts as rooted.
     */
    private static final String rootPaths[] = {"/sbin/",
            "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"
    };

    /**
     * Each pattern is anchored at the start of a line and ignores case, and matches() needs the
     * whole line, which the trailing ".*" allows; readCpuInfo drops every line that one of these
     * five patterns matches.
     */
    private static final Pattern bogoMipsPattern = Pattern.compile("^BogoMIPS.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern processorPattern = Pattern.compile("^processor.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern cpuVariantPattern = Pattern.compile("^CPU variant.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern cpuPartPattern = Pattern.compile("^CPU part.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern cpuRevisionPattern = Pattern.compile("^CPU revision.*", Pattern.CASE_INSENSITIVE);

    /**
     * The kept lines are joined with no separator, so "Hardware : X" and "Features : Y" end up in
     * one run-on string. Any IOException, a missing file included, returns whatever was read so
     * far, which may be "".
     */
    static String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String temp;
                while ((temp = reader.readLine()) != null) {
                    // Blank and whitespace-only lines are dropped before the patterns are tested.
                    if ("".equals(temp.trim())) continue;
                    if (bogoMipsPattern.matcher(temp).matches()) continue;
                    if (processorPattern.matcher(temp).matches()) continue;
                    if (cpuPartPattern.matcher(temp).matches()) continue;
                    if (cpuRevisionPattern.matcher(temp).matches()) continue;
                    if (cpuVariantPattern.matcher(temp).matches()) continue;
                    sb.append(temp);
                }
            } finally {
                // Closing in finally frees the reader even when readLine throws; an IOException
                // from close is swallowed by the outer catch.
                reader.close();
            }
        } catch (IOException ignored) {
        }
        return sb.toString();
    }
    /**
     * Returns IMSI or ""
     */
    static String getImsi(Context context) {
        // A missing telephony service, a null id, and a SecurityException (READ_PHONE_STATE not
        // granted) all give "", so buildBaseJson always receives a non-null string.
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(null == telephonyManager) return "";
        try {
            final String imsi = telephonyManager.getSubscriberId();
            if(null == imsi) return "";
            return imsi;
        } catch (SecurityException ignored) {
        }
        return "";
    }

    /**
     * Returns IMEI or ""
     */
    static String getImei(Context context) {
        // Follows the same fallback as getImsi: a null service, a null id or a SecurityException
        // all give "".
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(null==telephonyManager)return "";
        try {
            final String imei = telephonyManager.getDeviceId();
            if (null == imei) return "";
            return imei;
        } catch (SecurityException ignored) {

        }
        return "";
    }

    /**
     * Always returns "", so the bluetooth_id field that buildBaseJson sends is always empty.
     */
    static String getBluetoothId(Context context) {
        return "";
    }
    /**
     * exists() is true for a file or a directory named su. The first path that has one ends the
     * scan with true, and only after all eight miss does the package check run.
     */
    static boolean isRooted(Context context) {
        // check for an su binary in the usual locations
        for (String path : rootPaths) {
            File su = new File(path, "su");
            if (su.exists()) {
                return true;
            }
        }
        // check if we can check super user package
        final String superuserPackage = "eu.chainfire.supersu";
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // reaching the next line means it is present.
            pm.getPackageInfo(superuserPackage, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        return false; // otherwise
    }

    /**
     * Builds the body that login and sync share. rooted is sent as 1 or 0 and locale as the
     * language code only, for example "en". The method returns null only on a JSONException, and
     * both callers then stop without sending anything.
     */
    @SuppressLint("HardwareIds")
    static JSONObject buildBaseJson(String email, Context context) {
        final JSONObject json = new JSONObject();
        try{
            json.put("email", email)
                    .put("android_id", Settings.Secure.getString(
                            context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("bluetooth_id", getBluetoothId(context))
                    .put("imsi", getImsi(context))
                    .put("imei", getImei(context))
                    .put("cpuinfo", readCpuInfo())
                    .put("os_build", getDeviceInfo())
                    .put("rooted",isRooted(context) ? 1 : 0)
                    .put("locale", Locale.getDefault().getLanguage());
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * A non-null registrationCode sends func register_confirm together with reg_code; otherwise
     * func is login. The method returns null on any exception, on a host mismatch or on a failed
     * body build. It returns an error TokenResponse for a status other than 200 or 201, a parsed
     * one for a non-empty body, and TokenResponse(500, "") for an empty body.
     */
    public static TokenResponse registerOrLogin(String email, String password, boolean register,
                                                String registrationCode, Context context) {

        HttpURLConnection connection = null;
        try {
            URL url = serverUrl(context, "/registrator/");
            connection = openConnection(context,url);
            final JSONObject json = buildBaseJson(email, context);
            if(null == json){
                // The connection is already open at this point, so this early return has to
                // release it.
                if(null!=connection)connection.disconnect();
                return null;
            }
            json.put("pass", password);
            if (null != registrationCode) {
                json.put("reg_code", registrationCode);
                json.put("func", "register_confirm");
            } else json.put("func", "login");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
            connection.setRequestProperty("User-Agent", context.getString(R.string.app_name)
                    +" "+getAppVersion(context));
            connection.setRequestProperty("Accept", "application/json");
            // The fixed length is counted in UTF-8 bytes, not in characters, so it matches exactly
            // what gets written; "é", for example, counts as 2.
            final byte uploadData[] = json.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(uploadData.length);
            connection.connect();
            // If the host of connection.getURL() differs from the host that was requested, the
            // method returns null before any password is written.
            if(!url.getHost().equals(connection.getURL().getHost())){
                connection.disconnect();
                return null;
            }
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                out.write(uploadData);
                out.flush();
            } finally {
                out.close();
            }
            // Only 200 and 201 count as success. Any other code is logged and returned with the
            // server's message, and the body is not read.
            if((200 != connection.getResponseCode()) && (201 != connection.getResponseCode())){
                Log.e("User", connection.getResponseMessage());
                return new TokenResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
            @SuppressWarnings("BooleanMethodIsAlwaysInverted") final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            try {
                String str;
                final StringBuilder sb = new StringBuilder();
                // readLine strips line breaks, so the text is rebuilt without them; JSON treats
                // them only as whitespace between tokens.
                while (null != (str = reader.readLine())) {
                    sb.append(str);

                }
                // A malformed body makes new JSONObject throw JSONException, which the catch below
                // turns into null.
                if (0 < sb.length()) return new TokenResponse(new JSONObject(sb.toString()));
                else return new TokenResponse(500,"");
            } finally {
                reader.close();
            }


        } catch (Exception e) {
            // Every failure here, whether I/O, TLS setup or JSON, is printed and ends in the null
            // below.
            e.printStackTrace();
        } finally {
            if(null!=connection)connection.disconnect();
        }
        return null;
    }
    static HttpsURLConnection openCertPinnedConnection(Context context, URL url)
            throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {

        // Load the CA from the assets
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Trust comes only from the CA in this asset. It is stored under the alias "ca" in a fresh
        // keystore, and a TrustManagerFactory built on that keystore feeds the TLS context whose
        // socket factory the connection uses.
        final InputStream caInput = new BufferedInputStream(
                context.getResources().getAssets().open("dev_pointer_cert256.pem"));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) sets up an empty keystore; calling setCertificateEntry on one that was
        // never loaded throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context1 = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom leaves
        // the default source in place.
        context1.init(null, tmf.getTrustManagers(), null);

        // Tell the URLConnection to use a SocketFactory from our SSLContext
        final HttpsURLConnection connection =
                (HttpsURLConnection)url.openConnection();
        connection.setSSLSocketFactory(context1.getSocketFactory());
        connection.setRequestProperty("User-Agent", context.getString(R.string.app_name)
                +" "+getAppVersion(context));
        return connection;
    }
    public static int getStoredDeviceId(Context context) {
        // DB_LOCK is held for the whole open, query and close. The query has limit "1" and no
        // ordering, so it reads whichever row comes first. An empty table gives -1, which is also
        // the column default, so "no row" and "unset id" look the same.
        synchronized(UserDatabaseHelper.DB_LOCK){
            SQLiteDatabase db = new UserDatabaseHelper(context).getReadableDatabase();
            try {
                final Cursor c = db.query("users", new String[]{"device_id"}, null, null, null, null,
                        null, "1");
                try {
                    if (c.moveToFirst()) return c.getInt(0);
                }finally {
                    c.close();
                }
            }finally {
                // The database is closed on every path, including the return from inside the
                // cursor block.
                db.close();
            }
        }
        return -1;
    }
    /**
     * Server address: the default is the real server; the preference key_auth_server_url (for
     * example a stand-in server's "http://127.0.0.1:port") replaces it.
     */
    static URL serverUrl(Context context, String path) throws MalformedURLException {
        // path is appended to the base as it is, so with path "/sync/" the base must end without a
        // slash to avoid "//".
        return new URL(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_auth_server_url", "https://api.example") + path);
    }
    /**
     * Picks trust by host. The main host uses the platform's default trust managers, because init
     * with null managers loads the defaults. Plain http is opened only to 127.0.0.1 (a stand-in
     * server); any other host not handed to ConnectionFactory goes through openCertPinnedConnection.
     */
    static HttpURLConnection openConnection(Context context, URL url)
            throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        // Main server: SSLContext with the platform's default trust managers
        if(url.getHost().equals("api.example")) {
            SSLContext context1 = SSLContext.getInstance("TLS");
            context1.init(null, null, new SecureRandom());

            // Tell the URLConnection to use a SocketFactory from our SSLContext
            final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setSSLSocketFactory(context1.getSocketFactory());
            connection.setRequestProperty("User-Agent", context.getString(R.string.app_name)
                    +" "+getAppVersion(context));
            return connection;
        }
        if(url.getHost().equals(""))
            return ConnectionFactory.create(context, url);
        if("http".equals(url.getProtocol()) && "127.0.0.1".equals(url.getHost()))
            return (HttpURLConnection) url.openConnection();
        // Every host not matched above, https loopback included, trusts only the CA from the
        // asset.
        return openCertPinnedConnection(context, url);
    }
    public static Account getAccount(Context context, AccountManager accountManager){
        // Returns the account only when exactly one account of type com.galmelor.pointer exists.
        // Zero accounts, several accounts, or a SecurityException all give null.
        Account account = null;
        try {

            // Callers may pass null, as syncAccount does, and then the manager is fetched from the
            // context.
            if (null == accountManager) accountManager = AccountManager.get(context);
            final Account[] accountList = accountManager.getAccountsByType("com.galmelor.pointer");
            if(1==accountList.length)account = accountList[0];
        } catch (SecurityException ignored) {
        }
        return account;
    }
    public static int getLastTrackId(Context context) {
        // Reads last_track_id the same way getStoredDeviceId reads device_id; an empty table gives
        // 0, which matches the column default.
        synchronized(UserDatabaseHelper.DB_LOCK){
            SQLiteDatabase db = new UserDatabaseHelper(context).getReadableDatabase();
            try {
                final Cursor c = db.query("users", new String[]{"last_track_id"}, null, null, null, null,
                        null, "1");
                try {
                    if (c.moveToFirst()) return c.getInt(0);
                }finally {
                    c.close();
                }
            }finally {
                db.close();
            }
        }
        return 0;
    }
    public static String getAppVersion(Context context){
        // The versionName of this package goes into the User-Agent as "<app name> <version>"; if
        // the package lookup fails, the version is "".
        try {
            final Context c = context.getApplicationContext();
            return c.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static SyncResponse syncAccount(Context context, int sessionParentTrackId)
            throws AuthException, LabelException, IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {
        // With no single account this throws AuthException. All other failures propagate as
        // exceptions, except a failed body build, which returns null.
        final Account account = getAccount(context,null);
        if(null==account) throw new AuthException();
        AccountManager accountManager = AccountManager.get(context);
        // peekAuthToken returns only a token that is already cached and never prompts, so the
        // session may be null. JSONObject.put with a null value drops the session key instead of
        // sending null.
        String session = accountManager.peekAuthToken(account, "com.galmelor.pointer");
        String token = accountManager.getUserData(account,"com.galmelor.pointer.auth.device");
        final JSONObject json = buildBaseJson(account.name, context);
        if(null == json) return null;
        final String gl_ext = ACRA.getErrorReporter().getCustomData("GL_EXT");

        json.put("func","sync").put("session", session)
                .put("token", null == token ? "" : token)
                .put("last_track_id", getLastTrackId(context))
                .put("parent_id", sessionParentTrackId)
                .put("GL_EXT", null == gl_ext ? "" : gl_ext)
                .put("device_id", getStoredDeviceId(context));
        // The connection is opened only after the body has been built, so an early return above
        // leaves nothing to release.
        HttpURLConnection connection = openConnection(context, serverUrl(context, "/sync/"));
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", context.getString(R.string.app_name)
                +" "+getAppVersion(context));
        connection.setRequestProperty("Content-Type", "application/json; charset=utf8");
        connection.setRequestProperty("Accept", "application/json");

        final byte uploadData[] = json.toString().getBytes("UTF-8");
        connection.setFixedLengthStreamingMode(uploadData.length);
        connection.connect();
        try {
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                out.write(uploadData);
                out.flush();
            } finally {
                out.close();
            }
            // The same success rule as in registerOrLogin applies: only 200 or 201 leads to the
            // body being read.
            if ((200 != connection.getResponseCode()) && (201 != connection.getResponseCode())) {
                Log.e("User", connection.getResponseMessage());
                return new SyncResponse(connection.getResponseCode(), connection.getResponseMessage());
            }
            final StringBuilder sb = new StringBuilder();
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            try {
                String str;
                while (null != (str = reader.readLine())) {
                    sb.append(str);
                }
                // An empty body is parsed here as well, so "" throws JSONException to the caller
                // instead of producing an error response.
                return new SyncResponse(new JSONObject(sb.toString()));
            } finally {
                reader.close();
            }
        }finally {
            connection.disconnect();
        }
    }

    /**
     * Matches only syncs for this account under authority com.galmelor.pointer; a null account never
     * matches. getCurrentSyncs requires the READ_SYNC_STATS permission.
     */
    public static boolean isSyncing(Account account) {
        List<SyncInfo> syncInfos = ContentResolver.getCurrentSyncs();
        for (SyncInfo syncInfo : syncInfos) {
            // Both the account and the authority must match; a sync of the same account under
            // another authority does not count.
            if (syncInfo.account.equals(account) && "com.galmelor.pointer".equals(syncInfo.authority)) {
                return true;
            }
        }
        return false;
    }

}
