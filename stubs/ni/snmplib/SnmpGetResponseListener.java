// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

public interface SnmpGetResponseListener {
	/**
	 * @param response the agent's answer, null when ctx.error tells why there is none
	 */
	void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
