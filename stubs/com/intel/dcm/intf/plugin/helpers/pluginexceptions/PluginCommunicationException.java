// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

public class PluginCommunicationException extends Exception {
	public PluginCommunicationException(String message) {
		super(message);
	}
}
