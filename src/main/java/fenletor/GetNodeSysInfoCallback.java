/*
 * Handles the SNMP get reply for a UPS node's interface hardware address and turns it into system
 * info for the caller. The transmit context's user object supplies the caller's event handler and
 * the node whose model and firmware fields feed the result; each path calls handleEvent once, with
 * either an exception or the populated info.
 */
package fenletor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetNodeSysInfoCallback implements SnmpGetResponseListener {

	@Override
	public void onResponse(
		SnmpPayloadRespBase response,
		SnmpTransmitCtx          ctx)
	{
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		ApcUpsNodeMgmt node = context.node;
		
		// exception/error in response
		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				// Only a timeout becomes a communication failure; any other SNMP error falls
				// through to an operation failure.
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					// report timeout as a communication failure
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			}
			
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		}

		// outside valid response?
		if (response.getErrorIndex() > 0) {
			// A positive error index means the agent rejected a binding, so the reply is refused
			// with its error status.
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		}

		for (int i = 0; i < response.getVariableNumber(); i++) {
			  VariableBinding vb = response.getVariable(i);
			  // Any binding outside the ifPhysAddress subtree aborts before info is built.
			  if (!vb.getOid().startsWith(new OID(ApcUpsConfig.ifPhysAddress))) {
				  nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" + vb.getOid().toString() + " is returned"));
				  return;
			  }
			  // With several bindings the last value wins, stored uppercased on the node.
			  node.ifPhysAddress = vb.getVariable().toString().toUpperCase();
			  
		}
		// Populate data
		NodeSysInfo info = new NodeSysInfo();
		info.nodeDesc = node.upsIdentModel;
		info.nodeFirmwareVer = node.upsIdentFirmwareVersion;
		info.nodeMacAddress = node.ifPhysAddress;
		// The MAC address also serves as the platform id.
		info.nodePlatformId = node.ifPhysAddress;
		info.deviceModel = "APC " + node.upsIdentModel +" UPS";
		info.deviceType = "UPS";
		nceh.handleEvent(info, null);
	}
}
