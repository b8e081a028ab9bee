// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

/**
 * A node property that the plug-in takes, by name, with its options.
 */
public class PropertyEx {
	public final String name;
	public final Option[] options;

	public PropertyEx(String name, Option[] options) {
		this.name = name;
		this.options = options;
	}
}
