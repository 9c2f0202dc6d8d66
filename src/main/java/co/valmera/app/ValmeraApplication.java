/*
 * Holds process-wide state and startup for the app. onCreate configures the CleverTap, Facebook
 * and Intercom SDKs, creates the event buses, builds the component that fills the @Inject fields,
 * and starts the image loader. Static fields such as instance, appContext, playerMode and
 * userAgentSuffix are read by the static helpers. The offline media stack is built lazily and
 * once: download directory, then a shared database provider, then a SimpleCache, then the
 * DownloadManager and its wrapper. Media keys come from native strings in the api-keys library,
 * hashed to hex with MD5 and handed to the AES sources and sinks.
 */
package co.valmera.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import co.valmera.app.data.model.chatV2.events.SocketEventRxBus;
import co.valmera.app.data.model.dynamiccards.safetynet.SafetyNetResponse;
import co.valmera.kic.R;

import app.core.main.data.DataManager;
import app.core.main.data.source.remote.AppComponent;
import app.core.main.data.source.repository.UserRepository;
import app.core.main.di.component.AppComponentBuilder;
import app.core.main.di.component.AppComponentHolder;
import app.core.main.di.module.AppModule;
import app.core.main.events.bus.EventBus;
import app.core.main.ui.base.offline.download.AppSocketManager;
import app.core.main.ui.base.offline.download.DownloadManagerWrapper;
import app.core.main.ui.base.session.UserSessionManager;
import app.core.main.utils.AnalyticsManager;
import app.core.main.utils.FreshchatKeys;
import app.core.main.utils.Logger;
import app.core.main.utils.rx.ThreadSchedulers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CTPushNotificationListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSink;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import f.m.a.f.b.a;

import io.intercom.android.sdk.Intercom;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.inject.Inject;

import timber.log.Timber;

import org.json.JSONObject;

/**
 * Also receives CleverTap notification-click callbacks; onCreate registers this object as the
 * listener only when AnalyticsManager returns a CleverTap instance.
 */
public class ValmeraApplication extends Application implements CTPushNotificationListener {
    public static final String TAG = ValmeraApplication.class.getSimpleName();
    public static int lastTheme = -1;
    public static boolean firstLaunch = true;
    public static ValmeraApplication instance;
    /**
     * Set to this application in onCreate, right after super.onCreate. getAppContext and
     * getAndroidId read it, so before that the first returns null and the second throws.
     */
    public static Context appContext;
    /**
     * Filled from the valmera_org_code string resource in onCreate and added as orgCode to each
     * notification-click analytics payload.
     */
    public static String orgCode = null;
    public static SMFeedbackFragment feedbackFragment = null;
    public boolean isFirstRun = true, isRegistered = false;
    public static boolean isDebugLogging = true;
    public static boolean isAnalyticsEnabled = true;
    public static boolean isNotificationsEnabled = true;
    public static String openEventName = "APP_OPEN";
    public SafetyNetResponse safetyNetResult = null;
    public int currentOrgId = -1;
    public int currentLiveSessionId = -1;
    public static boolean isTrackingEnabled = true;
    public static boolean isFacebookConfigured = false;
    public static Boolean trueValue = Boolean.TRUE;

    // Exoplayer Offline Module
    public com.google.android.exoplayer2.upstream.cache.Cache downloadCache;
    public RequestQueue requestQueue;

    public static int dataSourceMode = -1;

    /**
     * Read by the lambda in createDataSourceFactory each time a source is created, not when the
     * factory is built. setPlayerMode therefore also changes what factories handed out earlier
     * produce. The default 2 takes the new-magic-key branch.
     */
    public static int playerMode = 2;
    /**
     * Appended to getMagic() before hashing in buildMagicKey, so content encrypted under one
     * suffix decrypts only while that same suffix is set.
     */
    public static String userAgentSuffix = "";

    public EventBus chatEventBus;
    public EventBus pollEventBus;
    public EventBus roomEventBus;
    public EventBus rxBus;

    public SocketEventRxBus socketEventRxBus;
    public SocketEventRxBus socketEventRxBusSecondary;


    public File downloadDirectory;
    public DownloadManager downloadManager;
    public DownloadManagerWrapper downloadService;
    public DatabaseProvider databaseProvider;
    public DownloadNotificationHelper downloadNotificationHelper;
    public String userAgent;

    @Inject
    public DataManager userPrefs;

    @Inject
    public UserSessionManager userSessionManager;

    @Inject
    public AppSocketManager appSocketManager;

    @Inject
    public ThreadSchedulers threadSchedulers;

    @Inject
    public UserRepository userRepository;

