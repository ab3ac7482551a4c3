/*
 * A lazily built singleton. The secretKey element is read from ClientUtil on every call, so a
 * changed configuration takes effect on the next encryption.
 */
package cn.brivalio.middleware.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class YunLibraryHelper {
	private static YunLibraryHelper instance;

	public static synchronized YunLibraryHelper getInstance() {
		if (instance == null) {
			instance = new YunLibraryHelper();
		}
		return instance;
	}

	// 用appInfo的secretKey做DES加密，返回Base64文本
	public String encryption(String data) {
		try {
			// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException, caught below,
			// if there are fewer. A missing secretKey gives null and a NullPointerException.
			DESKeySpec spec = new DESKeySpec(ClientUtil.getElementValue("secretKey").getBytes(StandardCharsets.UTF_8));
			// ECB with PKCS5 padding is deterministic: equal inputs give equal outputs. An 8-byte
			// input becomes 16 bytes, which is 24 Base64 characters.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Checked crypto errors are rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
