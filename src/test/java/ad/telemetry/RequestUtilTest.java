/*
 * Checks that RequestUtil.sign depends only on the entries and not on their order: two
 * LinkedHashMaps hold the same fields inserted in opposite orders.
 */
package ad.telemetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestUtilTest {
    @Test
    public void signIsTheMd5OfTheFieldsSortedByKeyWhateverTheirOrder() throws Exception {
        HashMap<String, String> first = new LinkedHashMap<String, String>();
        first.put("uuid", "u-1");
        first.put("app", "12");
        first.put("model", "Pixel+7");
        HashMap<String, String> second = new LinkedHashMap<String, String>();
        second.put("model", "Pixel+7");
        second.put("app", "12");
        second.put("uuid", "u-1");

        byte[] digest = MessageDigest.getInstance("MD5").digest("app=12&model=Pixel+7&uuid=u-1".getBytes("UTF-8"));
        // BigInteger drops leading zeros, so %032x pads the hex back to MD5's 32 digits; the '+'
        // in the model value is hashed as written.
        String expected = String.format("%032x", new BigInteger(1, digest));
        assertEquals(expected, RequestUtil.sign(first));
        assertEquals(expected, RequestUtil.sign(second));
    }
}
