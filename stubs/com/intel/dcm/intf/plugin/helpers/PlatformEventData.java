// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

public class PlatformEventData {
	public final NodeCapabilityType eventType;
	public final Date date;
	public final SeverityLevel severity;
	public final InetAddress source;
	public final String description;

	public PlatformEventData(NodeCapabilityType eventType, Date date, SeverityLevel severity, InetAddress source, String description) {
		this.eventType = eventType;
		this.date = date;
		this.severity = severity;
		this.source = source;
		this.description = description;
	}
}
