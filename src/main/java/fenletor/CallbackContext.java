/*
 * Pairs the caller's completion handler with the node that an SNMP reply updates.
 */
package fenletor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
	public NodeCommEventHandler callerCallback;
	public ApcUpsNodeMgmt node;
}
