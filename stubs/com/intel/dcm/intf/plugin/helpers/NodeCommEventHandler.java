// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Receives the answer of a node job: its result, or the error that ended it.
 */
public interface NodeCommEventHandler {
	void handleEvent(Object result, Exception error);
}
