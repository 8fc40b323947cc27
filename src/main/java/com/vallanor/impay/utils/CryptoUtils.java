/*
 * A shared singleton that builds password digests and ciphertexts from a phone number, a password
 * and per-transaction values: an 8-digit date, a 6-digit time and a 6-digit log number. While
 * bUpdateLogNo is true, the date and time getters reread the clock and getTransLogNo advances the
 * counter. Each Encrypt...Pwd method reads all three values and then clears the flag, so later
 * calls reuse them until setTransLogUpdate(true) is called.
 */
package com.vallanor.impay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	
	private static final byte[] MSTKEY0 = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
		0x07, 0x08 };
	private static final byte[] MSTKEY = { 0x01, 0x02, 0x03,
			0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B,
			0x0C, 0x0D, 0x0E, 0x0F, 0x10 };

	
	private static CryptoUtils  instance=null;
	private String transDate;
	private String transTime;
	private long transLog;
	/**
	 * When false, the getters return the stored date, time and counter without changing them.
	 */
	private boolean bUpdateLogNo=true;
	
	
	private CryptoUtils(){
	}
	
	public static CryptoUtils getInstance(){
		if (null==instance){
			instance=new CryptoUtils();
		}
		return instance;
	}
	
	public String getTransTime(){
	    if (bUpdateLogNo){
		 SimpleDateFormat dateFormat= new java.text.SimpleDateFormat("HHmmss");
		 transDate=dateFormat.format(new Date());
	    }    
		return transDate;		
	}
	
	public String getTransDate(){
		if (bUpdateLogNo){
		  SimpleDateFormat dateFormat= new java.text.SimpleDateFormat("yyyyMMdd");
		  transTime=dateFormat.format(new Date());
		}
		return transTime;
	}
	
	public void  setTransLogNo(long  temptransLogNo){
		transLog=temptransLogNo;		
	}
	
	/**
	 * With updating on, a counter of 41 becomes 42 and yields "000042"; 1234567 becomes 1234568
	 * and yields its last six digits, "234568".
	 */
	public String  getTransLogNo(){
		String sResult;
		if (bUpdateLogNo){
			transLog=transLog+1;
			if (transLog<0){
				transLog=-transLog;			
			}
		}			
		sResult=Long.toString(transLog);
        while(sResult.length()<6)
        {
        	sResult="0"+sResult;
        }	
        return  sResult.substring(sResult.length()-6, sResult.length());
	}
	
	public void  setTransLogUpdate(boolean  transLogUpt){
		bUpdateLogNo=transLogUpt;
	}
	
	
	/**
	 * Returns the first 16 of the 32 hex characters of MD5(date + time + logNo + first 16 hex of
	 * MD5(phone + pwd)).
	 */
	public String EncryptTransactionPwd(String phonenumber, String pwd) {	
		byte[] bkey0 = null;
		String keyStr = phonenumber + pwd;
		String wk0 = EncodeDigest(keyStr.getBytes());
		bkey0 = wk0.substring(0, 16).getBytes();

		// These reads come before the flag is cleared below, so the first call stamps fresh values
		// and later calls reproduce the same 20-character prefix.
		String sResult=getTransDate();
		sResult=sResult+getTransTime();
        sResult=sResult+getTransLogNo();
        sResult = sResult + new String(bkey0);
   	  	
		sResult = EncodeDigest(sResult.getBytes());
		sResult = sResult.substring(0, 16);		
		if (bUpdateLogNo)
			bUpdateLogNo=false;
		return sResult;
	}		

	
	
	/**
	 * Derives a 3DES working key from the transaction values and the phone number, then encrypts
	 * the first 16 hex characters of MD5(phone + pwd) with it.
	 */
	public String EncryptRegisterPwd(String phonenumber, String pwd) {	
		byte[] workKey = null;
		String keyStr = phonenumber + pwd;
		String wk0 = EncodeDigest(keyStr.getBytes());
		wk0 = wk0.substring(0, 16);

		String sResult=getTransDate();
		sResult=sResult+getTransTime();
        sResult=sResult+getTransLogNo();
        sResult = sResult + phonenumber;
        
    	// With an 11-digit phone number the text is 8+6+6+11+1 = 32 hex characters, which become
    	// 16 bytes, a whole number of the 8-byte blocks NoPadding needs; other lengths can make
    	// doFinal throw.
    	workKey = bytesToHex((sResult + "F").getBytes());
    	
        if (bUpdateLogNo)
			bUpdateLogNo=false;
	  try {
			            SecretKeySpec secretkey =new SecretKeySpec(MSTKEY, "DESede/ECB/NoPadding");
						
						Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
						// 初始化为解密模式
						cipher.init(Cipher.DECRYPT_MODE, secretkey);

						// 生成工作密钥
						byte[] bKey = cipher.doFinal(workKey);

						SecretKeySpec secret = new SecretKeySpec(bKey,
								"DESede/ECB/NoPadding");
						Cipher cip = Cipher.getInstance("DESede/ECB/NoPadding");
						// 初始化为加密模式
						cip.init(Cipher.ENCRYPT_MODE, secret);
						byte[] data = cip.doFinal(wk0.getBytes());
						sResult = toHexString(data, "").toUpperCase();
					
			}catch (Exception e){		    	
		    	// On failure the exception message is returned in place of the hex result.
		    	sResult = e.getMessage();			
			    e.printStackTrace();			
		    }
		
		return sResult;
	}
	

	/**
	 * Returns MD5 as 32 upper-case hex characters, or null if MD5 is unavailable.
	 */
	public String  EncodeDigest(byte[]  buf)
	{
		MessageDigest algorithm;
		String  sResult=null;
		try {
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(buf);
			sResult = toHexString(algorithm.digest(), "").toUpperCase();
		} catch (NoSuchAlgorithmException e) {			
		} 
		return  sResult;
	}
	
	/**
	 * Same two-step scheme with single DES: key is decrypted under MSTKEY0 to give the working
	 * key, which then encrypts in; both arrays must be multiples of 8 bytes. Errors are caught, so
	 * "" comes back instead of an exception.
	 */
	public String encryptDES(byte[] key, byte[] in) throws Exception {
	    	String sResult="";
	    	try{    	    
	    	    
	    	    SecretKeySpec secretkey =new SecretKeySpec(MSTKEY0, "DES/ECB/NoPadding");	    	    
	    	    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
	    	    //初始化为解密模式
	    	    cipher.init(Cipher.DECRYPT_MODE,secretkey);
	    	    
	    	    //生成工作密钥
	    	    byte[] bKey = cipher.doFinal(key);   
	    	    
                SecretKeySpec secret =new SecretKeySpec(bKey, "DES/ECB/NoPadding");
	    	    Cipher cip = Cipher.getInstance("DES/ECB/NoPadding");
	    	    //初始化为加密模式
	    	    cip.init(Cipher.ENCRYPT_MODE,secret);
	    	    byte[] data = cip.doFinal(in);
	    	    sResult=toHexString(data, "").toUpperCase();
	    	}catch (Exception e){		    	
	    	    e.printStackTrace();			
	    	}
	    	return  sResult;
	    }
	 
	/**
	 * Uses the provider's default AES mode and padding; the key must be 16, 24 or 32 bytes, and
	 * any error gives "".
	 */
	public String encryptAES(byte[] key, byte[] in) {
	    	String sResult="";
	    	try{     	    	  	    	    
                SecretKeySpec secret =new SecretKeySpec(key, "AES");	    	    
	    	    Cipher cip = Cipher.getInstance("AES");
	    	    //初始化为加密模式
	    	    cip.init(Cipher.ENCRYPT_MODE,secret);
	    	    byte[] data = cip.doFinal(in);
	    	    sResult=toHexString(data, "").toUpperCase();
	    	}catch (Exception e){		    	
	    	    e.printStackTrace();			
	    	}
	    	return  sResult;
	    }
	    
	    
	/**
	 * Takes raw ciphertext bytes, not hex, and returns the plaintext read as UTF-8, or "" on any
	 * error.
	 */
	public String decryptAES(byte[] key, byte[] in) {
	    	String sResult="";
	    	try{     	    	  	    	    
                SecretKeySpec secret =new SecretKeySpec(key, "AES");	    	    
	    	    Cipher cip = Cipher.getInstance("AES");
	    	    //初始化为解密模式
	    	    cip.init(Cipher.DECRYPT_MODE,secret);
	    	    byte[] data = cip.doFinal(in);
	    	    sResult=toString(data, "");
	    	}catch (Exception e){		    	
	    	    e.printStackTrace();			
	    	}
	    	return  sResult;
	    }
	 
	    /**
	     * Parses ASCII hex text into bytes, one byte per character pair: "1F" gives 0x1F. A
	     * character outside 0-9, a-f and A-F adds nothing to its nibble, and an odd trailing
	     * character is ignored.
	     */
	    public byte[] bytesToHex(byte[] bufin) {
			byte[] bufout = new byte[bufin.length / 2];
			int i;
			for (i = 0; i < bufin.length / 2; i++) {
				if (bufin[i * 2] >= '0' && bufin[i * 2] <= '9') {
					bufout[i] = (byte) ((bufin[i * 2] & 0x0f) * 16);
				}
				if (bufin[i * 2] >= 'a' && bufin[i * 2] <= 'f') {
					bufout[i] = (byte) ((bufin[i * 2] - 'a' + 10) * 16);
				}
				if (bufin[i * 2] >= 'A' && bufin[i * 2] <= 'F') {
					bufout[i] = (byte) ((bufin[i * 2] - 'A' + 10) * 16);
				}
				if (bufin[i * 2 + 1] >= '0' && bufin[i * 2 + 1] <= '9') {
					bufout[i] += (byte) (bufin[i * 2 + 1] & 0x0f);
				}
				if (bufin[i * 2 + 1] >= 'a' && bufin[i * 2 + 1] <= 'f') {
					bufout[i] += (byte) ((bufin[i * 2 + 1] - 'a') + 10);
				}
				if (bufin[i * 2 + 1] >= 'A' && bufin[i * 2 + 1] <= 'F') {
					bufout[i] += (byte) ((bufin[i * 2 + 1] - 'A') + 10);
				}
			}
			return bufout;
	    }
	
	 /**
	  * Writes two lower-case hex digits per byte and the separator after each byte, the last one
	  * included: {0x0A, 0xFF} with ":" gives "0a:ff:".
	  */
	 public String toHexString(byte[] bytes, String separator){
	 	String hexResult="";
	 	for(int i=0; i<bytes.length; i++){
	 		String hexPart = Integer.toHexString(bytes[i]&0xFF);
	 		if(hexPart.length()==1){
	 			hexResult += "0";
	 		}
	 		hexResult += hexPart;
	 		hexResult += separator;
	 	}
	 	return hexResult;
	 }
	 /**
	  * With the empty separator that decryptAES passes, the decoded text comes back unchanged.
	  */
	 private String toString(byte[] bytes, String separator){
		 	String hexResult="";
		 	String text = new String(bytes, Charset.forName("UTF-8"));
		 	for(int i=0; i<text.length(); i++){
		 		String hexPart = String.valueOf(text.charAt(i));
		 		
		 		hexResult += hexPart;
		 		hexResult += separator;
		 	}
		 	return hexResult;
	 }
	 
}
