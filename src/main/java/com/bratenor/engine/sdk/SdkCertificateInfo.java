/*
 * Decodes an SDK key string, decrypted with a fixed RSA public key, into an expiration time, a
 * maximum feature level and a unique id, then answers whether a requested feature level is
 * permitted. The constructor taking the encoded string decrypts it and parses the plain text. Any
 * failure is logged and leaves all three fields null, which isValid reports as an invalid key.
 */
package com.bratenor.engine.sdk;

import android.text.format.Time;
import android.util.Log;

import com.bratenor.base.RsaMethods;
import com.bratenor.infra.log.LogSection;
import com.bratenor.infra.log.LoggerWrapper;
import com.bratenor.sdk.common.WeANDSFResults;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SdkCertificateInfo {
	protected static LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
	private static final String s_Seperator = ","; 
	
	private static final BigInteger s_mod = new BigInteger("84750435675222964113627084315280287353103538243030432027981073199550048124419");
	private static final BigInteger s_exp = new BigInteger("65537");
	/**
	 * Depends on s_mod and s_exp being declared above it, because static fields initialize in
	 * declaration order; createPublicKey returns null if key creation fails.
	 */
	private static final PublicKey s_pubKey = createPublicKey();

	private Time m_expirationDate;
	private Long m_uniqueId;
	private Long m_maxLevel;
	
	public SdkCertificateInfo(String encryptedKey){
		extractEncryptedKey(encryptedKey);
	}
	
	private void extractEncryptedKey(String encryptedKey){	    
		try{
			// The last five characters are dropped before decryption, and the rest is treated as
			// Base64 text.
			String pureEncdKey = encryptedKey.substring(0, encryptedKey.length() - 5);
		    String pureEncdKey1 = new String(pureEncdKey.getBytes(),"ASCII");
		    
  			RsaMethods rm = new RsaMethods(s_pubKey,null,"ASCII");   		
  			String cert = rm.decryptBase64ToString(pureEncdKey1); 
  				    
  	        extractText(cert);
		}
	    catch(Exception e){
	    	LOG.e(Log.getStackTraceString(e));
	    }
	}
	
	private boolean containOnlyValidChars(String txt){
		String sourceTxt = txt;
		String[] ValidChars = { "0","1","2","3","4","5","6","7","8","9"};
		for(String chr : ValidChars){
			sourceTxt = sourceTxt.replace(chr,"");
		}
		return (sourceTxt.length() == 0);
	}
	
	private void extractText(String txt){
		m_expirationDate = null;
		m_uniqueId = null;
		m_maxLevel = null;

		try {
			// The expected plain text has three comma-separated fields: an all-digit time string,
			// the maximum level, then the unique id. The fields are assigned together only after
			// all three parse, so a partial parse leaves every field null.
			String[] sections = txt.split(s_Seperator);
			
			sections[0] = sections[0].replace(s_Seperator, "");

		    Time expTime = new Time();
			if(containOnlyValidChars(sections[0])){
				expTime.parse(sections[0]);	
			}else{
				LOG.i("sections[0] is not valid!");
				return;			
			}
			
			LOG.i("sections[0]="+sections[0]+", expTime="+expTime.toString());
			
			sections[1] = sections[1].replace(s_Seperator,"");
			Long maxLevel = new Long(sections[1]);
			LOG.i("sections[1]="+sections[1]+", maxLevel="+maxLevel.toString());

			sections[2] = sections[2].replace(s_Seperator,"");
			Long uniqueId = Long.valueOf(sections[2]); 
			LOG.i("sections[2]="+sections[2]+", uniqueId="+uniqueId.toString());
			
			m_expirationDate = expTime;
			m_maxLevel = maxLevel;
			m_uniqueId = uniqueId;
		} catch (Exception e) {
			LOG.e(Log.getStackTraceString(e));
		}
	}
	
	public SdkCertificateInfo(Long id,Time exp) {
		m_uniqueId = id;
		m_expirationDate = exp;
	}
	public void setUniqueId(Long uniqueId) {
		m_uniqueId = uniqueId;
	}

	public Long uniqueId() {
		return m_uniqueId;
	}

	public void setExpirationDate(Time expirationDate) {
		m_expirationDate = expirationDate;
	}

	public Time expirationDate() {
		return m_expirationDate;
	}
	
	/**
	 * Passes only when every bit set in level is also set in m_maxLevel, because (max XOR level)
	 * AND level keeps exactly the requested bits the key lacks. Example: max 5 (101) and level 3
	 * (011) give 110 & 011 = 010, so the check fails; max 7 gives 100 & 011 = 0, so it passes.
	 */
	private boolean levelMatch(Long level){
		// Verify that m_maxLevel includes all functionality bits in level
		boolean levelMatches = true;
		long mLvl = m_maxLevel;
		long lvl = level;
		long levelDiff = mLvl ^ lvl;
		long condition = levelDiff & lvl;
		
		if (0 != condition)
		{
			LOG.w("Certificate key level is lower than requested functionality key!");
			levelMatches = false;
		}
		
		return levelMatches;
	}
	
	public boolean isExpired() {
		boolean expired = false; 
		
		Time nowTime = new Time(); 
		nowTime.set(System.currentTimeMillis());
		// An expiration equal to the current time already counts as expired; m_expirationDate must
		// be non-null here.
		if (!m_expirationDate.after(nowTime)) {
			LOG.w("Sdk key expired");
			expired = true;
		} 
		
		return expired;
	}
	
	public WeANDSFResults isValid(Long level){
		WeANDSFResults results;
		
		// Objects made with the id-and-time constructor never set m_maxLevel, so they always land
		// in INVALID_KEY.
		if (m_expirationDate == null || m_maxLevel == null || m_uniqueId == null)
		{
			results = WeANDSFResults.INVALID_KEY;
		}else{
			results = WeANDSFResults.OK;
			if(isExpired()){
				results = WeANDSFResults.KEY_EXPIRED;	
			}else if(levelMatch(level) == false){
				results = WeANDSFResults.KEY_LEVEL_TOO_LOW;					
			}
		}
			
		return results;
	}

	private static PublicKey createPublicKey(){		
		PublicKey pubKey=null;
		
		try{
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(s_mod, s_exp);		                                    
			KeyFactory fact = KeyFactory.getInstance("RSA");							
			pubKey = fact.generatePublic(keySpec);
		}
		catch(Exception e){							
			LOG.e(Log.getStackTraceString(e));
		}
		
		return pubKey;
	}
}
