/*
 * Manages one UPS over SNMP v1 or v3 for a plugin host, using settings taken from a Properties
 * map. setProperties checks the map and stores the connection settings, and it is the source of
 * every new session and request. connect, getNodeSysInfo and getInstantaneousData each build a
 * fresh session and request, add object identifiers and send them asynchronously, so their results
 * reach the caller through the callback classes via a CallbackContext holding the handler and this
 * node. getNodeSysInfo and getEntityIdentificationInfo answer from identity fields held on the
 * instance, and parsePlatformEvent turns raw trap bytes into platform events. Operations the
 * device does not support send a PluginUnsupportedOperationException to the handler instead of
 * throwing.
 */
package fenletor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.UPSMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeModelInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpPayloadReqBase;
import ni.snmplib.SnmpTrapParser;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Implementation for the NodeMgmt interface 
 */
public class ApcUpsNodeMgmt implements NodeMgmt, UPSMgmt { 
	private String protocol = null;//"V1"or "V3"
	/**
	 * Apart from snmpTimeout, these settings are written only together at the end of
	 * setProperties, after every check has passed, so a rejected property map leaves the previous
	 * settings in place.
	 */
	private String address = null;
	private String user=null;
	private String communityName=null;
	private String authPass=null;
	private String privPass=null;
	private SnmpAlgorithm authAlg =null;
	private SnmpAlgorithm privAlg =null;
	/**
	 * Used when no REQUESTED_TIMEOUT is given, and passed unchanged to the session's setTimeout.
	 */
	private int snmpTimeout = 2;
	/**
	 * Static, so one value is shared by every instance of this class.
	 */
	public static int OutletNumber;
	
	/**
	 * Identity values are package-private and start as null or 0 until set. getNodeSysInfo and
	 * getEntityIdentificationInfo only read them, and getNodeSysInfo treats a null ifPhysAddress
	 * as a sign that it must query the device first.
	 */
	String upsIdentFirmwareVersion;
	String upsIdentModel;
	String upsIdentName;
	String ifPhysAddress;
	int ifNumber;
	
