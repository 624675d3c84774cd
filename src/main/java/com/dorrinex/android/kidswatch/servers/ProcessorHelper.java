/*
 * Builds the OkHttp client and the Retrofit services used to reach the watch server.
 * configureClient installs an SSL socket factory whose trust manager hands server certificate
 * checks to the platform default trust manager, plus a hostname verifier that delegates to
 * OkHttp's own. createClient applies that setup to a new client, and both service factories wrap
 * it in a RestAdapter pointed at WatchService.END_POINT.
 */
package com.dorrinex.android.kidswatch.servers;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ProcessorHelper {

    public static OkHttpClient configureClient(final OkHttpClient client) {

        final TrustManager[] certs = new TrustManager[]{new X509TrustManager() {

            @Override
            public void checkServerTrusted(final X509Certificate[] chain,
                                           final String authType) throws CertificateException {
                try {
                    // A default trust manager is looked up again on every server check, so the
                    // system trust store decides which chains pass.
                    defaultTrustManager().checkServerTrusted(chain, authType);
                } catch (final CertificateException e) {
                    throw e;
                } catch (final GeneralSecurityException e) {
                    // Other security errors, such as no X509TrustManager being found, are wrapped
                    // because this method may throw only CertificateException.
                    throw new CertificateException(e);
                }
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] chain,
                                           final String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }};

        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, certs, new SecureRandom());
        } catch (final GeneralSecurityException ex) {
        }

        try {
            client.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(final String hostname, final SSLSession session) {
                    // Delegates hostname matching to OkHttp's built-in verifier, so names are
                    // checked against the certificate the way OkHttp does by default.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
            // Connections made by this client use the socket factory from the TLS context built
            // above.
            client.setSslSocketFactory(ctx.getSocketFactory());
        } catch (final Exception e) {
        }

        return client;
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        final TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore) null);
        // Returns the first X509 manager among those offered; if there is none, the method throws
        // rather than returning null.
        for (final TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    public static OkHttpClient createClient() {
        final OkHttpClient client = new OkHttpClient();
        return configureClient(client);
    }

    /**
     * END_POINT is read each time this runs, so a change to WatchService.END_POINT only affects
     * services created afterwards. The FULL log level makes Retrofit log request and response
     * headers and bodies.
     */
    public static NetWorkService createWebHookService() {
        OkHttpClient client = createClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(WatchService.END_POINT)
                .setClient(new OkClient(client))
                .build();
        return restAdapter.create(NetWorkService.class);
    }

    /**
     * Builds the same client, endpoint and log level as createWebHookService, so the two return
     * equivalent services.
     */
    public static NetWorkService createUpdateService() {
        OkHttpClient client = createClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(WatchService.END_POINT)
                .setClient(new OkClient(client))
                .build();
        return restAdapter.create(NetWorkService.class);
    }
}
