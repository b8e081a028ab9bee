/*
 * Static configuration for a UPS plugin: SNMP OID arrays that the reply callbacks wrap in OID
 * objects and match by prefix, the property definitions and capability set that the plugin manager
 * returns to the framework, the protocol-version strings, and numeric trap codes. Only the
 * capability set is built at run time, by a static block that fills it once at class load; every
 * caller then shares it.
 */
package fenletor;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import org.snmp4j.smi.OID;

public class ApcUpsConfig {
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// OID configurations
	//
	// upsIdent
	public static final int[] upsIdentModel = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 1, 1, 1};
	/**
	 * These identity OIDs are read by the connect callback, whose if-chain tests model, name and
	 * firmware in that order; none is a prefix of another, so that order does not change which
	 * field a binding lands in.
	 */
	public static final int[] upsIdentName = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 1, 1, 2};
	public static final int[] upsFirmwareVersion = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 1, 2, 1};
	
	// interface
	public static final int[] ifNumber = {1, 3, 6, 1, 2, 1, 2, 1};
	/**
	 * This is a column of the standard interface table under 1,3,6,1,2,1, not the enterprise
	 * branch. A row is named by appending an interface index, so this array is a prefix, not a
	 * complete OID.
	 */
	public static final int[] ifPhysAddress = {1, 3, 6, 1, 2, 1, 2, 2, 1, 6};
	
	// upsBattery
	public static final int[] upsEstimatedChargeRemaining = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 2, 2, 1};
	/**
	 * The trailing components do not follow declaration order: seconds on battery ends 2,1,2 while
	 * its neighbours end 2,2,x. The status callback divides this value by 100 and minutes
	 * remaining by 6000, truncating as integers.
	 */
	public static final int[] upsSecondsOnBattery = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 2, 1, 2};
	public static final int[] upsEstimatedMinutesRemaining = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 2, 2, 3};
	/**
	 * Battery temperature is stored as read, without scaling.
	 */
	public static final int[] upsBatteryTemperature = {1, 3, 6, 1, 4, 1,318, 1, 1, 1, 2, 2, 2};
	
	//upsAdvanced
	public static final int[] upsAdvOutputKVACapacity = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 4, 2, 6};
	/**
	 * Input voltage is stored unscaled and input frequency is multiplied by ten; both go into the
	 * single input entry of the status record.
	 */
	public static final int[] upsInputVoltage = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 3, 2, 1};
	public static final int[] upsInputFrequency = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 3, 2, 4};
	
	//upsOutput
	public static final int[] upsOutputStatus = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1, 4, 1, 1};
	/**
	 * The output OIDs share the 4,2 branch and differ only in the last component. Frequency and
	 * current are multiplied by ten when stored, but voltage and percent load are not; the kVA
	 * capacity OID in the same branch fills upsMaxLoad instead.
	 */
	public static final int[] upsOutputFrequency = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1,4, 2, 2};
	public static final int[] upsOutputVoltage = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1,4, 2, 1};
	public static final int[] upsOutputCurrent = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1,4, 2, 4};
	public static final int[] upsOutputPercentLoad = {1, 3, 6, 1, 4, 1, 318, 1, 1, 1,4, 2, 3};
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Capability config
	//
	//
	
	public static final NodeCapabilityType realTimeMonitoring = NodeCapabilityType.REAL_TIME_MONITORING;
	
	// Battery events
	public static final NodeCapabilityType badBatteryEvent = NodeCapabilityType.BAD_BATTERY_EVENT;
	/**
	 * These constants alias the framework's enum values under local names; declaring one does not
	 * advertise it until the static block below adds it.
	 */
	public static final NodeCapabilityType lowBatteryEvent = NodeCapabilityType.LOW_BATTERY_EVENT;
	public static final NodeCapabilityType badTemperatureEvent = NodeCapabilityType.BAD_TEMPERATURE_EVENT;
	
	// Input events
	public static final NodeCapabilityType badInputEvent = NodeCapabilityType.BAD_INPUT_EVENT;
	
	// output
	public static final NodeCapabilityType badOutputEvent = NodeCapabilityType.BAD_OUTPUT_EVENT;
	public static final NodeCapabilityType overloadEvent = NodeCapabilityType.OVERLOAD_EVENT;
	
	// bypass
	public static final NodeCapabilityType onBypassEvent = NodeCapabilityType.ON_BYPASS_EVENT;
	public static final NodeCapabilityType badBypassEvent = NodeCapabilityType.BAD_BYPASS_EVENT;
	
	// power
	public static final NodeCapabilityType upsShutdownEvent = NodeCapabilityType.UPS_SHUTDOWN_EVENT;
	public static final NodeCapabilityType chargeFailureEvent = NodeCapabilityType.CHARGE_FAILURE_EVENT;
	public static final NodeCapabilityType fanFailureEvent = NodeCapabilityType.FAN_FAILURE_EVENT;
	
	// communication
	public static final NodeCapabilityType communicationLostEvent = NodeCapabilityType.COMMUNICATION_LOST_EVENT;

	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// plugin properties
	//
	public static final PropertyEx[] ApcUpsProperties = {
			new PropertyEx("SNMP_COMMUNITY_STRING", new Option[] { }),
			new PropertyEx("SNMP_USER", new Option[] { }),
			new PropertyEx("SNMP_ADDRESS", new Option[] { new Option(OptionType.MANDATORY, "True") }),			
			new PropertyEx("SNMP_PROTOCOL", new Option[] {
							new Option(OptionType.MANDATORY, "True"),
							new Option(OptionType.SELECTION, "V1|V2|V3") }),
			new PropertyEx("SNMP_AUTHENTICATION_PASSWORD", new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True") }),
			new PropertyEx("SNMP_ENCRYPTION_PASSWORD", new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"), new Option(OptionType.HIDDEN, "True") }),
			new PropertyEx("SNMP_AUTHENTICATION_PROTOCOL", new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
			new PropertyEx("SNMP_ENCRYPTION_PROTOCOL", new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE") }),
			new PropertyEx("PLATFORM_ID", new Option[] { new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"), new Option(OptionType.UNIQUE, "True") }),
			new PropertyEx("DEVICE_TYPE", new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "UPS") }),
			new PropertyEx("DEVICE_MODEL", new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY"), new Option(OptionType.DEFAULT, "Unknown") }),
			new PropertyEx("REQUESTED_TIMEOUT", new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE"), new Option(OptionType.DEFAULT, "2") }),
			new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.IDRAC_TAG.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
            new PropertyEx(EntityProperty.BMC_GUID.toString(), new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
	};
	
	/**
	 * Static and not final, this is one mutable object that the plugin manager returns to every
	 * caller, so any change to it is seen everywhere.
	 */
	public static NodeCapabilities pluginCapability  = new NodeCapabilities();
	static {
		// Runs once when the class loads and adds real-time monitoring plus each event constant
		// above, so a new event type needs a line here as well as its declaration.
		pluginCapability.addCapability(realTimeMonitoring);
		pluginCapability.addCapability(badBatteryEvent);
		pluginCapability.addCapability(lowBatteryEvent);
		pluginCapability.addCapability(badTemperatureEvent);
		pluginCapability.addCapability(badInputEvent);
		pluginCapability.addCapability(badOutputEvent);
		pluginCapability.addCapability(overloadEvent);
		pluginCapability.addCapability(onBypassEvent);
		pluginCapability.addCapability(badBypassEvent);
		pluginCapability.addCapability(upsShutdownEvent);
		pluginCapability.addCapability(chargeFailureEvent);
		pluginCapability.addCapability(fanFailureEvent);
		pluginCapability.addCapability(communicationLostEvent);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// Property values, ports configuration
	//
	//
	public static final String SnmpV2 = "V2";
	/**
	 * These strings match the names in the SNMP_PROTOCOL property's selection option V1|V2|V3;
	 * changing one without the other leaves a selectable value with no matching constant.
	 */
	public static final String SnmpV3 = "V3";
	public static final String SnmpV1 = "V1";
	/**
	 * Unlike the int arrays above, this is already an OID object. It is the prefix shared by every
	 * enterprise OID array in this class, while ifNumber and ifPhysAddress start 1,3,6,1,2,1
	 * instead.
	 */
	public static final OID upsEnterprise = new OID (new int[]{1, 3, 6, 1, 4, 1, 318});

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// trap types
	//
	// enterprise type
	public static final int upsEnterpriseSpecific = 6;
	
	// generic type
	// battery events
	public static final int upsBatteryNeedsReplacement = 17;
	/**
	 * Trap codes are plain ints grouped under headings, and every code in this block is distinct;
	 * keep new ones unique, or two conditions could no longer be told apart by code.
	 */
	public static final int upsBatteryOverTemperature = 53;
	public static final int upsNoBatteries = 80;
	public static final int upsGBatteryOverVoltage = 506;
	public static final int upsBatteryLow = 7;
	
	// temperature
	public static final int upsTemperatureThresholdViolation1 = 59;// UPS system temperature threshold violation
	public static final int upsTemperatureThresholdViolation2 = 63; // UPS temperature above threshold
	public static final int upsInternalOverTemperature = 353;
	
	
	// input
	public static final int badVoltage = 49; // Bad input voltage
	
	// output
	public static final int apcOutletStateAbnormal = 547;
	/**
	 * These are the output-group codes; the overload code sits beside the output faults, although
	 * overload has its own capability constant above.
	 */
	public static final int apcOutputRelayStateAbnormal = 549;
	public static final int apcOutputShortCircuit = 604;
	public static final int apcOutputRelayFault = 606;
	public static final int upsOverLoad = 2;
	
	// bypass
	public static final int upsSoftwareBypass = 21;
	public static final int upsHardwareBypass = 22;
	public static final int upsHardwareFailureBypass = 20;
	public static final int upsBypassPowerSupplyFailure = 24;
	
	// power
	public static final int upsTurnedOff = 12;
	public static final int upsRebootStarted = 15;
	public static final int upsChargerFailure = 51;
	public static final int upsBaseFanFailure = 25;
	
	
	// communication
	public static final int upsCommunicationLost = 1; // Comm lost
}
