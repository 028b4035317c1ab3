/*
 * Downloads one URL on its own thread and turns the body into a Vector through a Decoder built for
 * the owning ConnectTask. run gives up unless the status is 200, then reads and parses the body.
 * It records the outcome in the volatile success flag, which other threads can poll.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpFetcher extends Thread implements Runnable {

    private String url;
    volatile boolean success;
    private Decoder parser;
    private Vector items;
    private final ConnectTask owner;

    public HttpFetcher(ConnectTask owner, String url, String ignored) {
        this.owner = owner;
        this.url = "";
        this.items = new Vector();
        this.success = false;
        this.url = url;
        this.parser = new Decoder(owner);
    }

    public final void run() {
        InputStream in = null;
        HttpConnection con = null;
        try {
            con = (HttpConnection) Connector.open(this.url);
            // A non-200 status closes the connection and leaves items as the empty Vector created
            // in the constructor.
            if (con.getResponseCode() != HttpConnection.HTTP_OK) {
                con.close();
                this.success = false;
                return;
            }
            in = con.openDataInputStream();
            // getLength returns -1 when the server sends no length, and that value is passed to
            // Decoder.readAll unchanged.
            int length = (int) con.getLength();
            byte[] data = Decoder.readAll(in, length);
            this.items = this.parser.parseProperties(data);
            // success is set before the streams are closed. A failure while closing is only logged
            // and does not clear the flag.
            this.success = true;
            try {
                in.close();
                con.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }

                if (con != null) {
                    con.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            this.success = false;
        }
    }
}
