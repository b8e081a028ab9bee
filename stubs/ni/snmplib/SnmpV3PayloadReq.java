// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import org.snmp4j.ScopedPDU;

public class SnmpV3PayloadReq extends SnmpPayloadReqBase {
	public SnmpV3PayloadReq() {
		super(new ScopedPDU());
	}
}
