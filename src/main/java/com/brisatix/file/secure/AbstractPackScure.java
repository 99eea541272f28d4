/*
 * Returns null for the four key and check-string accessors of IPackSecure, so a subclass overrides
 * only those its scheme uses.
 */
package com.brisatix.file.secure;

import com.brisatix.file.exception.SDKException;

public abstract class AbstractPackScure implements IPackSecure{

	@Override
	public String getIV() throws SDKException {
		return null;
	}

	@Override
	public String getKey() throws SDKException {
		return null;
	}

	@Override
	public String getChkStr() throws SDKException {
		return null;
	}

	@Override
	public byte[] getUnEncryptKey() throws SDKException {
		return null;
	}

}
