/*
 * Static helpers that hash or RSA-encrypt user secrets and return the result as Base64 or hex
 * text. getEncryptedDigest takes a SHA1 digest of a token and Base64-encodes it.
 * getBase64EncryptedPin encrypts a PIN with a stored server key, then encrypts that Base64
 * ciphertext again with a stored cloud key. getEncrypted2FaPassword builds an RSA key from hex
 * modulus and exponent strings and returns the ciphertext as hex. Most failures inside the crypto
 * calls are reported by returning null rather than by throwing.
 */
package com.welnozo.dash.android.utils.encryption;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.welnozo.dash.android.utils.UIOperationUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UserDataEncryptionUtils 
{
	private static final String TAG = UserDataEncryptionUtils.class.getSimpleName();

	//get Base64Encoded Encrypted Digest
    public static String getEncryptedDigest(String token)
    {
    	String encrypt = null;
		
		// A null token throws a NullPointerException inside getMessageDigestInBytes, and that
		// exception is caught here, so the method returns null.
		try
		{
			encrypt = Base64.encodeToString(getMessageDigestInBytes(token), Base64.NO_WRAP);
		}
		catch(NullPointerException e)
		{
			
		}
		
		return encrypt;
    }
    
    //convert the string into bytes using SHA1 algorithm
    public static byte[] getMessageDigestInBytes(String token)
	{
		MessageDigest md = null;
		byte[] digest = null;
		
		try
		{
			md = MessageDigest.getInstance( "SHA1" );
		} 
		catch (NoSuchAlgorithmException e)
		{
		}
		
		// digest stays null when no SHA1 provider exists, so callers must allow for a null array.
		if(md != null)
		{
			md.update(token.getBytes());
			digest = md.digest();
		}
		
		return digest;
	}
	
	//Get Encrypted Pin
	public static String getBase64EncryptedPin(Context ctx, String pin)
	{
		String base64EncryptedkeyModPin = null, base64EncryptedModPin = null;
		String serverPublicKeyMod, cloudPublicKeyMod;

		ctx.getSharedPreferences("userList_withSecTokens", Context.MODE_PRIVATE);

		// Both values are expected to be Base64 text of X.509-encoded RSA public keys, as the
		// decode and X509EncodedKeySpec steps below show.
		serverPublicKeyMod = UIOperationUtils.getValueFromPreferenceName(ctx,"encryptionPreference","serverPublicKey");
		cloudPublicKeyMod = UIOperationUtils.getValueFromPreferenceName(ctx,"encryptionPreference","cloudPublicKey");

		if(serverPublicKeyMod != null) 
		{
			byte[] pubKeyModString = Base64.decode(serverPublicKeyMod,Base64.DEFAULT);

			KeyFactory keyFactory;
			try 
			{
				keyFactory = KeyFactory.getInstance("RSA");
				X509EncodedKeySpec x509publicKey = new X509EncodedKeySpec(pubKeyModString);
				PublicKey publicKey = keyFactory.generatePublic(x509publicKey);

				byte[] encryptedKeyModPin = getEncryptedByteArray(publicKey, pin);
				if(encryptedKeyModPin != null)
					base64EncryptedkeyModPin = Base64.encodeToString(encryptedKeyModPin,Base64.NO_WRAP);
			} 
			catch (NoSuchAlgorithmException | InvalidKeySpecException e2) 
			{
			} 
		}

		// The outer layer runs only when the inner layer produced ciphertext, and it encrypts the
		// Base64 text rather than the raw bytes. The cloud key must therefore be larger than the
		// server key. For example, a 2048-bit server key gives 256 bytes, which is 344 Base64
		// characters. That is over the 245-byte limit of a 2048-bit cloud key but within the
		// 501-byte limit of a 4096-bit one.
		if(cloudPublicKeyMod != null && base64EncryptedkeyModPin != null) 
		{
			byte[] pubKeyModString = Base64.decode(cloudPublicKeyMod,Base64.DEFAULT);

			KeyFactory keyFactory;
			try 
			{
				keyFactory = KeyFactory.getInstance("RSA");
				X509EncodedKeySpec x509publicKey = new X509EncodedKeySpec(pubKeyModString);
				PublicKey publicKey = keyFactory.generatePublic(x509publicKey);

				byte[] encryptedModPin = getEncryptedByteArray(publicKey, base64EncryptedkeyModPin);
				if(encryptedModPin != null)
					base64EncryptedModPin = Base64.encodeToString(encryptedModPin,Base64.NO_WRAP);
			} 
			catch (NoSuchAlgorithmException | InvalidKeySpecException e) 
			{
			} 
		}

		// Null when either key is missing or any step failed.
		return base64EncryptedModPin;
	}
	
	//get encrypted byte array of the string
	public static byte[] getEncryptedByteArray(Key key, String text)
	{
		byte[] cipherText = null;
		// This line is outside the try block, so a null text throws to the caller instead of
		// returning null.
		byte[] textBytes = text.getBytes();

		try
		{
			// PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes, for
			// example 117 bytes for a 1024-bit key. The caught exceptions are logged and give a
			// null result.
			Cipher cipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal(textBytes);
		} 
		catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException e) 
		{
			Log.e(TAG, "Encryption of text failed", e);
		}

		return cipherText;
	}
	
	//Get Encrypted 2 Factor Password
	public static String getEncrypted2FaPassword(String pin, String modulus, String exponent)
	{
		String stringEncryptPPSS = null;
		// 1. Convert modulus and Exponent into BigInteger

		BigInteger modular = new BigInteger(modulus, 16);
		BigInteger exponential = new BigInteger(exponent, 16);

		// 2. Generate public key

		PublicKey puKey = geneartePublicKey(modular, exponential);

		// 3. Encrypt PIN

		if(puKey != null)
		{
			// Runs only when key generation succeeded, because geneartePublicKey returns null on
			// failure.
			byte encryptPPSS[] = getEncryptedByteArray(puKey, pin);

			if(encryptPPSS != null)
				stringEncryptPPSS = bytesToHex(encryptPPSS);
		}

		return stringEncryptPPSS;
	}
	
	//convert bytes to hex
	public static String bytesToHex(byte[] bytes) 
	{
        StringBuffer hexString = new StringBuffer();
    	for (int i=0;i<bytes.length;i++) 
    	{
    	   // Masking with 0xFF maps the signed byte to 0–255, so byte -1 becomes 255 and then
    	   // "ff". Values below 16 give one digit, so 0x0A becomes "a" and is padded to "0a". This
    	   // keeps every byte at exactly two lowercase hex characters.
    	   String hex=Integer.toHexString(0xFF & bytes[i]);
    	   if (hex.length()==1) 
    		   hexString.append('0');
    	   hexString.append(hex);
    	}

    	return hexString.toString();
    }
	
	//Utility function that will return public key
	public static PublicKey geneartePublicKey(BigInteger parseMod, BigInteger parseExponent) 
	{
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(parseMod, parseExponent);

		PublicKey pubKey = null;
		KeyFactory fact;
		try 
		{
			fact = KeyFactory.getInstance("RSA");
			// If the algorithm or spec is rejected, pubKey stays null, and the caller checks for
			// that.
			pubKey = fact.generatePublic(keySpec);
		} 
		catch (NoSuchAlgorithmException | InvalidKeySpecException e) 
		{
		}

		return pubKey;
	}
}