    public static a appCenterTracker;

    @Inject
    public AppComponent appComponent;

    public AppComponentHolder appComponentHolder;


    /**
     * Both are implemented in the native api-keys library, which the static initializer below
     * loads when this class is initialised, so it is loaded before either method can be called.
     */
    public static native String getMagic();
    public static native String getNewMagic();

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        System.loadLibrary("api-keys");
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. b & 255 first turns each signed byte into 0..255, so byte -1 gives "ff" rather than
     * a sign-extended "ffffffff", and byte 10 gives "a", which is padded to "0a". If MD5 is
     * unavailable, the method prints the stack trace and returns an empty string.
     */
    public static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String md5Hex = Integer.toHexString(b & 255);
                while (md5Hex.length() < 2) {
                    md5Hex = "0" + md5Hex;
                }
                sb.append(md5Hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Each call queries the native method and hashes again; used as a key below, the 32 hex
     * characters become 32 UTF-8 bytes.
     */
    public static String buildMagicKey() {
        return md5Hex(getMagic() + userAgentSuffix);
    }

    public static String buildNewMagicKey() {
        return md5Hex(getNewMagic());
    }

    public static Context getAppContext() {
        return appContext;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static synchronized ValmeraApplication getInstance() {
        return instance;
    }

    /**
     * Each source this factory creates wraps a new FileDataSource, so it reads local data only and
     * never the network; the branch is chosen per call from the current playerMode.
     */
    public static DataSource.Factory createDataSourceFactory() {
        // Mode 0 reads plain files, mode 1 decrypts with the suffixed magic key, any other mode with the new magic key
        DataSource.Factory factory = () -> {
            switch (playerMode) {
                case 0 :
                    FileDataSource dataSource = new FileDataSource();
                    return dataSource;
                case 1 :
                    return new AesCipherDataSource(Util.getUtf8Bytes(buildMagicKey()), new FileDataSource());
                default:
                    return new AesCipherDataSource(Util.getUtf8Bytes(buildNewMagicKey()), new FileDataSource());
            }
        };
        return factory;
    }

    public static DataSink.Factory createCacheDataSourceFactory(Cache cache) {
        // Content written through this sink is always encrypted with the new magic key, whatever
        // playerMode is. Reading it back therefore needs a playerMode other than 0 or 1: the offline
        // player uses 2 for all but the suffix-keyed content. Each created sink gets its own cipher
        // and buffers.
        DataSink.Factory factory = () -> {
            // The arguments are cache, maxFragmentSize and bufferSize: 10 * 1024 * 1024 / 2 =
            // 5,242,880 bytes is the most written to one cache file before the next one starts,
            // and 20 * 1024 = 20,480 bytes is the write buffer. The AesCipherDataSink scratch
            // buffer below is 10 * 1024 = 10,240 bytes.
            CacheDataSink dataSink = new CacheDataSink(cache, 10 * 1024 * 1024 / 2,
                    20 * 1024);
            byte[] magicKey = Util.getUtf8Bytes(buildNewMagicKey());
            return new AesCipherDataSink(magicKey, dataSink, new byte[10 * 1024]);
        };
        return factory;
    }

    /**
     * Built once with the application context and then reused, including by enqueueRequest.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public SocketEventRxBus getSocketEventRxBus() {
        return socketEventRxBus;
    }

    public UserSessionManager getSessionManager() {
        return userSessionManager;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory
     * but drops alpha. LIFO ordering starts the most recently requested images first. Only one
     * size per image is kept in the memory cache, and disk files are named by the MD5 of the URI.
     */
    public final void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized and guarded by downloadManager == null, so the stack is built on the first call
     * only. Legacy action files are upgraded into the index before DownloadManager is constructed,
     * so the downloads they record are already present when the manager reads the index.
     */
    public final synchronized void initActionFiles()
    {
        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDownloadIndex());
            // Entries from "actions" are imported with addNewDownloadsAsCompleted false and
            // entries from "tracked_actions" with true; a failed upgrade only logs an error, and
            // setup continues.
            upgradeActionFile("actions", downloadIndex, false);
            upgradeActionFile("tracked_actions", downloadIndex, true);
            // Downloaders fetch over HTTP with the shared user agent and read cached data back
            // through createDataSourceFactory, so it is decrypted according to playerMode. They
            // write through the encrypting sink; the null last argument sets no
            // PriorityTaskManager.
            DownloaderConstructorHelper downloadIndexList = new DownloaderConstructorHelper(getDownloadCache(),
                    createHttpDataSourceFactory(),
                            createDataSourceFactory(),
                            createCacheDataSourceFactory(getDownloadCache()),
                    null);
            downloadManager = new DownloadManager(this, downloadIndex, new DefaultDownloaderFactory(downloadIndexList));
            downloadService = new DownloadManagerWrapper(this, createPlaybackDataSourceFactory(),
                    downloadManager);
        }
    }

