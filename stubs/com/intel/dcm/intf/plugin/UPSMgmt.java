// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface UPSMgmt {
	void getInstantaneousData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void getEntityIdentificationInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

	void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException;
}
