// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The variables of one request.
 */
public abstract class SnmpPayloadReqBase {
	final PDU pdu;

	SnmpPayloadReqBase(PDU pdu) {
		this.pdu = pdu;
	}

	public void addVar(int[] oid) {
		pdu.add(new VariableBinding(new OID(oid)));
	}

	public void addVar(VariableBinding vb) {
		pdu.add(vb);
	}
}