    public void startDownloadService() {
        if (downloadService == null) {
            initActionFiles();
        }
        downloadService.startService();
    }
    public void setPlayerMode(int mode) {
        ValmeraApplication.playerMode = mode;
    }

    public void setCurrentTheme(int mode) {
        ValmeraApplication.dataSourceMode = mode;
    }

    public void setUserAgentSuffix(String agent) {
        ValmeraApplication.userAgentSuffix = agent;
    }

    /**
     * Does not create the cache: until getDownloadCache has run, this reports 0.
     */
    public long getDownloadCacheSize() {
        return (downloadCache == null) ? 0 : downloadCache.getCacheSpace();
    }

    /**
     * Reads go to the encrypted download cache first and fall back to the DefaultDataSourceFactory
     * upstream; data fetched from upstream is written back through the encrypting sink.
     */
    public DataSource.Factory createPlaybackDataSourceFactory() {
        DataSource.Factory  factory = new DefaultDataSourceFactory(this, createHttpDataSourceFactory());
        // 2: ignore the cache on read errors
        return new CacheDataSourceFactory(getDownloadCache(), factory, createDataSourceFactory(), createCacheDataSourceFactory(getDownloadCache()), 2,null);
    }

    /**
     * Differs from createPlaybackDataSourceFactory only in the null sink factory: data is read
     * from the cache or from upstream, but nothing fetched is written into the cache.
     */
    public DataSource.Factory createOfflineDataSourceFactory() {
        DataSource.Factory  factory = new DefaultDataSourceFactory(this, createHttpDataSourceFactory());
        return new CacheDataSourceFactory(getDownloadCache(), factory, createDataSourceFactory(), null, 2,null);
    }

