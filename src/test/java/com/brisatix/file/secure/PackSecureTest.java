package com.brisatix.file.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.brisatix.file.api.APIServiceImpl;
import com.brisatix.file.common.utils.SM2Util;
import com.brisatix.file.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class PackSecureTest {

    private static List<IPackSecure> packs() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        String rsaPublicKey = Base64.encodeBase64String(rsa.generateKeyPair().getPublic().getEncoded());
        String sm2PublicKey = Utils.byteToHex(SM2Util.CURVE.getG().multiply(new BigInteger("1234567890abcdef", 16)).getEncoded(false));
        return Arrays.asList(new RSAAESPackSecure(rsaPublicKey, "check"),
                new SM2AESPackSecure(sm2PublicKey, "check"),
                new SM2SM4PackSecure(sm2PublicKey, "check"));
    }

    /** what the SDK logs (slf4j-simple writes to System.err) while call runs */
    public static String logOf(ThrowingRunnable call) throws Throwable {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            call.run();
        } finally {
            System.setErr(err);
        }
        return log.toString("UTF-8");
    }

    @Test
    public void eachPackDecryptsWhatItEncryptedAndLogsNoPlainText() throws Throwable {
        Map<String, Object> param = new HashMap<>();
        param.put("channelId", "渠道01");
        param.put("fileSize", "123");
        byte[] bytes = "文件内容 file bytes".getBytes(StandardCharsets.UTF_8);
        APIServiceImpl apiService = new APIServiceImpl("http://127.0.0.1");
        for (IPackSecure pack : packs()) {
            String log = logOf(() -> {
                String packed = pack.encryptAndSign(param);
                assertEquals(pack.getEncryptType(), -1, packed.indexOf("channelId"));
                assertEquals(pack.getEncryptType(), param, pack.decryptAndSignCheck(packed));
            });
            assertFalse(log, log.contains("渠道01"));

            byte[] encrypted = apiService.encryptFileBytes(bytes, pack);
            assertNotEquals(pack.getEncryptType(), new String(bytes, StandardCharsets.ISO_8859_1), new String(encrypted, StandardCharsets.ISO_8859_1));
            assertArrayEquals(pack.getEncryptType(), bytes, apiService.decryptFileBytes(encrypted, pack));
        }
    }
}