	/**
	 * Validates the map and returns true if any setting differs from the stored one. Address and
	 * protocol are required, and V1 also needs a community while V3 needs a user. Empty strings
	 * count as absent, and any failed check throws PluginIllegalArgumentException.
	 */
	private boolean setProperties(Properties nodeProperties) throws PluginIllegalArgumentException {

		boolean ret = false;
		String newProtocol = null;
		String newAddress = null;
		String newUser = null;
		String newCommunityName = null;
		String newAuthPass = null;
		String newPrivPass = null;
		String newAuthProt = null;
		String newPrivProt = null;

		//check SNMP_ADDRESS
		if(!nodeProperties.containsKey(EntityProperty.SNMP_ADDRESS.toString())) {
			throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
		} else { 
			String tmpAddress = nodeProperties.getProperty(EntityProperty.SNMP_ADDRESS.toString());
			 if(tmpAddress == null){
				 throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
			 }
			 else if(tmpAddress.length() == 0){
				 throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
			 } else {//validate tmpAddress
				try {
					// getByName also accepts host names, so this step may do a name lookup and not
					// only parse a literal address.
					InetAddress host = InetAddress.getByName(tmpAddress);
					if (host != null) {
						newAddress = tmpAddress;
						if(!newAddress.equals(address)){
							ret = true;
						}
					}else{
						newAddress = null;
					}
				} catch (Exception e) {
					newAddress = null;
					// Every failure to resolve, whatever its cause, is reported as an invalid
					// address.
					throw new PluginIllegalArgumentException("Invalid SNMP Address");
				}
				
				//check SNMP_PROTOCOL
				if(!nodeProperties.containsKey(EntityProperty.SNMP_PROTOCOL.toString())) {
					throw new PluginIllegalArgumentException("Snmp Protocol cann't be empty");
				} else {
					newProtocol = 
						nodeProperties.getProperty(EntityProperty.SNMP_PROTOCOL.toString());
					 
					 if(newProtocol != null) {
							 // The check ignores case here, and the value is normalised to "V1" or
							 // "V3" further down.
							 if(!newProtocol.equalsIgnoreCase("V1")	
								 && !newProtocol.equalsIgnoreCase("V3")
							 ) {
								 throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
							 }else{
								 // The raw value is compared with the normalised stored one, so
								 // stored "V1" and a new "v1" marks a change even though the saved
								 // value ends up the same.
								 if(!newProtocol.equals(protocol)){
									ret = true;
								 }
							 }
						 
						//check SNMP_COMMUNITY_STRING for V1
						 if(!nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING.toString())) {
								 newCommunityName = null;
						 }else{
							 newCommunityName = 
							nodeProperties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
							if(newCommunityName != null)
								if(newCommunityName.length() == 0)
									 newCommunityName = null;
							// Only a non-null new community can set ret, so removing a stored
							// community does not by itself count as a change.
							if(newCommunityName != null && !newCommunityName.equals(communityName))
								ret = true;	
						 }

						//check SNMP_USER for V3
						 if(!nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())) {
								 newUser = null;
						 }else{
							 newUser = 
							nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
							if(newUser != null)
								if(newUser.length() == 0)
									 newUser = null;
							if(newUser != null && !newUser.equals(user))
									 ret = true;
						 }					 
						//check SNMP_AUTHENTICATION_PASSWORD for V3
						 if(!nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString())) {
								 newAuthPass = null;
						 }else{
							newAuthPass = 
							nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString());
							if(newAuthPass != null)
								if(newAuthPass.length() == 0)
									 newAuthPass = null;
							// These three tests compare the passwords with nulls taken into
							// account: added, removed or changed all set ret.
							if(newAuthPass != null && (authPass == null))
									 ret = true;
							if(newAuthPass == null && (authPass != null))
									 ret = true;
							if(newAuthPass != null && authPass != null && !newAuthPass.equals(authPass))
									 ret = true;	
							//check SNMP_AUTHENTICATION_PROTOCOL for V3
							 if(!nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString())) {
									 newAuthProt = null;
							 }else{
								 newAuthProt = 
								nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString());
								// The stored algorithm is compared with the parsed enum value
								// rather than the string.
								if (SnmpAlgorithm.valueOf(newAuthProt) != authAlg)
									ret = true;
							}
						 }
					
						//check SNMP_ENCRYPTION_PASSWORD for V3
						 if(!nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString())) {
								 newPrivPass = null;
						 }else{
							newPrivPass = 
							  nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString());
							if(newPrivPass != null)
								if(newPrivPass.length() == 0)
									 newPrivPass = null;
							if(newPrivPass != null && (privPass == null))
									 ret = true;
							if(newPrivPass == null && (privPass != null))
									 ret = true;
							if(newPrivPass != null && privPass != null && !newPrivPass.equals(privPass))
									 ret = true;	
							 //check SNMP_ENCRYPTION_PROTOCOL for V3
							 if(!nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString())) {
									 newPrivProt = null;
							 }else{
								newPrivProt = 
								nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString());
								if(SnmpAlgorithm.valueOf(newPrivProt) != privAlg)
									ret = true;
							}
						 }
						
						//check REQUESTED_TIMEOUT
						 if(nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())){
								int newTimeout = 
								Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
								if(snmpTimeout != newTimeout)
								{
									// The timeout is stored at once, before the protocol-specific
									// checks below.
									snmpTimeout = newTimeout;
									ret = true;
								}
						 }
						 
						 // newAddress is non-null whenever execution reaches here, so this test
						 // depends in practice on the protocol value.
						 if((newAddress != null) && (newProtocol != null)){
							 if(newProtocol.equalsIgnoreCase("V1"))
							 {
								 // Normalising the value means createSnmpSession and createSnmpReq
								 // only ever see "V1" or "V3".
								 newProtocol = "V1";
								 if(newCommunityName == null) {
									throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
								 }
							 }
							 if(newProtocol.equalsIgnoreCase("V3"))
							 {
								 newProtocol = "V3";
								 if(newUser == null) {
									throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
								 }
								 // A V3 configuration with an encryption password but no
								 // authentication password is rejected. This matches the security
								 // levels built in createSnmpSession.
								 if(newPrivPass != null && newAuthPass == null) {
									 throw new PluginIllegalArgumentException("SNMP V3: encryption without authentication is not valid");
								 }
							 }
							 // Every check has passed, so all settings are committed together.
							 address = newAddress;
							 protocol = newProtocol;
							 communityName = newCommunityName;
							 user = newUser;
							 privPass = newPrivPass;
							 authPass = newAuthPass;
							
							 // A null algorithm keeps the stored one, so the last supplied
							 // algorithm survives calls that omit it.
							 if(newAuthProt != null)
								 authAlg = SnmpAlgorithm.valueOf(newAuthProt);
							 if(newPrivProt != null)
							 {	privAlg = SnmpAlgorithm.valueOf(newPrivProt);
							 }
						 }else{
							 throw new PluginIllegalArgumentException("mandatory property is missing");
						 }
							
					 }else{						
						 throw new PluginIllegalArgumentException("Snmp Address cann't be empty");
					 }					 
				}				
			}
		} //if Address
		
		return ret;
		
	}
	
	/**
	 * Reports an unsupported operation through the callback rather than by throwing. Only a null
	 * handler throws.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException{
		if (nceh == null)
			throw new PluginIllegalArgumentException("callback handler is null");
		
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}
	
	/**
	 * A map that fails validation makes the constructor throw, so a constructed node always has
	 * protocol "V1" or "V3".
	 */
	protected ApcUpsNodeMgmt(Properties nodeProperties) throws PluginIllegalArgumentException {
		setProperties(nodeProperties);
	}
	
	/**
	 * Builds a new session from the current settings on every call. No session is cached, so
	 * settings changed by setNodeProperties apply to the next operation.
	 */
	public SnmpBaseImpl createSnmpSession() throws IOException, PluginInitializationException, PluginIllegalArgumentException {
		SnmpBaseImpl snmp = null;

		// Once the object is constructed, protocol is always "V1" or "V3", so the final null
		// branch is not reached through this class.
		if (protocol.equalsIgnoreCase("V1")){
			SnmpV1Impl snmpv1 = new SnmpV1Impl();
			
			//Set session parameters;
			snmpv1.setTimeout(snmpTimeout);
			snmpv1.setAddress(address);
			snmpv1.setCommunity(communityName);
			
			snmp = snmpv1;
		}else if (protocol.equalsIgnoreCase("V3")){
			SnmpV3Impl snmpv3 = new SnmpV3Impl();
			//Set session paramters
			snmpv3.setTimeout(snmpTimeout);
			snmpv3.setAddress(address);
			
			// security level: 0 = no auth/no priv, 1 = auth/no priv, 2 = auth/priv
			byte secLevel ;
			// An authentication password alone gives level 1, and an authentication plus an
			// encryption password gives level 2. With neither password the level is 0.
			if (authPass != null){
				if(privPass!=null){
					secLevel = 2;
				}else{
					secLevel = 1;	
				}
			}else{
				// setProperties already rejects this combination for V3, so this throw guards the
				// session against settings that break that rule.
				if (privPass != null){
					throw new PluginInitializationException("Auth["+authPass+"]" + "and Priv[***]are mismatch");
				}
				secLevel = 0;			
			}
			// The algorithms are passed even at level 0 or 1, and they may still be null if they
			// were never set.
			snmpv3.setUSMParam(secLevel,user,authAlg,authPass,privAlg,privPass);
			
			snmp = snmpv3;
		}else
			snmp = null;
		
		//return a new session
		return snmp;
	}
	
	/**
	 * Creates a request whose version matches the session from createSnmpSession. Both must agree
	 * on the protocol before they are used together.
	 */
	public SnmpPayloadReqBase createSnmpReq() throws IOException{
		SnmpPayloadReqBase snmpreq = null;

		if (protocol.equalsIgnoreCase("V1")){
			snmpreq = new SnmpV1PayloadReq();
		}else if (protocol.equalsIgnoreCase("V3")){
			snmpreq = new SnmpV3PayloadReq();
		}else
			snmpreq = null;
		
		return snmpreq;
	}
	
	
	/**
	 * While this is almost the norm, many implementations could be just performing this and calling getNodeSysInfo right after
	 * @param nceh callback handler
	 */
	public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException , PluginInitializationException {
		// A null handler throws, because there is nowhere to report errors. Every later failure
		// goes to the handler instead.
		if (nceh == null)
			throw new PluginIllegalArgumentException();
		
		//test some SNMP data to make sure the agent is reachable
		SnmpBaseImpl snmp = null;
		SnmpPayloadReqBase snmpreq = null;
		try{			
			snmp = createSnmpSession();
			snmpreq = createSnmpReq();
				
			// The context carries the caller's handler and this node to ConnectCallback, which
			// runs when the response arrives.
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			
			//check apcups is reachable
			snmpreq.addVar(ApcUpsConfig.upsIdentModel);
			snmpreq.addVar(ApcUpsConfig.upsIdentName);
			snmpreq.addVar(ApcUpsConfig.upsFirmwareVersion);
			snmpreq.addVar(ApcUpsConfig.ifNumber);
			// Returns as soon as the request is sent. The outcome is delivered to the handler
			// asynchronously and never returned from here.
			snmp.asynGetNext(snmpreq, new ConnectCallback(),context);
			
		}catch(Exception e){
			// Failures while building or sending the request are wrapped as
			// PluginOperationFailedException and sent to the handler.
			nceh.handleEvent(null,new PluginOperationFailedException(e.getMessage()));
			return;
		}
	}

	/**
	 * In practice, this is probably not needed and would always return true
	 */
	public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		//connection less manager
		nceh.handleEvent(true, null);		
	}

	/**
	 * Returns the NodeSysInfo for the specified node. Cached information is acceptable except for the case of total system failure 
	 * @param nceh callback handler
	 */
	public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		if (nceh == null)
			throw new PluginIllegalArgumentException();
		
		// Querying happens only while ifPhysAddress is unset. After that the reply is built
		// directly from the stored fields.
		if(ifPhysAddress == null){			
			SnmpBaseImpl snmp = null;
			SnmpPayloadReqBase snmpreq = null;
			try{				
				snmp = createSnmpSession();
				snmpreq = createSnmpReq();
				
				CallbackContext context = new CallbackContext();
				context.callerCallback = nceh;
				context.node = this;
				//query the physical address of each interface
				int[] varoid = new int[ApcUpsConfig.ifPhysAddress.length + 1];
				for (int i=0; i<ApcUpsConfig.ifPhysAddress.length; ++i){
					varoid[i] = ApcUpsConfig.ifPhysAddress[i];
				}
				// The loop runs from 1 to ifNumber inclusive, so an ifNumber of 0 adds no
				// variables to the request.
				for( int i = 1; i <= ifNumber; ++i){
					varoid[ApcUpsConfig.ifPhysAddress.length] = i;
					snmpreq.addVar(varoid);
				}
				// The results go to GetNodeSysInfoCallback, and this call returns without
				// answering the handler itself.
				snmp.asynGet(snmpreq, new GetNodeSysInfoCallback(),context);
				return;
			}catch(Exception e){
				nceh.handleEvent(null,new PluginOperationFailedException(e.getMessage()));
				return;
			}
		}
		
		// Cached path: the reply is built from the instance fields without any SNMP traffic.
		NodeSysInfo info = new NodeSysInfo();
		
		info.nodeDesc = this.upsIdentModel;
		info.nodeFirmwareVer = this.upsIdentFirmwareVersion;
		info.nodeMacAddress = this.ifPhysAddress;
		// The physical address stands in as both the MAC and the platform id.
		info.nodePlatformId= this.ifPhysAddress;
		// With a null model the text becomes "null", because string concatenation turns the null
		// into that word.
		info.deviceModel = "APC " + this.upsIdentModel + " UPS";
		info.deviceType = "UPS";	
		nceh.handleEvent(info, null);			
	}

	/**
	 * Continuation of getNodeSysInfo, this is invoked in a different thread and should go all the way to communicate with the node
	 */
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		// Answers at once with no result and no error, and does no device traffic.
		if (nceh == null)
			throw new PluginIllegalArgumentException();
		nceh.handleEvent(null, null);
	}

	/**
	 * Should configure the node to communicate events to the provided destination
	 * @param nceh callback handler 
	 * @param address IP address to which we want the events going to
	 */
	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException
	{
		// Like the event, power and load-factor operations below, this one is reported as
		// unsupported through the handler.
		unSupportFunction(nceh);
	}

	/**
	 * Should configure the node so the events are no longer communicated to the previously configured destination
	 * @param nceh callback handler
	 */
	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Should produce a test platform event destined to the proper destination
	 * @param nceh callback handler
	 */
	public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Supports sending only the specified set of events, so all other events shall be masked
	 * @param nceh callback handler
	 * @param eventTypes
	 */
	public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException{
		unSupportFunction(nceh);
	}

	/**
	 * No longer subscribed for the specified set of events, they are silenced and not forwarded any more
	 * @param nceh callback handler
	 * @param eventTypes
	 */
	public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	/**
	 * Returns the state of the SEL
	 * @param nceh callback handler
	 */
	public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
	{
		unSupportFunction(nceh);
	}
	
	/**
	 * Return the current on and off status of the system.
	 * @param nceh callback handler
	 */
	public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Request ON and OFF state of the node
	 * @param nceh callback handler
	 */
	public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}
	
	/**
	 * Optional interface function, performs parsing of the provided raw event, and returned the parsed event without sending it to DCM stack. Primed mainly for testing, developing and debugging.
	 * @param rawEvent the raw, not parsed binary event
	 * return PlatformEventData
	 */
	public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException 
	{
		// A null array is the only input that throws. Every other failure gives null.
		if (rawEvent == null)
			throw new PluginIllegalArgumentException("rawEvent is null");
		
		try{
			// Parses the raw bytes as an SNMP trap, then reads its enterprise, generic trap and
			// specific trap fields.
			SnmpTrapParser parse = new SnmpTrapParser(rawEvent);
			
			OID enterprise = parse.getEnterpriseID();
			int trap = parse.getGenericTrap();
			int specTrap = parse.getSpecificTrap();

			// Only enterprise-specific traps from the configured enterprise are mapped. Any other
			// trap returns null.
			if(enterprise.equals(ApcUpsConfig.upsEnterprise) &&
				trap == ApcUpsConfig.upsEnterpriseSpecific){
				// Each specific trap code maps to one capability type, severity and fixed message.
				// Several codes can share one event type, such as the four battery fault codes
				// that all give BAD_BATTERY_EVENT.
				switch(specTrap){
				case ApcUpsConfig.upsRebootStarted:
				case ApcUpsConfig.upsTurnedOff:
						 // The event time is taken when the trap is parsed, not from the trap, and
						 // the source is the agent address the trap reports.
						 return new PlatformEventData(NodeCapabilityType.UPS_SHUTDOWN_EVENT, 
						new Date(), SeverityLevel.WARNING, 
						InetAddress.getByName(parse.getAgentAddr()),
						"UPS shutdown event");
				case ApcUpsConfig.upsBatteryLow: // low battery
						 return new PlatformEventData(NodeCapabilityType.LOW_BATTERY_EVENT, 
						new Date(), SeverityLevel.WARNING, 
						InetAddress.getByName(parse.getAgentAddr()), 
						"Low battery event");
				case ApcUpsConfig.upsBatteryNeedsReplacement: // bad battery
				case ApcUpsConfig.upsBatteryOverTemperature: // bad battery
				case ApcUpsConfig.upsNoBatteries: // bad battery
				case ApcUpsConfig.upsGBatteryOverVoltage: // bad battery
						 return new PlatformEventData(NodeCapabilityType.BAD_BATTERY_EVENT, 
						new Date(), SeverityLevel.ERROR, 
						InetAddress.getByName(parse.getAgentAddr()), 
						"Bad battery event");
				case ApcUpsConfig.upsHardwareFailureBypass: // bad bypass
				case ApcUpsConfig.upsBypassPowerSupplyFailure: // bad bypass
						 return new PlatformEventData(NodeCapabilityType.BAD_BYPASS_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()),
						"Bad bypass event");
				case ApcUpsConfig.upsSoftwareBypass: // on bypass
				case ApcUpsConfig.upsHardwareBypass: // on bypass
						return new PlatformEventData(NodeCapabilityType.ON_BYPASS_EVENT, 
						new Date(), SeverityLevel.INFORMATIVE,
						InetAddress.getByName(parse.getAgentAddr()),
						"On bypass event");
				case ApcUpsConfig.upsCommunicationLost: // communication lost
						return new PlatformEventData(NodeCapabilityType.COMMUNICATION_LOST_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()),
						"Communication lost event");
				case ApcUpsConfig.upsBaseFanFailure: // fan failure
				   		return new PlatformEventData(NodeCapabilityType.FAN_FAILURE_EVENT, 
						new Date(), SeverityLevel.ERROR, 
						InetAddress.getByName(parse.getAgentAddr()),
						"Fan failure event");
				case ApcUpsConfig.upsOverLoad: // overload
				   		return new PlatformEventData(NodeCapabilityType.OVERLOAD_EVENT, 
						new Date(), SeverityLevel.WARNING, 
						InetAddress.getByName(parse.getAgentAddr()),
						"Overload event");
				case ApcUpsConfig.upsTemperatureThresholdViolation2: // bad temp
				case ApcUpsConfig.upsTemperatureThresholdViolation1: // bad temp
				case ApcUpsConfig.upsInternalOverTemperature: // bad temp
				   		return new PlatformEventData(NodeCapabilityType.BAD_TEMPERATURE_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()), 
						"Bad temperature event");
				case ApcUpsConfig.badVoltage: // bad input voltage
				   		return new PlatformEventData(NodeCapabilityType.BAD_INPUT_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()),
						"Bad input event");
				case ApcUpsConfig.apcOutputShortCircuit: // bad output
				case ApcUpsConfig.apcOutputRelayFault: // bad output
				case ApcUpsConfig.apcOutletStateAbnormal: // bad output
				case ApcUpsConfig.apcOutputRelayStateAbnormal: // bad output
				   		return new PlatformEventData(NodeCapabilityType.BAD_OUTPUT_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()),
						"Bad output event");
				case ApcUpsConfig.upsChargerFailure: // charge failure
				   		return new PlatformEventData(NodeCapabilityType.CHARGE_FAILURE_EVENT, 
						new Date(), SeverityLevel.ERROR,
						InetAddress.getByName(parse.getAgentAddr()),
						"Charge failure event");
				}
				
			}else{
				return null;
			} 
			
		}catch(Exception e){
			// A parse failure, or a failure to resolve the agent address, yields null instead of
			// an exception.
			return null;
		}
		
		// This is reached when the trap matches the enterprise but its specific code has no case
		// above.
		return null;
	}
	
	@Override
	public byte[] getNodeSNMPEngineID() {
		// Callers always get null here.
		return null;
	}

	/**
	 * Sets node management properties
	 * @param map of properties
	 * 	SNMP_ADDRESS: the SNMP target network address
	 *  SNMP_PROTOCOL: "STRING" either "V3" or "V1"
	 * 	SNMP_ENCRYPTION_PASSWORD: "STRING"  - if not empty then encryption is enabled
	 * 	SNMP_ENCRYPTION_PROTOCOL: "STRING" - encryption algorithm
	 * 	SNMP_AUTHENTICATION_PASSWORD: "STRING" - authentication password
	 * 	SNMP_AUTHENTICATION_PROTOCOL: "STRING" - authentication algorithm
	 * 	REQUESTED_TIMEOUT: the requested timeout value to issue all SNMP requests "INT"
	 * 	SNMP_USER: the user name
	 * 	SNMP_COMMUNITY_STRING: the community string
	 *  return true if any property has changed
	 */
	@Override
	public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException
	{
		//set and use those values
		if (nodeProperties == null)
			throw new PluginIllegalArgumentException();
		// Returns the change flag from setProperties, so callers can tell whether existing
		// sessions are out of date.
		return setProperties(nodeProperties);
	}

	public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
	{
		if(nceh == null)
			throw new PluginIllegalArgumentException();
		
		// The list holds real-time monitoring plus the event types that parsePlatformEvent can
		// produce.
		NodeCapabilities eatonUpsNodeCapabilities = new NodeCapabilities();		
		
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.realTimeMonitoring);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.badBatteryEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.lowBatteryEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.badTemperatureEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.badInputEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.badOutputEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.overloadEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.onBypassEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.badBypassEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.upsShutdownEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.chargeFailureEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.fanFailureEvent);
		eatonUpsNodeCapabilities.addCapability(ApcUpsConfig.communicationLostEvent);

		// The capability set is sent synchronously through the handler, with no device query.
		nceh.handleEvent(eatonUpsNodeCapabilities, null);
	}

	@Override
	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException{
		if (nceh == null)
			throw new PluginIllegalArgumentException("callback handler is null");
		// The resource argument is ignored, and the handler gets a null result with no error.
		nceh.handleEvent(null, null);
	}
  
	@Override
	public void getInstantaneousData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
	{
		if(nceh == null)
			throw new PluginIllegalArgumentException();
		
		SnmpBaseImpl snmp = null;
		SnmpPayloadReqBase snmpreq = null;
			
		try{			
			snmp = createSnmpSession();
			snmpreq = createSnmpReq();
				
			// The context hands the caller's handler and this node to
			// GetInstantaneousDataCallback.
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;

			//query the current UPS readings
			snmpreq.addVar(ApcUpsConfig.upsEstimatedChargeRemaining);
			snmpreq.addVar(ApcUpsConfig.upsSecondsOnBattery);
			snmpreq.addVar(ApcUpsConfig.upsEstimatedMinutesRemaining);
			snmpreq.addVar(ApcUpsConfig.upsOutputStatus);
			snmpreq.addVar(ApcUpsConfig.upsBatteryTemperature);
			snmpreq.addVar(ApcUpsConfig.upsAdvOutputKVACapacity);
			snmpreq.addVar(ApcUpsConfig.upsInputVoltage);
			snmpreq.addVar(ApcUpsConfig.upsInputFrequency);
			snmpreq.addVar(ApcUpsConfig.upsOutputFrequency);
			snmpreq.addVar(ApcUpsConfig.upsOutputVoltage);			
			snmpreq.addVar(ApcUpsConfig.upsOutputCurrent);			
			snmpreq.addVar(ApcUpsConfig.upsOutputPercentLoad);			
			snmp.asynGetNext(snmpreq, new GetInstantaneousDataCallback(),context);
			
		}catch(Exception e){
			// As in connect, setup failures go to the handler as PluginOperationFailedException
			// rather than being thrown.
			nceh.handleEvent(null,new PluginOperationFailedException(e.getMessage()));
			return;
		}
	}
	
	@Override
	public void getEntityIdentificationInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		
		if(nceh == null)
			throw new PluginIllegalArgumentException();
		
		// Answers from the stored identity fields without querying the device, so the values stay
		// null until those fields are set.
		NodeModelInfo info = new NodeModelInfo();
		info.model = upsIdentModel;
		info.name = upsIdentName;
		info.upsSoftwareVersion = upsIdentFirmwareVersion;
		
		nceh.handleEvent(info, null);
		
	}

	@Override
	public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);	
	}

	@Override
	public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException
	{
		unSupportFunction(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);	
	}

	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);	
	}
	
	/**
	 * Unlike the other operations, this one does not check the handler for null before use.
	 */
	public void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException
	{
		// The snmp4j OID is parsed from dotted-decimal text and serves both as the first variable
		// and as the root for the walk.
		OID startOid= new OID(oid);
		VariableBinding vb = new VariableBinding();
		vb.setOid(startOid);
		SnmpBaseImpl snmp = null;
		SnmpPayloadReqBase snmpreq = null;	
		try{			
			snmp = createSnmpSession();
			snmpreq = createSnmpReq();
			snmpreq.addVar(vb);
			// The walk runs synchronously on the calling thread, and its result is passed straight
			// to the handler.
			nceh.handleEvent(snmp.walk(snmpreq, vb.getOid()), null);
		}catch(Exception e){
			// Failures are logged and also reported to the handler, so the caller sees the error
			// as well.
			PluginLogger.error("Fail to snmp walk with " + e.toString());
			nceh.handleEvent(null,new PluginOperationFailedException(e.getMessage()));
		}	
	}
}
