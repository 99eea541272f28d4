/*
 * Describes a message packer: it names its scheme, turns a map into an encrypted string and back,
 * and exposes key material for sending alongside the message.
 */
package com.brisatix.file.secure;

import com.brisatix.file.exception.SDKException;

import java.util.Map;

public interface IPackSecure {
	public String getEncryptType();

	public String encryptAndSign(Map<String, Object> msgBean) throws SDKException;

	public Map<String, Object> decryptAndSignCheck(String encryptedBusiData) throws SDKException;

	public String getKey() throws SDKException;

	public String getChkStr() throws SDKException;

    public String getIV() throws SDKException;
    
    public byte[] getUnEncryptKey() throws SDKException;
}
