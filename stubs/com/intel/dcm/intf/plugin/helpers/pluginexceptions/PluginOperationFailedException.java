// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginOperationFailedException extends Exception {
	public PluginOperationFailedException(String message) {
		super(message);
	}
}
