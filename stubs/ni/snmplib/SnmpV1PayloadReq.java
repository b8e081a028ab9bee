// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;

public class SnmpV1PayloadReq extends SnmpPayloadReqBase {
	public SnmpV1PayloadReq() {
		super(new PDU());
	}
}
