/*
 * Holds an SM4 key and an IV, both fixed for the life of the instance and created in the
 * constructor. Messages are serialised to JSON, encrypted with SM4 under that key and IV, and sent
 * as hex text, while the check string is stored Base64-encoded. getKey and getIV each hex-encode
 * their value and encrypt it under the SM2 key string. That lets the receiving side recover both
 * values, and both are needed to read any pack. Failures in those two methods become SDKException
 * with the SDK_ERROR code.
 */
package com.brisatix.file.secure;

import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.common.utils.SM2Util;
import com.brisatix.file.common.utils.SM4Utils;
import com.brisatix.file.common.utils.Utils;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SM2SM4PackSecure extends AbstractPackScure {
    private final static Logger log = LoggerFactory.getLogger(SM2SM4PackSecure.class);

    private String sm2KeyString;
    private String cksStr;
    private byte[] sm4Key;
    private byte[] iv;

    public SM2SM4PackSecure(String encryptKeyString, String cksStr) {
        this.sm2KeyString = encryptKeyString;

        try {
            sm4Key = SM4Utils.getRawKey(Utils.genRandomKey(32));
            // A UUID without its four hyphens is 32 hex digits, which hexToByte turns into the IV;
            // every pack from this instance shares it.
            iv = Utils.hexToByte(UUID.randomUUID().toString().replaceAll("-", ""));
            // The check string is Base64-encoded here, unlike message bodies, which are
            // hex-encoded.
            this.cksStr = Base64.encodeBase64String(SM4Utils.sm4Encrypt(cksStr.getBytes(Charset.forName("UTF-8")), sm4Key, iv));
        } catch (Exception e) {
            log.error("构造加密器失败", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getEncryptType() {
        return "SM2SM4";
    }

    @Override
    public String encryptAndSign(Map<String, Object> param) throws SDKException {
        try {
            String json = JsonUtil.MAPPER.writeValueAsString(param);
            log.info("加密前报文长度：{}", json.length());
            // Output is hex, so decryptAndSignCheck expects hex input, not Base64.
            String encrypt = Utils.byteToHex(SM4Utils.sm4Encrypt(json.getBytes(Charset.forName("UTF-8")), sm4Key, iv));
            log.info("加密后报文：{}", encrypt);

            return encrypt;
        } catch (Exception e) {
            log.error("报文AES加密异常", e);
            throw new SDKException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public Map<String, Object> decryptAndSignCheck(String pack) throws SDKException {
        log.info("解密前报文：{}", pack);
        try {
            // Uses the same key and IV as encryptAndSign, so only packs from this instance
            // decrypt.
            byte[] outputData = SM4Utils.sm4Decrypt(Utils.hexToByte(pack), sm4Key, iv);
            String decrypt = new String(outputData, "UTF-8");
            log.info("解密后报文长度：{}", decrypt.length());

            return JsonUtil.MAPPER.readValue(decrypt, HashMap.class);
        } catch (Exception e) {
            log.error("报文AES解密异常", e);
            throw new SDKException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public String getKey() throws SDKException {
        try {
            // The key is turned into hex text first, and that text is what SM2 encrypts.
            return SM2Util.encrypt(Utils.byteToHex(sm4Key), sm2KeyString);
        } catch (Exception e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), e);
        }
    }

    @Override
    public String getChkStr() throws SDKException {
        return cksStr;
    }

    @Override
    public String getIV() throws SDKException {
        try {
            // The IV travels the same way as the key, as SM2-encrypted hex.
            return SM2Util.encrypt(Utils.byteToHex(iv), sm2KeyString);
        } catch (Exception e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), e);
        }
    }

    @Override
    public byte[] getUnEncryptKey() throws SDKException {
        // Returns the instance's own key array, not a copy; a caller that changes it changes the
        // key used for later packs.
        return sm4Key;
    }
}
