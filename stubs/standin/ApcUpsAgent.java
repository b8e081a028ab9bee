// Stand-in for an APC UPS with its network management card (see README): a small SNMP agent on snmp4j, on a loopback
// port, that answers GET and GETNEXT (v1 with the community, v3 with one USM user, SHA and AES) from a settings file,
// and sends an SNMPv1 trap of the APC enterprise as the UPS does on an event. Not a UPS.
package standin;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class ApcUpsAgent implements CommandResponder {
	private final Properties settings = new Properties();
	private final TreeMap<OID, Variable> mib = new TreeMap<>();
	private final Snmp snmp;

	/**
	 * @param settingsFile community, user, authPassword, privPassword and the OIDs with their values
	 * @param port the UDP port on 127.0.0.1 (0: any free one)
	 */
	public ApcUpsAgent(String settingsFile, int port) throws IOException {
		try (Reader reader = new FileReader(settingsFile)) {
			settings.load(reader);
		}
		for (String name : settings.stringPropertyNames())
			if (Character.isDigit(name.charAt(0)))
				mib.put(new OID(name), variable(settings.getProperty(name)));
		OctetString user = new OctetString(settings.getProperty("user"));
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthSHA());
		USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID(new OctetString("APC UPS"))), 0);
		usm.addUser(user, new UsmUser(user, AuthSHA.ID, new OctetString(settings.getProperty("authPassword")),
				PrivAES128.ID, new OctetString(settings.getProperty("privPassword"))));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port)));
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	/** a value of the settings: s:text, i:integer, g:gauge, t:timeticks, x:hex bytes */
	private static Variable variable(String setting) {
		String value = setting.substring(2);
		switch (setting.charAt(0)) {
		case 'i':
			return new Integer32(Integer.parseInt(value));
		case 'g':
			return new Gauge32(Long.parseLong(value));
		case 't':
			return new TimeTicks(Long.parseLong(value));
		case 'x':
			return OctetString.fromHexString(value);
		default:
			return new OctetString(value);
		}
	}

	@Override
	public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		// Any request but GET or GETNEXT, such as SET or GETBULK, is dropped here without a
		// response, whereas an SNMP agent answers each request it accepts, if only with an error
		// status.
		if ((v1 && !settings.getProperty("community").equals(new String(event.getSecurityName())))
				|| (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT))
			return;
		PDU response = (PDU)request.clone();
		response.setType(PDU.RESPONSE);
		for (int i = 0; i < request.size(); i++) {
			OID oid = request.get(i).getOid();
			if (request.getType() == PDU.GETNEXT)
				oid = mib.higherKey(oid);
			if (oid != null && mib.containsKey(oid)) {
				response.set(i, new VariableBinding(oid, mib.get(oid)));
			} else if (v1) {
				response.setVariableBindings(request.getVariableBindings());
				response.setErrorStatus(PDU.noSuchName);
				response.setErrorIndex(i + 1);
				break;
			} else {
				response.get(i).setVariable(request.getType() == PDU.GETNEXT ? Null.endOfMibView : Null.noSuchObject);
			}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("ERROR " + e.getMessage());
		}
		event.setProcessed(true);
	}

	/**
	 * Sends the enterprise-specific trap of the APC enterprise with the given specific code, as SNMPv1.
	 */
	public void sendTrap(String host, int port, int specific) throws IOException {
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		trap.setEnterprise(new OID("1.3.6.1.4.1.318"));
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(specific);
		trap.setAgentAddress(new IpAddress(InetAddress.getLoopbackAddress()));
		CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(InetAddress.getByName(host), port),
				new OctetString(settings.getProperty("community")));
		target.setVersion(SnmpConstants.version1);
		snmp.trap(trap, target);
	}

	public void close() throws IOException {
		snmp.close();
	}

	/**
	 * ApcUpsAgent SETTINGS PORT: answers on 127.0.0.1:PORT until stopped.
	 * ApcUpsAgent SETTINGS trap HOST PORT SPECIFIC: sends one trap to HOST:PORT.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length == 5 && args[1].equals("trap")) {
			ApcUpsAgent ups = new ApcUpsAgent(args[0], 0);
			ups.sendTrap(args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]));
			ups.close();
			System.out.println("APC UPS stand-in sent trap " + args[4] + " to " + args[2] + ":" + args[3]);
		} else {
			new ApcUpsAgent(args[0], Integer.parseInt(args[1]));
			System.out.println("APC UPS stand-in answering SNMP on 127.0.0.1:" + args[1]);
			Thread.currentThread().join();
		}
	}
}
