/*
 * Fetches a properties payload over HTTP on its own thread and reports the outcome through the
 * volatile finished flag. It connects to a fixed gateway address plus the optional path, and names
 * the real host in an X-Online-Host header. A WML content type triggers one repeat of the same
 * request. The response body is decoded by a Decoder into the results vector.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpFetchThread
extends Thread
implements Runnable {
    private String baseUrl = "";
    private String path = "";
    volatile boolean finished = false;
    private Decoder decoder;
    private Vector results = new Vector();

    public HttpFetchThread(ConnectTask p1, String url, String path) {
        this.baseUrl = url;
        // A null path becomes empty, so the request goes to the gateway root.
        this.path = path == null ? "" : path;
        this.decoder = new Decoder(p1);
    }

    public final void run() {
        HttpConnection conn = null;
        InputStream stream = null;
        try {
            String fullUrl = new StringBuffer().append("http://10.0.0.172:80").append(this.path).toString();
            conn = (HttpConnection) Connector.open(fullUrl);
            conn.setRequestProperty("X-Online-Host", this.baseUrl.substring("http://".length()));
            int responseCode = conn.getResponseCode();
            // Any status other than 200 ends the attempt with finished false; the finally block
            // still closes the connection.
            if (responseCode != 200) {
                this.finished = false;
                return;
            }
            String ct = conn.getHeaderField("Content-Type");
            if (ct != null && ct.indexOf("vnd.wap.wml") != -1) {
                // a WAP gateway page came back; request again
                conn.close();
                String s3 = new StringBuffer().append("http://10.0.0.172:80").append(this.path).toString();
                conn = (HttpConnection) Connector.open(s3);
                conn.setRequestProperty("X-Online-Host", this.baseUrl.substring("http://".length()));
                int responseCode2 = conn.getResponseCode();
                if (responseCode2 != 200) {
                    this.finished = false;
                    return;
                }
                stream = conn.openDataInputStream();
                byte[] data = Decoder.readAll(stream, (int)conn.getLength());
                this.results = this.decoder.parseProperties(data);
                this.finished = true;
                return;
            }
            stream = conn.openDataInputStream();
            byte[] data = Decoder.readAll(stream, (int)conn.getLength());
            this.results = this.decoder.parseProperties(data);
            // finished is set only after the body is parsed, so a poller that sees true can rely
            // on results being filled.
            this.finished = true;
        }
        catch (Exception e) {
            // Any failure, whether in I/O or in parsing, leaves finished false, so the polling
            // ConnectTask times out instead of succeeding.
            e.printStackTrace();
            this.finished = false;
        }
        finally {
            // The stream is closed before the connection. Both are null-checked because a failure
            // may come before either one opens. In the WML path only the second connection is
            // closed here, since the first was closed before reopening.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }
}
