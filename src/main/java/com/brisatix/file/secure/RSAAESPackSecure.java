/*
 * Generates one AES key per instance at construction and uses it for every message, so
 * decryptAndSignCheck reads only data encrypted under that same key. The check string is encrypted
 * once with this key and stored Base64-encoded. encryptAndSign serialises the map to JSON,
 * encrypts the UTF-8 bytes and Base64-encodes the result; decryptAndSignCheck reverses these steps
 * in order. getKey wraps the AES key with encryptKeyString through RSAAESUtils on each call rather
 * than caching the result.
 */
package com.brisatix.file.secure;

import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.common.utils.RSAAESUtils;
import com.brisatix.file.exception.SDKException;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAAESPackSecure extends AbstractPackScure {
	private final static Logger log = LoggerFactory.getLogger(RSAAESPackSecure.class);
	private String encryptKeyString;
	private String cksStr;
	private SecretKey aesKey = null;

	public RSAAESPackSecure(String encryptKeyString, String cksStr) {
		this.encryptKeyString = encryptKeyString;

		try {
			aesKey = RSAAESUtils.initKey();
			this.cksStr = Base64.encodeBase64String(RSAAESUtils.encrypt(cksStr.getBytes("UTF-8"), aesKey));
		} catch (Exception e) {
			log.error("构造加密器失败", e);
			// Any setup failure, including a null cksStr, surfaces as an unchecked exception, so
			// no half-built instance is returned.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getKey() {
		String key;
		try {
			key = RSAAESUtils.wrap(aesKey, encryptKeyString);
		} catch (Exception e) {
			log.error("aesKey包装加密报错", e);
			throw new RuntimeException(e);
		}

		return key;
	}

	@Override
	public String getChkStr() {
		return cksStr;
	}

	@Override
	public String getEncryptType() {
		return "RSAAES";
	}

	@Override
	public String encryptAndSign(Map<String, Object> param) throws SDKException {
		try {
			String json = JsonUtil.MAPPER.writeValueAsString(param);
			log.info("加密前报文长度：{}", json.length());
			String encrypt = Base64.encodeBase64String(RSAAESUtils.encrypt(json.getBytes("UTF-8"), aesKey));
			log.info("加密后报文：{}", encrypt);

			return encrypt;
		} catch (Exception e) {
			log.error("报文AES加密异常", e);
			// The new exception carries the caught exception's message and its cause, not the
			// caught exception itself.
			throw new SDKException(e.getMessage(), e.getCause());
		}
	}

	@Override
	public Map<String, Object> decryptAndSignCheck(String pack) throws SDKException {
		log.info("解密前报文：{}", pack);
		try {
			byte[] outputData = RSAAESUtils.decrypt(Base64.decodeBase64(pack), aesKey);
			String decrypt = new String(outputData, "UTF-8");
			log.info("解密后报文长度：{}", decrypt.length());

			// The JSON is read into a raw HashMap, so nested objects come back as plain maps and
			// lists.
			return JsonUtil.MAPPER.readValue(decrypt, HashMap.class);
		} catch (Exception e) {
			log.error("报文AES解密异常", e);
			throw new SDKException(e.getMessage(), e.getCause());
		}
	}

    @Override
    public byte[] getUnEncryptKey() {
        // Returns the unwrapped AES key bytes, the raw form of what getKey sends wrapped.
        return aesKey.getEncoded();
    }
}
