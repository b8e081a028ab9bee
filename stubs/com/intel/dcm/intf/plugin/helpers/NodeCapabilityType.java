// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
	REAL_TIME_MONITORING, BAD_BATTERY_EVENT, LOW_BATTERY_EVENT, BAD_TEMPERATURE_EVENT, BAD_INPUT_EVENT, BAD_OUTPUT_EVENT,
	OVERLOAD_EVENT, ON_BYPASS_EVENT, BAD_BYPASS_EVENT, UPS_SHUTDOWN_EVENT, CHARGE_FAILURE_EVENT, FAN_FAILURE_EVENT,
	COMMUNICATION_LOST_EVENT
}
