/*
 * Feeds UTF-8 text to PropertyParser.parse and checks the StringPair entries it returns, which
 * pair() formats as key=value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The account server's replies: key:value pairs split at the literal "</br>". */
public class PropertyParserTest {
    private static Vector parse(String text) throws Exception {
        return new PropertyParser(LoginManager.getInstance()).parse(text.getBytes("UTF-8"));
    }

    private static String pair(Vector pairs, int i) {
        StringPair p = (StringPair) pairs.elementAt(i);
        return p.key + "=" + p.value;
    }

    @Test
    public void splitsAtBreaksAndCutsEachPartAtItsFirstColon() throws Exception {
        // Only the first colon splits, so the address keeps :7778 and the spaces around the value
        // are trimmed; the accented server name shows the bytes are decoded as UTF-8.
        Vector pairs = parse("success:0</br>server_add: 127.0.0.1:7778 </br>server_nm_0:Máy chủ 1");
        assertEquals(3, pairs.size());
        assertEquals("success=0", pair(pairs, 0));
        assertEquals("server_add=127.0.0.1:7778", pair(pairs, 1));
        assertEquals("server_nm_0=Máy chủ 1", pair(pairs, 2));
    }

    @Test
    public void dropsPartsWithoutAColon() throws Exception {
        // garbage has no colon and the two trailing breaks leave empty parts, so only status:1 is
        // kept.
        Vector pairs = parse("garbage</br>status:1</br></br>");
        assertEquals(1, pairs.size());
        assertEquals("status=1", pair(pairs, 0));
    }
}
