/*
 * Plain JUnit checks, without Robolectric, of the OpenVPN config parser, the zlib sign-in payload
 * decoder and the expiry rule in Utils.g.
 */
package com.galdaria.xinhuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galdaria.xinhuo.core.ConfigParser;
import com.galdaria.xinhuo.tools.ZlibUtils;
import com.galdaria.xinhuo.utils.Utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

/**
 * The rules the pages rest on: the OpenVPN config parser, the sign-in payload, the expiry rule.
 */
public class RulesTest {
    /**
     * parseConfig reads the text, then convertProfile builds the VpnProfile from it.
     */
    private static VpnProfile parse(String config) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(config));
        return parser.convertProfile();
    }

    @Test
    public void parserReadsRemoteInlineBlocksAndQuotedOptions() throws Exception {
        VpnProfile profile = parse("# comment\nclient\nproto tcp-client\nremote vpn.example 443\nauth-user-pass\n"
                + "<ca>\nCA LINE\n</ca>\n<key>\nKEY LINE\n</key>\nverify-x509-name \"Server One\" name\n");
        assertEquals("vpn.example", profile.mServerName);
        assertEquals("443", profile.mServerPort);
        // tcp-client turns UDP off.
        assertFalse(profile.mUseUdp);
        assertTrue(profile.mAuthUserPass);
        // Inline blocks are kept as INLINE_TAG followed by the block's lines.
        assertEquals(VpnProfile.INLINE_TAG + "CA LINE\n", profile.mCaFilename);
        // An option the profile has no field for is kept verbatim, quotes included.
        assertEquals("verify-x509-name \"Server One\" name\n", profile.mCustomConfigOptions);
        // Writes the profile back out with management port 7505; parsing that output again keeps
        // auth-user-pass, so the round trip holds.
        String config = profile.getConfigFile(7505);
        assertTrue(config.contains("<key>\nKEY LINE\n</key>\n"));
        assertTrue(config.contains("management 127.0.0.1 7505\n"));
        assertTrue(parse(config).mAuthUserPass);
    }

    @Test
    public void parserRefusesConfigsItCannotUse() {
        // Three configs are refused: one with no remote line, one with an inline block that is
        // never closed, and one with a quote that is never closed.
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("client\nproto udp\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote h 1\n<ca>\nno end\n"));
        assertThrows(ConfigParser.ConfigParseError.class, () -> parse("remote h 1\nauth \"SHA256\n"));
    }

    @Test
    public void signInPayloadDecompressesAndBadOnesThrow() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format, and Base64 then turns it into the text form
        // that decompress takes.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write("{\"username\":\"演示\"}".getBytes(StandardCharsets.UTF_8));
        }
        String payload = Base64.getEncoder().encodeToString(zipped.toByteArray());
        assertEquals("{\"username\":\"演示\"}", ZlibUtils.decompress(payload));
        assertThrows(DataFormatException.class, () -> ZlibUtils.decompress("CODE_ERR"));
        // The first 8 Base64 characters decode to 6 bytes of a cut-off stream, which also throws.
        assertThrows(DataFormatException.class, () -> ZlibUtils.decompress(payload.substring(0, 8)));
    }

    @Test
    public void expiryRule() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One second past gives 1 and a minute ahead gives 0; the minute leaves room for the
        // format dropping milliseconds, and text that can't be parsed counts as expired.
        assertEquals(1, Utils.g(format.format(new Date(System.currentTimeMillis() - 1000))));
        assertEquals(0, Utils.g(format.format(new Date(System.currentTimeMillis() + 60_000))));
        assertEquals(1, Utils.g(""));
    }
}
