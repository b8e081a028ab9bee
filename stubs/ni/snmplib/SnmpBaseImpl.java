// Stand-in for the ni.snmplib SNMP library (see README): a small working replacement over snmp4j.
package ni.snmplib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.RetrievalEvent;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * One SNMP session to an agent on UDP 161 of its address (the system property ni.snmplib.port names another port),
 * over the engine that init() opens for the whole process and fina() closes.
 */
public abstract class SnmpBaseImpl {
	static Snmp snmp;
	static USM usm;
	private int timeout;
	private String address;

	public static void init() throws IOException {
		SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addAuthenticationProtocol(new AuthSHA());
		protocols.addPrivacyProtocol(new PrivDES());
		usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
		snmp.listen();
	}

	public static void fina() throws IOException {
		snmp.close();
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setAddress(String host) {
		address = host;
	}

	abstract Target<UdpAddress> createTarget();

	private Target<UdpAddress> target() throws IOException {
		Target<UdpAddress> target = createTarget();
		target.setAddress(new UdpAddress(InetAddress.getByName(address), Integer.getInteger("ni.snmplib.port", 161)));
		target.setTimeout(timeout * 1000L);
		target.setRetries(0);
		return target;
	}

	private SnmpCommunicationException timedOut() {
		return new SnmpCommunicationException(SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT,
				"no answer from " + address + " within " + timeout + " s");
	}

	public void asynGet(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
		send(req, PDU.GET, listener, userObj);
	}

	public void asynGetNext(SnmpPayloadReqBase req, SnmpGetResponseListener listener, Object userObj) throws IOException {
		send(req, PDU.GETNEXT, listener, userObj);
	}

	private void send(SnmpPayloadReqBase req, int type, SnmpGetResponseListener listener, Object userObj) throws IOException {
		req.pdu.setType(type);
		snmp.send(req.pdu, target(), null, new ResponseListener() {
			@Override
			public <A extends Address> void onResponse(ResponseEvent<A> event) {
				((Snmp)event.getSource()).cancel(event.getRequest(), this);
				PDU response = event.getResponse();
				SnmpTransmitCtx ctx = new SnmpTransmitCtx();
				ctx.userObj = userObj;
				ctx.error = event.getError();
				if (ctx.error == null && response == null)
					ctx.error = timedOut();
				else if (ctx.error == null && response.getType() == PDU.REPORT)
					ctx.error = new IOException("SNMP report " + response.getVariableBindings());
				listener.onResponse(response == null ? null : new SnmpPayloadRespBase(response), ctx);
			}
		});
	}

	/**
	 * Returns the variable bindings under oid, in their order.
	 */
	public List<VariableBinding> walk(SnmpPayloadReqBase req, OID oid) throws IOException, SnmpCommunicationException {
		List<VariableBinding> result = new ArrayList<>();
		for (TreeEvent event : new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT)).getSubtree(target(), oid)) {
			if (event.getStatus() == RetrievalEvent.STATUS_TIMEOUT)
				throw timedOut();
			if (event.isError())
				throw new IOException(event.getErrorMessage());
			if (event.getVariableBindings() != null)
				Collections.addAll(result, event.getVariableBindings());
		}
		return result;
	}
}
