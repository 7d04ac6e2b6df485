/*
 * Serializable holder for the captive-portal attributes of an access point in a response: a
 * service type byte and integer login, pay and protocol types, each stored as given.
 */
package wefi.cl;

import java.io.Serializable;

public class ApCaptiveRes implements Serializable {
	   /**
	    * Fixed version id; if the fields change, previously serialized forms may not read back.
	    */
	   private static final long serialVersionUID = 1L;
	   
	   /**
	    * Byte rather than int like the other three types; no range check is made on any of them.
	    */
	   private byte serviceType;
	   private int loginType;
	   private int payType;
	   private int protocolType;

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
			
}
