package eu.valvolix.web.commonutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ticket XML and payment redirect parameters are sent as one line of standard Base64. */
@RunWith(RobolectricTestRunner.class)
public class Base64Test {

    @Test
    public void encodesStandardAlphabetWithPaddingOnOneLine() {
        assertEquals("+/8=", Base64.encode(new byte[] {(byte) 0xfb, (byte) 0xff}));
        String longText = Base64.encode(new byte[100]);
        assertEquals(136, longText.length());
        assertEquals(-1, longText.indexOf('\n'));
    }
}
