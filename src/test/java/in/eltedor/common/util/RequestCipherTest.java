/*
 * Checks the encoding VpnUtils puts on request and reply bodies. A JSON body encrypted with mode 1
 * must come out as uppercase hex, differ from the input and decrypt back exactly, both with gzip
 * off and on. Decrypting with another mode or the other gzip flag must not give the body back.
 */
package in.eltedor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoding ApiHttpClient puts on every request and reply body (VpnUtils over the JNI bridge and CipherUtils). */
@RunWith(RobolectricTestRunner.class)
public class RequestCipherTest {

    @Test
    public void bodiesRoundTripWithAndWithoutGzip() {
        String json = "{\"userId\":7,\"lang\":\"zh-CN\",\"openId\":\"user@example.com\"}";
        for (boolean gzip : new boolean[]{false, true}) {
            String sent = VpnUtils.encryptTextWithMode(json, gzip, 1);
            // The pattern needs at least one character and allows only 0-9 and A-F, so an empty or
            // lowercase-hex result fails.
            assertTrue(sent.matches("[0-9A-F]+"));
            assertNotEquals(json, sent);
            assertEquals(json, VpnUtils.decryptTextWithMode(sent, gzip, 1));
        }
    }

    @Test
    public void aBodyDoesNotDecodeUnderAnotherModeOrGzipFlag() {
        String sent = VpnUtils.encryptTextWithMode("{\"a\":1}", false, 1);
        assertNotEquals("{\"a\":1}", VpnUtils.decryptTextWithMode(sent, false, 2));
        assertNotEquals("{\"a\":1}", VpnUtils.decryptTextWithMode(sent, true, 1));
    }
}
