/*
 * Sets up OkHttp client builders on Android API 16 to 20 so their connections use TLS 1.2. The
 * static method builds a TLS 1.2 SSLContext on the platform's default trust store. It wraps that
 * context's socket factory in this class and gives the builder a connection spec limited to TLS
 * 1.2. Every socket the wrapper makes comes from the delegate and then goes through patch, which
 * sets TLS 1.2 as its only enabled protocol.
 */
package com.fentalor.iconosquare.library.okhttp;

import android.os.Build;

import com.fentalor.iconosquare.library.utils.Str;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Socket factory that turns TLS 1.2 on for every socket it makes. Android 4.1 to 4.4 support TLS
 * 1.2 but leave it off by default.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols replaces the whole list, so a patched socket offers TLS 1.2 and nothing
     * older.
     */
    private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

    /**
     * Creates every socket and supplies the cipher suite lists; this class only changes the
     * enabled protocols on the sockets it returns.
     */
    private final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Below API 21 the builder gets this factory and a TLS 1.2 connection spec (plus cleartext);
     * from API 21 on it is returned unchanged.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only API 16 up to 20 are changed; below 16 and from 21 on, the builder comes back
        // untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                X509TrustManager trustManager = null;
                // If there are several X509 managers, the last one wins; if there are none,
                // trustManager stays null.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) trustManager = (X509TrustManager) tm;
                }
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, new TrustManager[]{trustManager}, null);
                // OkHttp takes the trust manager together with the socket factory.
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                // Keeps the MODERN_TLS settings but allows only TLS 1.2.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                // CLEARTEXT is kept so plain http URLs still connect.
                List<ConnectionSpec> specs = new ArrayList<>(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));
                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // A failure is only logged. Settings applied before the failing step stay on the
                // builder: if building the spec fails, the socket factory is already set.
                Str.Log("OkHttpTLSCompat", "Error while setting TLS 1.2: " + exc.getMessage());
            }
        }
        return client;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connected socket; this is the path a client takes when it
        // has already opened the plain socket.
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket patch(Socket s) {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(TLS_V12_ONLY);
        }
        return s;
    }
}
