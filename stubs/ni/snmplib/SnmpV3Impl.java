// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class SnmpV3Impl extends SnmpBaseImpl {
	private byte secLevel;
	private OctetString user;

	private static OID protocol(SnmpAlgorithm algorithm) {
		switch (algorithm) {
		case MD5:
			return AuthMD5.ID;
		case SHA:
			return AuthSHA.ID;
		case DES:
			return PrivDES.ID;
		default:
			return PrivAES128.ID;
		}
	}

	/**
	 * @param secLevel 0 = no authentication and no encryption, 1 = authentication, 2 = authentication and encryption
	 */
	public void setUSMParam(byte secLevel, String user, SnmpAlgorithm authAlg, String authPass, SnmpAlgorithm privAlg, String privPass) {
		this.secLevel = secLevel;
		this.user = new OctetString(user);
		usm.addUser(this.user, new UsmUser(this.user,
				secLevel > 0 ? protocol(authAlg) : null, secLevel > 0 ? new OctetString(authPass) : null,
				secLevel > 1 ? protocol(privAlg) : null, secLevel > 1 ? new OctetString(privPass) : null));
	}

	@Override
	Target<UdpAddress> createTarget() {
		UserTarget<UdpAddress> target = new UserTarget<>();
		target.setVersion(SnmpConstants.version3);
		target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV + secLevel);
		target.setSecurityName(user);
		return target;
	}
}
