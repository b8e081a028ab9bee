// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

/**
 * What a response listener gets beside the response: the caller's object, and the error where the request failed.
 */
public class SnmpTransmitCtx {
	public Object userObj;
	public Exception error;
}
