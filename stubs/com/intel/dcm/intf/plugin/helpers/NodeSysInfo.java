// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String nodeDesc;
	public String nodeFirmwareVer;
	public String nodeMacAddress;
	public String nodePlatformId;
	public String deviceModel;
	public String deviceType;
}
