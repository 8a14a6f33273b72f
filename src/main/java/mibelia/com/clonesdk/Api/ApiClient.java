package mibelia.com.clonesdk.Api;

import android.content.Context;

import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Hands out the shared Retrofit client. The endpoint is the system property
 * "thefarm.api.endpoint", by default the bare scheme "https:", because ApiInterface paths start
 * with //host. Every request carries "Authorization: Bearer <token>" once a token is known.
 */
public class ApiClient {

    private static ApiInterface client;
    private static String clientKey, token;

    /**
     * OkHttp refuses a PUT, PATCH or POST without a body, and some calls (follow, unfollow,
     * suscribeAlarm, readNotification) send only path values, so those get an empty body.
     */
    private static final Client HTTP = new Client() {
        private final Client ok = new OkClient();

        @Override
        public Response execute(Request request) throws IOException {
            String m = request.getMethod();
            if (request.getBody() == null && (m.equals("PUT") || m.equals("PATCH") || m.equals("POST"))) {
                request = new Request(m, request.getUrl(), request.getHeaders(),
                        new TypedByteArray(null, new byte[0]));
            }
            return ok.execute(request);
        }
    };

    /**
     * The token is the one given to changeHeader, else the stored session's (prefs
     * "preferences"/"token"). The client is rebuilt only when the endpoint or the token changed.
     */
    public static synchronized ApiInterface getClient(Context context) {
        String t = token != null ? token
                : context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("token", "");
        String endpoint = System.getProperty("thefarm.api.endpoint", "https:");
        String key = endpoint + " " + t;
        if (client == null || !key.equals(clientKey)) {
            final String auth = t.length() > 0 ? "Bearer " + t : null;
            client = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setClient(HTTP)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            if (auth != null) {
                                request.addHeader("Authorization", auth);
                            }
                        }
                    })
                    .build()
                    .create(ApiInterface.class);
            clientKey = key;
        }
        return client;
    }

    /**
     * Sets the session token sent from now on (after a login or on start with a stored session).
     */
    public static synchronized void changeHeader(Context context, String newToken) {
        token = newToken;
    }
}
