/*
 * Handles the reply to the identity query for a node. A transport error, an SNMP error field or an
 * unexpected OID becomes a failure reported through the caller's handler; otherwise model, name,
 * firmware version and interface count are copied into the node. Each path makes one handleEvent
 * call and then returns.
 */
package fenletor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh =  context.callerCallback;
		ApcUpsNodeMgmt node = context.node;
		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				// Only a timeout becomes a communication exception; any other transport error,
				// including an SnmpCommunicationException with a different reason, falls through
				// to an operation failure.
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			} 
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		} else if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		} else {
			for(int i = 0; i < response.getVariableNumber(); i++) {
				VariableBinding vb = response.getVariable(i);
				// startsWith treats each config array as a prefix, so the model OID with a
				// trailing instance number still matches. A binding matching none aborts the
				// reply, but fields already set by earlier bindings stay on the node.
				if (vb.getOid().startsWith(new OID(ApcUpsConfig.upsIdentModel))) {
					node.upsIdentModel = vb.getVariable().toString();
				} else if (vb.getOid().startsWith(new OID(ApcUpsConfig.upsIdentName))) {
					node.upsIdentName = vb.getVariable().toString();
				} else if (vb.getOid().startsWith(new OID(ApcUpsConfig.upsFirmwareVersion))) {
					node.upsIdentFirmwareVersion = vb.getVariable().toString();
				} else if (vb.getOid().startsWith(new OID(ApcUpsConfig.ifNumber))) {
					node.ifNumber = vb.getVariable().toInt();
				} else {
					nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
					return;
				}
			}
			// Success is reported as Boolean true with no exception, only after every binding has
			// matched.
			nceh.handleEvent(true, null);
			return;
		}		
	}
	
}
