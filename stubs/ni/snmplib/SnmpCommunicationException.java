// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

public class SnmpCommunicationException extends Exception {
	public enum SnmpCommunicationExceptionReason {
		TIME_OUT
	}

	private final SnmpCommunicationExceptionReason reason;

	public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public SnmpCommunicationExceptionReason getReason() {
		return reason;
	}
}