    public boolean isExtensionRendererEnabled() {
        return false;
    }
    public HttpDataSource.Factory createHttpDataSourceFactory()
    {
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
        return httpDataSourceFactory;
    }

    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        // 0, 1 and 2 are DefaultRenderersFactory's off, on and prefer modes for extension
        // renderers. isExtensionRendererEnabled returns false, so the mode is always 0 and
        // preferExtensionDecoders has no effect.
        int extensionRendererMode = isExtensionRendererEnabled() ? (preferExtensionDecoders ? 2 : 1) : 0;
        return new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
    }

    /** The app-wide bus that screens post events on and listen to (SessionExpiredEvent and the like). */
    public EventBus getRxBus() {
        return this.rxBus;
    }

    public EventBus getChatEventBus() {
        return this.chatEventBus;
    }

    public AppComponentHolder getPollEventBus() {
        return this.appComponentHolder;
    }

    /**
     * One ExoDatabaseProvider backs both the download index and the SimpleCache. This lazy check
     * takes no lock itself; its callers in this class are synchronized methods.
     */
    public final DatabaseProvider getDownloadIndex() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(this);
        }
        return databaseProvider;
    }

    public EventBus getRoomEventBus() {
        return this.pollEventBus;
    }

    /**
     * SimpleCache allows only one instance per directory at a time, so this must be created once.
     * Files go under <download directory>/downloads, and NoOpCacheEvictor never evicts, so
     * downloaded media stays until it is removed.
     */
    public synchronized com.google.android.exoplayer2.upstream.cache.Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDownloadIndex());
        }
        return downloadCache;
    }

    /**
     * upgradeAndDelete moves a legacy action file's entries into the download index and deletes
     * the file. The true argument deletes it even when the upgrade fails, and the null id provider
     * keeps each request's own id.
     */
    public final void upgradeActionFile(String fileName, DefaultDownloadIndex downloadIndex, boolean addNewDownloadsAsCompleted) {
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(new File(getDownloadDirectory(), fileName),
                    /* downloadIdProvider= */ null, downloadIndex, true, addNewDownloadsAsCompleted);
        } catch (IOException e) {
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, with ActivityLifecycleCallback.register right after, so
        // CleverTap has its account and lifecycle tracking set before the rest of startup.
        CleverTapAPI.changeCredentials("YOUR_CLEVERTAP_ACCOUNT_ID", "YOUR_CLEVERTAP_TOKEN");
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        appContext = this;


        // A Facebook app id stored under this key switches on the Facebook SDK and automatic
        // app-event logging; with none stored, Facebook is not initialised and
        // isFacebookConfigured stays false.
        SharedPreferences prefs = getSharedPreferences("valmera_pref", MODE_PRIVATE);
        String customFbId = prefs.getString("PREF_KEY_CURRENT_FACEBOOK_APP_ID", null);
        if (customFbId != null) {
            isFacebookConfigured = true;

            FacebookSdk.setApplicationId(customFbId);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }

        instance = this;
        appCenterTracker = a.i(this);
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        chatEventBus = new EventBus();
        pollEventBus = new EventBus();
        socketEventRxBus = new SocketEventRxBus();
        socketEventRxBusSecondary = new SocketEventRxBus();
        roomEventBus = new EventBus();
        rxBus = new EventBus();

        Intercom.initialize(this, FreshchatKeys.getIntercomApiKey(), FreshchatKeys.getIntercomAppId());
        // Must stay ahead of anything that reads userPrefs, userSessionManager, appSocketManager,
        // threadSchedulers, userRepository or appComponent, because inject(this) is what fills
        // them.
        this.appComponentHolder = AppComponentBuilder.builder()
                        .appModule(new AppModule(this))
                        .build();
        appComponentHolder.inject(this);
        orgCode = getString(R.string.valmera_org_code);

        Logger.init();
        initImageLoader();

        CleverTapAPI mMobilePanelTracker = AnalyticsManager.getInstance().getCleverTapApi(this);
        if (mMobilePanelTracker != null) {
            mMobilePanelTracker.setCTPushNotificationListener(this);
        }

        f.v.a.p_2.c(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded during startup on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Sends a notifications/clicked tracking event with user and org ids added. eventMetadata,
     * when present, is a JSON string whose fields are kept and extended; when it is absent, the
     * payload starts empty and source falls back to "unknown". If parsing fails, the error is
     * logged and whatever eventBody holds at that point is still sent.
     */
    @Override
    public void onNotificationClickedPayloadReceived(HashMap<String, Object> payload) {
        Timber.d("Clevertap Received Click: \n" + payload);
        JsonObject eventBody = new JsonObject();
        JSONObject analyticsObject = new JSONObject();
        String eventMetadata = (String) payload.get("eventMetadata");
        try {
            if (eventMetadata != null) {
                analyticsObject = new JSONObject(eventMetadata);
            }
            String source = analyticsObject.optString("source", "unknown");
            analyticsObject.put("userId", userPrefs.getUserId());
            analyticsObject.put("orgId", getString(R.string.valmera_org_id));
            analyticsObject.put("orgCode", orgCode);
            analyticsObject.put("userType", userPrefs.getUserType());

            eventBody.addProperty("index", "notifications");
            eventBody.addProperty("type", "clicked");
            eventBody.addProperty("source", source);
            eventBody.add("payload", new JsonParser().parse(analyticsObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }

        // The one-element array gives the lambdas a mutable slot for the Disposable, which exists
        // only once subscribe returns; each callback disposes it after the single response or
        // error.
        final Disposable[] subscription = new Disposable[1];
        subscription[0] = userPrefs.sendTrackingEvent(eventBody)
                .subscribeOn(threadSchedulers.io())
                .observeOn(threadSchedulers.ui())
                .subscribe(jsonElement -> {
                    Timber.d("Tracking Response: ", jsonElement);
                    subscription[0].dispose();
                }, throwable -> {
                    Timber.e("Tracking Error: ", throwable);
                    subscription[0].dispose();
                });
    }

    public <T> void enqueueRequest(Request<T> request) {
        // Every request carries the TAG tag, so all of them can be cancelled together with
        // RequestQueue.cancelAll(TAG).
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Prefers the app's external files directory. getExternalFilesDir returns null when external
     * storage is unavailable, and internal storage is used instead. The result is cached, so this
     * choice is made once per process.
     */
    public final File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * initActionFiles builds the stack on the first call and returns at once afterwards, so this
     * is cheap to call repeatedly.
     */
    public DownloadManager getDownloadManager() {
        this.initActionFiles();
        return downloadManager;
    }

    public DownloadNotificationHelper getDownloadNotificationHelper() {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper =
                    new DownloadNotificationHelper(/* context= */ this, "offline_download_channel");
        }
        return downloadNotificationHelper;
    }

    public DownloadManagerWrapper getDownloadService() {
        this.initActionFiles();
        return downloadService;
    }

    public AppComponent getAppComponent() {
        return this.appComponent;
    }

    public EventBus getRoomEventBusPrimary() { return this.roomEventBus; }

    public SocketEventRxBus getSocketEventRxBusSecondary() {return this.socketEventRxBusSecondary;}

    public AppSocketManager getUserRepositoryPrimary() { return appSocketManager;}
}
