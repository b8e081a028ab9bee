// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class NodeCapabilities {
	public final List<NodeCapabilityType> capabilities = new ArrayList<>();

	public void addCapability(NodeCapabilityType capability) {
		capabilities.add(capability);
	}
}
