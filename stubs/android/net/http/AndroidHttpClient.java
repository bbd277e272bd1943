/*
 * Stand-in for android.net.http.AndroidHttpClient, gone from Android since API 23 and missing from
 * android-all 15. It hands on to Apache httpclient 4.5. Its https sockets come straight from the
 * platform's SSLSocketFactory, because httpclient's own SSL factory needs hostname verifiers that
 * the platform's older org.apache.http classes shadow.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLSocketFactory;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        LayeredConnectionSocketFactory tls = new LayeredConnectionSocketFactory() {
            public Socket createSocket(HttpContext context) throws IOException {
                return SSLSocketFactory.getDefault().createSocket();
            }

            public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
                    InetSocketAddress local, HttpContext context) throws IOException {
                Socket plain = PlainConnectionSocketFactory.getSocketFactory()
                        .connectSocket(timeout, new Socket(), host, remote, local, context);
                return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
            }

            public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
                return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            }
        };
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", tls).build());
        // The platform's newInstance turns off redirect following and sets sixty-second connect
        // and read timeouts. This one builds httpclient with its defaults, so redirects are
        // followed and no timeout is set.
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).setConnectionManager(connections).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
