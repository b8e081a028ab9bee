/*
 * Runs each node job of ApcUpsNodeMgmt through DcmHost.answer against an ApcUpsAgent on a loopback
 * port chosen when the class starts. startUps points the SNMP layer at that port through
 * ni.snmplib.port before FenleTorMgmt.init runs, and stopUps undoes both in reverse order. Node
 * objects come from getNodeMgmtInstance, fed with property files under stubs/ that the properties
 * helper edits per test.
 */
package fenletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeModelInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import standin.ApcUpsAgent;
import standin.DcmHost;

/**
 * The node jobs as the host calls them, against the UPS stand-in on a free loopback port.
 */
public class ApcUpsNodeMgmtTest {
	/**
	 * Shared by all tests of the class: opened once in startUps and closed in stopUps.
	 */
	private static ApcUpsAgent ups;

	@BeforeClass
	public static void startUps() throws Exception {
		int port;
		// Port 0 lets the system pick a free UDP port, and the socket closes at once so the agent
		// can bind that number.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			port = socket.getLocalPort();
		}
		// Must be set before any request, because SnmpBaseImpl reads ni.snmplib.port each time it
		// builds a target and falls back to 161.
		System.setProperty("ni.snmplib.port", String.valueOf(port));
		ups = new ApcUpsAgent("stubs/apc-ups.properties", port);
		FenleTorMgmt.init();
	}

	@AfterClass
	public static void stopUps() throws Exception {
		FenleTorMgmt.fina();
		ups.close();
	}

	/** the node properties of a file in stubs/, with the changes given as name, value, ... (null: left out) */
	private static Properties properties(String file, String... changes) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader("stubs/" + file)) {
			properties.load(reader);
		}
		for (int i = 0; i < changes.length; i += 2)
			if (changes[i + 1] == null)
				properties.remove(changes[i]);
			else
				properties.setProperty(changes[i], changes[i + 1]);
		return properties;
	}

	private static ApcUpsNodeMgmt node(String file, String... changes) throws Exception {
		// The cast throws ClassCastException if getNodeMgmtInstance returns any other NodeMgmt.
		return (ApcUpsNodeMgmt)FenleTorMgmt.getInstance().getNodeMgmtInstance(properties(file, changes));
	}

	private static ApcUpsNodeMgmt connected() throws Exception {
		ApcUpsNodeMgmt node = node("node-v1.properties");
		// The connect job has answered before the node is returned, so callers start from a
		// connected node.
		DcmHost.answer(node::connect);
		return node;
	}

	/** an SNMPv1 trap datagram, as snmp4j encodes it */
	private static byte[] trap(String enterprise, int specific) throws IOException {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterprise));
		// With the generic trap set to enterprise-specific, the specific code carries the event.
		// parsePlatformEvent's mapping of 7 and 49 is checked below.
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specific);
		pdu.setAgentAddress(new IpAddress("127.0.0.1"));
		Integer32 version = new Integer32(0);
		OctetString community = new OctetString("public");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The outer SEQUENCE length is the sum of the three encoded parts: version 0 (SNMPv1),
		// community "public" and the trap PDU. This is the layout SnmpTrapParser reads back.
		BER.encodeHeader(out, BER.SEQUENCE, version.getBERLength() + community.getBERLength() + pdu.getBERLength());
		version.encodeBER(out);
		community.encodeBER(out);
		pdu.encodeBER(out);
		return out.toByteArray();
	}

	@Test
	public void settingsThatCannotReachANodeAreRefused() {
		// getNodeMgmtInstance itself must throw, before any request. v1 needs an address and a
		// community, v3 needs a user and an authentication password, and V2 is refused as a
		// protocol.
		assertThrows(PluginIllegalArgumentException.class, () -> node("node-v1.properties", "SNMP_ADDRESS", null));
		assertThrows(PluginIllegalArgumentException.class, () -> node("node-v1.properties", "SNMP_PROTOCOL", "V2"));
		assertThrows(PluginIllegalArgumentException.class, () -> node("node-v1.properties", "SNMP_COMMUNITY_STRING", null));
		assertThrows(PluginIllegalArgumentException.class, () -> node("node-v3.properties", "SNMP_USER", null));
		assertThrows(PluginIllegalArgumentException.class, () -> node("node-v3.properties", "SNMP_AUTHENTICATION_PASSWORD", null));
	}

	@Test
	public void setNodePropertiesTellsWhetherASettingChanged() throws Exception {
		ApcUpsNodeMgmt node = node("node-v3.properties");
		// Loading the same file again changes nothing and gives false. One changed encryption
		// password is enough for true.
		assertFalse(node.setNodeProperties(properties("node-v3.properties")));
		assertTrue(node.setNodeProperties(properties("node-v3.properties", "SNMP_ENCRYPTION_PASSWORD", "another-pass")));
	}

	@Test
	public void connectReadsTheIdentityOverV1AndV3() throws Exception {
		for (String file : new String[] { "node-v1.properties", "node-v3.properties" }) {
			ApcUpsNodeMgmt node = node(file);
			// The same agent data serves v1 and v3, so both passes expect identical identity
			// values.
			assertEquals(true, DcmHost.answer(node::connect));
			assertEquals("Smart-UPS 3000 RM", node.upsIdentModel);
			assertEquals("UPS-RACK-A1", node.upsIdentName);
			assertEquals("666.6.I", node.upsIdentFirmwareVersion);
			assertEquals(1, node.ifNumber);
		}
	}

	@Test
	public void connectReportsACommunicationErrorAfterTheTimeout() throws Exception {
		ApcUpsNodeMgmt node = node("node-v1.properties", "SNMP_ADDRESS", "127.0.0.2", "REQUESTED_TIMEOUT", "1");
		long start = System.currentTimeMillis();
		// connect does not declare PluginCommunicationException, a checked exception, so the error
		// is expected to come through the handler.
		assertThrows(PluginCommunicationException.class, () -> DcmHost.answer(node::connect));
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void getNodeSysInfoReadsTheMacThenAnswersFromTheCache() throws Exception {
		ApcUpsNodeMgmt node = connected();
		NodeSysInfo info = (NodeSysInfo)DcmHost.answer(node::getNodeSysInfo);
		assertEquals("00:C0:B7:4E:21:9A", info.nodeMacAddress);
		// The MAC read from the node also serves as the platform id.
		assertEquals("00:C0:B7:4E:21:9A", info.nodePlatformId);
		assertEquals("APC Smart-UPS 3000 RM UPS", info.deviceModel);
		assertEquals("UPS", info.deviceType);

		AtomicReference<Object> cached = new AtomicReference<>();
		// A bare handler is read as soon as getNodeSysInfo returns. The answer must therefore be
		// delivered on the calling thread from what the first call stored; otherwise cached stays
		// null and the cast below fails with NullPointerException.
		node.getNodeSysInfo((result, error) -> cached.set(result));
		assertEquals("00:C0:B7:4E:21:9A", ((NodeSysInfo)cached.get()).nodeMacAddress);
	}

	@Test
	public void getEntityIdentificationInfoGivesModelNameAndFirmware() throws Exception {
		NodeModelInfo info = (NodeModelInfo)DcmHost.answer(connected()::getEntityIdentificationInfo);
		assertEquals("Smart-UPS 3000 RM", info.model);
		assertEquals("UPS-RACK-A1", info.name);
		assertEquals("666.6.I", info.upsSoftwareVersion);
	}

	@Test
	public void getNodeCapabilitiesListsTheThirteenCapabilities() throws Exception {
		// The node is never connected, since the capability list needs no request. The count of 13
		// covers every constant of NodeCapabilityType.
		NodeCapabilities capabilities = (NodeCapabilities)DcmHost.answer(node("node-v1.properties")::getNodeCapabilities);
		assertEquals(13, capabilities.capabilities.size());
		assertTrue(capabilities.capabilities.contains(NodeCapabilityType.BAD_INPUT_EVENT));
	}

	@Test
	public void getInstantaneousDataConvertsTheReadings() throws Exception {
		// No connect comes first here; the job reads the values itself.
		UpsInstantaneousData data = (UpsInstantaneousData)DcmHost.answer(node("node-v3.properties")::getInstantaneousData);
		assertEquals(97, data.upsEstimatedChargeRemaining);
		assertEquals(45, data.upsSecondsOnBattery);
		assertEquals(42, data.upsEstimatedMinutesRemaining);
		assertEquals(5, data.upsOutputSource);
		assertEquals(500, data.upsOutputFrequency);
		assertEquals(31, data.upsBatterytemperature);
		assertEquals(3, data.upsMaxLoad);
		// Rows follow the field order of UpsInstantaneousData: input frequency 500 is 50.0 Hz in
		// 0.1 Hz units, and output current 40 is 4.0 A. A value of -1 marks a field the UPS gave
		// no value for, line index included.
		assertEquals(List.of(List.of(-1, 500, 158, -1, -1)), data.inputEntries);
		assertEquals(List.of(List.of(-1, 230, 40, -1, 27)), data.outputEntries);
	}

	@Test
	public void snmpWalkGivesTheBindingsOfASubtree() throws Exception {
		@SuppressWarnings("unchecked")
		List<VariableBinding> bindings = (List<VariableBinding>)DcmHost.answer(
				nceh -> node("node-v3.properties").snmpWalk(nceh, "1.3.6.1.4.1.318.1.1.1.4.2"));
		// The walk must stop at the end of the subtree: five bindings in OID order, the first one
		// .4.2.1.0 holding 230.
		assertEquals(5, bindings.size());
		assertEquals(new OID("1.3.6.1.4.1.318.1.1.1.4.2.1.0"), bindings.get(0).getOid());
		assertEquals(230, bindings.get(0).getVariable().toInt());
	}

	@Test
	public void disconnectAnswersTrue() throws Exception {
		// Even a node that never connected answers true.
		assertEquals(true, DcmHost.answer(node("node-v1.properties")::disconnect));
	}

	@Test
	public void parsePlatformEventTurnsAnApcTrapIntoItsEvent() throws Exception {
		ApcUpsNodeMgmt node = node("node-v1.properties");
		// Specific code 7 under enterprise 1.3.6.1.4.1.318 gives a low-battery warning, with the
		// agent address set in trap() as its source.
		PlatformEventData event = node.parsePlatformEvent(trap("1.3.6.1.4.1.318", 7));
		assertEquals(NodeCapabilityType.LOW_BATTERY_EVENT, event.eventType);
		assertEquals(SeverityLevel.WARNING, event.severity);
		assertEquals("127.0.0.1", event.source.getHostAddress());
		assertEquals(NodeCapabilityType.BAD_INPUT_EVENT, node.parsePlatformEvent(trap("1.3.6.1.4.1.318", 49)).eventType);
		// The same code under another enterprise gives null instead of an event, while null bytes
		// throw.
		assertNull(node.parsePlatformEvent(trap("1.3.6.1.4.1.9", 7)));
		assertThrows(PluginIllegalArgumentException.class, () -> node.parsePlatformEvent(null));
	}

	@Test
	public void unsupportedOperationsAnswerThroughTheHandler() throws Exception {
		ApcUpsNodeMgmt node = node("node-v1.properties");
		// getNodeSelState does not declare the checked PluginUnsupportedOperationException, so the
		// test expects it as the handler's error, raised here by answer.
		assertThrows(PluginUnsupportedOperationException.class, () -> DcmHost.answer(node::getNodeSelState));
	}
}
