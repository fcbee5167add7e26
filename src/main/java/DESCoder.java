import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// DESCoder                          (JAVA)
//
//  DES and Base64 coding of byte data held one byte (0-255) per int.
//

public class DESCoder {

	//---------------------------------------------------
	// Base64 Decode.
	//
	//  Return   : Decoded byte count (0 for text that is not Base64).
	//
	//  Param[o] : ai : @aData, Decoded bytes.
	//  Param[i] : s  : @strData, Base64 text.
	//
	//---------------------------------------------------
	public int DecodeBase64 (int[] aData, String strData) {

		// -----------------------------------------------
		// 1.Decode Text.
		byte[] aDecode;
		try {
			aDecode = Base64.getDecoder ().decode (strData);
		}
		catch (IllegalArgumentException errBase64) {
			return 0;
		}

		// -----------------------------------------------
		// 2.Store Bytes.
		FromBytes (aDecode, aData);
		return aDecode.length;
	}

	//---------------------------------------------------
	// DES Decode.
	//
	//  Return   : Decoded count (whole 8-byte blocks only).
	//
	//  Param[i] : ai : @aSrc, Encoded data.
	//  Param[o] : ai : @aDst, Decoded data.
	//  Param[i] : i  : @nLength, Data count.
	//  Param[i] : s  : @strKey, Key text, folded into 8 bytes.
	//
	//---------------------------------------------------
	public int Decode (int[] aSrc, int[] aDst, int nLength, String strKey) {

		// -----------------------------------------------
		// 1.Check Length.
		int nBlock = nLength & ~7;
		if (nBlock == 0) {
			// Data without one whole block is shorter than any record it could hold.
			throw new ArrayIndexOutOfBoundsException (nLength);
		}

		// -----------------------------------------------
		// 2.Make Key.
		byte[] aKey = {0,0,0,0,0,0,0,0};
		for (int nCount = 0; nCount < strKey.length (); nCount++) {
			aKey[nCount % 8] ^= (byte)strKey.charAt (nCount);
		}

		// -----------------------------------------------
		// 3.Decode Blocks.
		Crypt (Cipher.DECRYPT_MODE, aSrc, aDst, nBlock, aKey);
		return nBlock;
	}

	//---------------------------------------------------
	// DES Encode.
	//
	//  Return   : (void)
	//
	//  Param[i] : ai : @aSrc, Plain data, room for the last block included.
	//  Param[o] : ai : @aDst, Encoded data, whole blocks.
	//  Param[i] : i  : @nLength, Data count.
	//  Param[i] : ab : @aKey, 8-byte key.
	//
	//---------------------------------------------------
	public void Encode (int[] aSrc, int[] aDst, int nLength, byte[] aKey) {

		// The last block is partly filled: the entries after nLength go in as they are.
		Crypt (Cipher.ENCRYPT_MODE, aSrc, aDst, (nLength + 7) & ~7, aKey);
	}

	//---------------------------------------------------
	// Base64 Encode.
	//
	//  Return   : Base64 text.
	//
	//  Param[i] : ai : @aData, Bytes.
	//  Param[i] : i  : @nLength, Byte count.
	//
	//---------------------------------------------------
	public String EncodeBase64String (int[] aData, int nLength) {

		return Base64.getEncoder ().encodeToString (ToBytes (aData, nLength));
	}

	//---------------------------------------------------
	// DES Block Coding.
	//
	//  Return   : (void)
	//
	//  Param[i] : i  : @iMode, Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
	//  Param[i] : ai : @aSrc, Source data.
	//  Param[o] : ai : @aDst, Coded data.
	//  Param[i] : i  : @nLength, Count, a multiple of 8.
	//  Param[i] : ab : @aKey, 8-byte key.
	//
	//---------------------------------------------------
	private void Crypt (int iMode, int[] aSrc, int[] aDst, int nLength, byte[] aKey) {

		try {
			Cipher cpDes = Cipher.getInstance ("DES/ECB/NoPadding");
			cpDes.init (iMode, new SecretKeySpec (aKey, "DES"));
			FromBytes (cpDes.doFinal (ToBytes (aSrc, nLength)), aDst);
		}
		catch (GeneralSecurityException errCipher) {
			// DES/ECB/NoPadding with an 8-byte key and whole blocks is always served by the JDK.
			throw new IllegalStateException (errCipher);
		}
	}

	//---------------------------------
	// Entries To Bytes.
	//---------------------------------
	private static byte[] ToBytes (int[] aData, int nLength) {
		byte[] aBytes = new byte[nLength];
		for (int nCount = 0; nCount < nLength; nCount++) {
			aBytes[nCount] = (byte)aData[nCount];
		}
		return aBytes;
	}

	//---------------------------------
	// Bytes To Entries (0-255).
	//---------------------------------
	private static void FromBytes (byte[] aBytes, int[] aData) {
		for (int nCount = 0; nCount < aBytes.length; nCount++) {
			aData[nCount] = aBytes[nCount] & 0xff;
		}
	}
}
