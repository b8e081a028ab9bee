// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * Reads an SNMPv1 trap datagram: SEQUENCE { version, community, Trap-PDU }.
 */
public class SnmpTrapParser {
	private final PDUv1 pdu = new PDUv1();

	public SnmpTrapParser(byte[] rawEvent) throws IOException {
		BERInputStream in = new BERInputStream(ByteBuffer.wrap(rawEvent));
		BER.decodeHeader(in, new BER.MutableByte());
		new Integer32().decodeBER(in);
		new OctetString().decodeBER(in);
		pdu.decodeBER(in);
	}

	public OID getEnterpriseID() {
		return pdu.getEnterprise();
	}

	public int getGenericTrap() {
		return pdu.getGenericTrap();
	}

	public int getSpecificTrap() {
		return pdu.getSpecificTrap();
	}

	public String getAgentAddr() {
		return pdu.getAgentAddress().toString();
	}
}
