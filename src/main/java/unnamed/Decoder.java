/*
 * Turns raw bytes into key/value pairs. readAll drains an InputStream into a byte array.
 * parseProperties decodes that array as UTF-8 and splits it into lines at "</br>" tags through
 * splitOnBreaks. It then wraps each "key:value" line in an AuthRequest tied to the ConnectTask
 * given at construction. readAll is static and works on its own, while parseProperties needs a
 * source task.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class Decoder {
    /**
     * Passed into every AuthRequest that parseProperties builds.
     */
    private final ConnectTask source;

    public Decoder(ConnectTask connectTask) {
        this.source = connectTask;
    }

    /**
     * For n > 0 this allocates exactly n bytes and reads until they are filled or the stream ends.
     * Otherwise it reads byte by byte to the end of the stream. The stream is always closed. An IOException
     * is swallowed: the read-to-end path then returns null and the sized path returns the
     * allocated array.
     */
    public static byte[] readAll(InputStream inputStream, int n) {
        byte[] byArray = null;
        try {
            if (n > 0) {
                byArray = new byte[n];
                int off = 0;
                int r;
                // read may return fewer bytes than asked, so the offset advances by each count; if
                // the stream ends early the unread tail stays zero and the array length is still
                // n.
                while (off < n && (r = inputStream.read(byArray, off, n - off)) != -1) {
                    off += r;
                }
            } else {
                int n2;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while ((n2 = inputStream.read()) != -1) {
                    byteArrayOutputStream.write(n2);
                }
                byArray = byteArrayOutputStream.toByteArray();
            }
        }
        catch (IOException iOException) {
            // empty catch block
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException iOException) {
                // empty catch block
            }
        }
        return byArray;
    }

    public final Vector parseProperties(byte[] byArray) {
        Vector<AuthRequest> vector = new Vector<AuthRequest>();
        String[] stringArray2 = null;
        try {
            stringArray2 = this.splitOnBreaks(new String(byArray, "UTF-8"));
        }
        catch (Exception exception) {
            // empty catch block
        }
        int n = 0;
        while (n < stringArray2.length) {
            // 58 is the character ':', and lines without it are dropped. Only the first colon
            // splits and both halves are trimmed, so "name : a:b" gives key "name" and value
            // "a:b".
            if (stringArray2[n].indexOf(58) != -1) {
                String string2 = stringArray2[n].substring(0, stringArray2[n].indexOf(58)).trim();
                String string3 = stringArray2[n].substring(stringArray2[n].indexOf(58, 0) + 1).trim();
                vector.addElement(new AuthRequest(this.source, string2, string3));
            }
            ++n;
        }
        return vector;
    }

    // Splits the text into lines at each "</br>" tag.
    private String[] splitOnBreaks(String string2) {
        int n = string2.length();
        int n2 = 0;
        String string3 = "";
        Vector<String> vector = new Vector<String>();
        while (true) {
            int n3;
            int n4;
            // n5 stays -1 unless all five characters of "</br>" match in order starting at n2;
            // then it holds the index just past '>'. The match is case-sensitive, so "<br>" or
            // "</BR>" stay in the text.
            int n5 = -1;
            int scan = n2;
            if (scan < n && '<' == string2.charAt(scan)) {
                scan = scan + 1;
                n5 = -1;
                if (scan < n && '/' == string2.charAt(scan)) {
                    scan = scan + 1;
                    n5 = -1;
                    if (scan < n && 'b' == string2.charAt(scan)) {
                        scan = scan + 1;
                        n5 = -1;
                        if (scan < n && 'r' == string2.charAt(scan)) {
                            scan = scan + 1;
                            n5 = -1;
                            if (scan < n && '>' == string2.charAt(scan)) {
                                scan = scan + 1;
                                n5 = scan;
                            }
                        }
                    }
                }
            }
            // A tag closes the current line even when that line is empty, so "a</br></br>b" yields
            // "a", "" and "b".
            if (n5 != -1) {
                n2 = n5;
                vector.addElement(string3);
                string3 = "";
                continue;
            }
            // A partial match such as "</b" adds only its '<' here, and scanning resumes at the
            // next character.
            if (n2 < n) {
                n4 = n2;
                n3 = n4 + 1;
                char c = string2.charAt(n4);
                string3 = new StringBuffer().append(string3).append(c).toString();
                n2 = n3;
                continue;
            }
            // The last segment is always added, so the result has one more element than there are
            // tags, and empty input gives a single empty string.
            vector.addElement(string3);
            String[] stringArray = new String[vector.size()];
            int n6 = 0;
            while (n6 < stringArray.length) {
                n4 = n6;
                n3 = n4 + 1;
                stringArray[n4] = (String)vector.elementAt(n6);
                n6 = n3;
            }
            return stringArray;
        }
    }
}
