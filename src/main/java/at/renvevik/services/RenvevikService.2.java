package at.renvevik.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import at.renvevik.core.AppConfiguration;
import at.renvevik.db.DB;
import at.renvevik.model.Person;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class RenvevikService {
    private static final String TAG = "RenvevikService";



    public interface ProgressIndicatorStateListener {
        void showIndicator();
        void hideIndicator();
    }

    public static final String VALUE_PLATFORM = "android";

    public static final String VALUE_ACCEPT = "application/json";

    public static final String VALUE_CONTENT_TYPE_APP_JSON = "application/json";
    public static final String VALUE_CONTENT_TYPE_APP_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

    private static final String VALUE_CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";

    private static final String VALUE_CONTENT_TYPE_MULTIPART_WITH_BOUNDARY = "multipart/form-data" + ";boundary=*****";

    private static final String VALUE_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded; charset=utf-8";

    public static final String VALUE_HEADER_FOR_NEW_API_VERSION = "application/at.renvevik.renvevik.central-v3.0+json";

    private static final String VALUE_TYPE_USER_ROLE_ADULT = "ADULT";


    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();



    private Context context;
    private ProgressIndicatorStateListener progressIndicatorCallback;
    private SSLContext sslContext;


    private AppConfiguration appConfig = null;

    private DB db;

    private String platformVersion = "";

    private String token;


    private HashSet<String> modules;
    private HashSet<String> roles;


    private ObjectMapper mapper = null;

    private Person personSelf = null;



    // Builds a URL-encoded form body ("key=value&key=value") from the given parameters.
    private static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs follow the map's iteration order, and an empty map yields "". A null key or value
        // makes URLEncoder throw.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }


    /**
     * Only these references are cleared. Token, modules, roles and personSelf survive, and
     * getResources fails until createService runs again.
     */
    public void detachService() {
        this.context = null;
        progressIndicatorCallback = null;
        this.appConfig = null;
        this.db = null;
        this.mapper = null;
        this.sslContext = null;
    }

    /**
     * Must run before any other use. Calling it again rebuilds all state below.
     */
    public void createService(Context context, ProgressIndicatorStateListener progressIndicatorCallback) {
        this.progressIndicatorCallback = progressIndicatorCallback;

        this.context = context;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Produces "versionName-versionCode", for example "2.4.1-57". If the lookup fails, the
            // previous value stays (initially "").
            platformVersion = String.format(Locale.getDefault(), "%s-%d", pInfo.versionName, pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.tag(TAG).e(e);
        }

        appConfig = new AppConfiguration(context.getApplicationContext());

        this.db = DB.getInstance(context);

        mapper = new ObjectMapper();
        // Unknown JSON fields are skipped instead of failing deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // This replaces the process-wide cookie handler on every call, so cookies from an earlier
        // createService are dropped.
        CookieHandler.setDefault(new CookieManager());

        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null arguments make JSSE use its default key managers, trust managers and random
            // source. A failure here is only logged, leaving sslContext null.
            sslContext.init(null, null, null);
        } catch (Exception e) {
            Timber.tag(TAG).e(e);
        }

    }

    private Resources getResources(){
        return this.context.getResources();
    }

}
