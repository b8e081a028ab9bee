// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class Option {
	public final OptionType type;
	public final String value;

	public Option(OptionType type, String value) {
		this.type = type;
		this.value = value;
	}
}
