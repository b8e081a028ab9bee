// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class NodeModelInfo {
	public String model;
	public String name;
	public String upsSoftwareVersion;
}
