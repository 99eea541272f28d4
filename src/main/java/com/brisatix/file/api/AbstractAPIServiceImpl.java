/*
 * Turns request objects into HTTP header maps, and encrypts or decrypts file bytes with the
 * session key of an IPackSecure. convertToHeader flattens a bean into a map through JsonUtil and
 * hands it to convertNewToHeader. That method either URL-encodes plain JSON, or stores the
 * encrypted, signed payload together with the key material the receiver needs to decrypt it. File
 * content uses the same component's raw session key, choosing SM4 or AES from its encrypt type.
 */
package com.brisatix.file.api;

import com.brisatix.file.common.utils.JsonUtil;
import com.brisatix.file.common.utils.RSAAESUtils;
import com.brisatix.file.common.utils.SM4Utils;
import com.brisatix.file.constants.DealCode;
import com.brisatix.file.exception.SDKException;
import com.brisatix.file.secure.IPackSecure;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName AbstractAPIServiceImpl
 * @Description 请求头组装与文件内容加解密
 */
public abstract class AbstractAPIServiceImpl implements APIService {

    /**
     * 请求参数转换为头部信息
     */
    @Override
    public Map<String, String> convertToHeader(Object request, IPackSecure packSecure) throws SDKException {
        // Bean properties become map entries the way Jackson would serialize them, so JSON
        // property names are what reach the header.
        Map<String, Object> param = JsonUtil.MAPPER.convertValue(request, HashMap.class);
        return convertNewToHeader(param, packSecure);
    }

    /**
     * 请求参数Map转换为头部信息：无加密组件时为URL编码的JSON，否则为加密后的报文及密钥信息
     */
    public Map<String, String> convertNewToHeader(Map<String, Object> param, IPackSecure packSecure) throws SDKException {
        Map<String, String> header = new HashMap<>();
        try {
            if (packSecure == null) {
                // Without a pack component, the header carries the whole parameter map as UTF-8
                // URL-encoded JSON and no key headers.
                header.put(PARAM_HEADER, URLEncoder.encode(JsonUtil.MAPPER.writeValueAsString(param), "UTF-8"));
                return header;
            }
            // The encrypt type, wrapped key and check string are written alongside the payload, so
            // the receiver can pick the algorithm and recover the key.
            header.put(PARAM_HEADER, packSecure.encryptAndSign(param));
            header.put(ENCRYPT_TYPE_HEADER, packSecure.getEncryptType());
            header.put(ENCRYPT_KEY, packSecure.getKey());
            header.put(CKS_STR, packSecure.getChkStr());
            String iv = packSecure.getIV();
            // The IV header is added only when the component supplies one.
            if (iv != null) {
                header.put(IV, iv);
            }
            return header;
        } catch (SDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "请求头组装失败：" + e.getMessage());
        }
    }

    @Override
    public byte[] encryptFileBytes(byte[] fileBytes, IPackSecure packSecure) throws SDKException {
        return cryptFileBytes(fileBytes, packSecure, true);
    }

    @Override
    public byte[] decryptFileBytes(byte[] fileBytes, IPackSecure packSecure) throws SDKException {
        return cryptFileBytes(fileBytes, packSecure, false);
    }

    /**
     * RSAAES、SM2AES用AES，SM2SM4用SM4（ECB模式），密钥为加密组件的原始会话密钥
     */
    private byte[] cryptFileBytes(byte[] fileBytes, IPackSecure packSecure, boolean encrypt) throws SDKException {
        // A null component, null array or empty array is returned as is, so without encryption
        // settings the file bytes pass through unchanged.
        if (packSecure == null || fileBytes == null || fileBytes.length == 0) {
            return fileBytes;
        }
        try {
            byte[] key = packSecure.getUnEncryptKey();
            // Only the exact type string "SM2SM4" selects SM4. Every other type falls back to AES
            // with the same raw key, so that key's length must suit AES, for example 16 bytes for
            // AES-128.
            if ("SM2SM4".equals(packSecure.getEncryptType())) {
                return encrypt ? SM4Utils.sm4Encrypt(fileBytes, key, null) : SM4Utils.sm4Decrypt(fileBytes, key, null);
            }
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            return encrypt ? RSAAESUtils.encrypt(fileBytes, aesKey) : RSAAESUtils.decrypt(fileBytes, aesKey);
        } catch (Exception e) {
            throw new SDKException(DealCode.SDK_ERROR.getCode(), "文件内容" + (encrypt ? "加密" : "解密") + "失败：" + e.getMessage());
        }
    }
}
