/*
 * Holds the settings of a captive request as a serializable bean: a service type, login, pay and
 * protocol type codes, and a redirect link split into domain and parameter. Each is read and
 * written through plain accessors with no checks, so null strings and any int value are kept as
 * given.
 */
package wefi.cl;

import java.io.Serializable;

public class CaptiveReq implements Serializable {
	   /**
	    * Fixed stream version id, so Java serialization compares against 1 rather than a hash
	    * computed from the class.
	    */
	   private static final long serialVersionUID = 1L;
	 
	   private byte serviceType;
	   private int loginType;
	   private int payType;
	   private int protocolType;
	   private String redirectlinkDomain;
	   private String redirectlinkParam;


		public byte getServiceType() {
			return serviceType;
		}
		public void setServiceType(byte serviceType) {
			this.serviceType = serviceType;
		}

		public int getLoginType() {
			return loginType;
		}
		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}

		public int getPayType() {
			return payType;
		}
		public void setPayType(int payType) {
			this.payType = payType;
		}
		
		public int getProtocolType() {
			return protocolType;
		}
		public void setProtocolType(int protocolType) {
			this.protocolType = protocolType;
		}
		
		/**
		 * Aliases of getLoginType and setLoginType that read and write the same loginType field,
		 * so a value set through either pair is seen through both.
		 */
		public int getCaptiveLoginType() {
			return loginType;
		}
		public void setCaptiveLoginType(int captiveLoginType) {
			this.loginType = captiveLoginType;
		}
		/**
		 * The same aliasing for payType: setCaptivePayType(3) makes getPayType() return 3.
		 */
		public int getCaptivePayType() {
			return payType;
		}
		public void setCaptivePayType(int captivePayType) {
			this.payType = captivePayType;
		}

		public String getRedirectlinkDomain() {
			return redirectlinkDomain;
		}
		public void setRedirectlinkDomain(String redirectlinkDomain) {
			this.redirectlinkDomain = redirectlinkDomain;
		}
		public String getRedirectlinkParam() {
			return redirectlinkParam;
		}
		public void setRedirectlinkParam(String redirectlinkParam) {
			this.redirectlinkParam = redirectlinkParam;
		}	
}
