// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

public interface PluginMgmt {
	PropertyEx[] getPluginProperties();

	NodeCapabilities getPluginCapabilities();

	NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;

	ServerMgmt getServerMgmtInstance(Properties serverProperties) throws PluginIllegalArgumentException, PluginInitializationException;
}
