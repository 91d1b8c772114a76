/*
 * Stand-in for the maker's security library, which is not served: a plain ZipInputStream over the
 * response body, with the one constructor that HTTPClient.getZipInputStream calls.
 */
package com.zoho.security.api.wrapper;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class ZipInputStreamWrapper extends ZipInputStream {

	public ZipInputStreamWrapper(InputStream in) {
		super(in);
	}
}
