/*
 * Supplies the objects the holder seeds into its graph: the application, which is also served as
 * the Context, and a DataManager wired to a Retrofit API client. The base URL comes from a system
 * property when one is set, else from a string resource. The HTTP client adds a bearer token to
 * each request, reading it from a DataManager that is created after the client and reached through
 * a one-slot array.
 */
package app.core.main.di.module;

import android.app.Application;
import android.content.Context;

import app.core.main.data.DataManager;
import app.core.main.data.source.remote.ApiService;
import co.valmera.kic.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the application-wide objects that can't be built from an @Inject constructor alone. */
public class AppModule {
    /** The system property that points the app at its server; R.string.base_url otherwise. */
    public static final String BASE_URL_PROPERTY = "valmera.base_url";

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Application provideApplication() {
        return application;
    }

    public Context provideContext() {
        return application;
    }

    public String getBaseUrl() {
        // The resource string is the default, returned only when the property is unset; both are
        // read anew on every call.
        return System.getProperty(BASE_URL_PROPERTY, application.getString(R.string.base_url));
    }

    /**
     * Each call builds a new client, API and DataManager; the holder calls it once and shares the
     * result.
     */
    public DataManager provideDataManager() {
        // The one-element array lets the interceptor refer to the DataManager before it is built.
        // The interceptor reads the slot only when a request is sent, so it relies on the slot
        // being filled by then.
        DataManager[] holder = new DataManager[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String token = holder[0].getAccessToken();
                    // With no token, the request is sent unchanged and carries no Authorization
                    // header.
                    if (token != null) {
                        request.header("Authorization", "Bearer " + token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        // Gson converts request and response bodies, and the RxJava2 adapter lets ApiService
        // methods return Rx types.
        ApiService api = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
        // The DataManager receives the API client built above, which closes the loop the
        // interceptor reads through.
        holder[0] = new DataManager(application, api);
        return holder[0];
    }
}
