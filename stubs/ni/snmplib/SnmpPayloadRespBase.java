// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/**
 * The answer of an agent to one request.
 */
public class SnmpPayloadRespBase {
	private final PDU pdu;

	SnmpPayloadRespBase(PDU pdu) {
		this.pdu = pdu;
	}

	public int getErrorIndex() {
		return pdu.getErrorIndex();
	}

	public int getErrorStatus() {
		return pdu.getErrorStatus();
	}

	public int getVariableNumber() {
		return pdu.size();
	}

	public VariableBinding getVariable(int index) {
		return pdu.get(index);
	}
}
