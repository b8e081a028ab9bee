// Stand-in for the DCM host program (see README): it embeds Apache Felix, installs and starts the plug-in bundle,
// takes its PluginMgmt service and drives one UPS node as the host does, printing each answer. Not the host itself.
package standin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.UPSMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class DcmHost {
	/** the packages that the host hands to its plug-ins */
	static final String HOST_PACKAGES = "com.intel.dcm.core,com.intel.dcm.intf.plugin,com.intel.dcm.intf.plugin.helpers,"
			+ "com.intel.dcm.intf.plugin.helpers.pluginexceptions,ni.snmplib,org.snmp4j.smi";

	public interface Job {
		void run(NodeCommEventHandler nceh) throws Exception;
	}

	/**
	 * DcmHost BUNDLE_JAR NODE_PROPERTIES [WALK_OID|- [TRAP_PORT SECONDS]]
	 */
	public static void main(String[] args) throws Exception {
		Framework framework = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, HOST_PACKAGES,
				Constants.FRAMEWORK_STORAGE, "target/felix-cache",
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		BundleContext context = framework.getBundleContext();
		Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
		bundle.start();
		System.out.println("bundle " + bundle.getSymbolicName() + " " + bundle.getVersion() + " started");
		PluginMgmt plugin = (PluginMgmt)context.getService(context.getServiceReference(PluginMgmt.class.getName()));
		for (PropertyEx property : plugin.getPluginProperties()) {
			StringBuilder line = new StringBuilder("plug-in property " + property.name);
			for (Option option : property.options)
				line.append(' ').append(option.type).append('=').append(option.value);
			System.out.println(line);
		}
		System.out.println("plug-in capabilities " + plugin.getPluginCapabilities().capabilities);

		Properties nodeProperties = new Properties();
		try (Reader reader = new FileReader(args[1])) {
			nodeProperties.load(reader);
		}
		NodeMgmt node = plugin.getNodeMgmtInstance(nodeProperties);
		UPSMgmt ups = (UPSMgmt)node;
		call("connect", node::connect);
		call("getNodeSysInfo", node::getNodeSysInfo);
		call("getEntityIdentificationInfo", ups::getEntityIdentificationInfo);
		call("getNodeCapabilities", node::getNodeCapabilities);
		call("getInstantaneousData", ups::getInstantaneousData);
		if (args.length > 2 && !args[2].equals("-"))
			call("snmpWalk " + args[2], nceh -> ups.snmpWalk(nceh, args[2]));
		if (args.length > 4)
			receiveTraps(node, Integer.parseInt(args[3]), Integer.parseInt(args[4]));

		bundle.stop();
		System.out.println("bundle " + bundle.getSymbolicName() + " stopped");
		framework.stop();
		framework.waitForStop(10000);
	}

	/** runs a node job and waits for its answer: the result, or the error thrown */
	public static Object answer(Job job) throws Exception {
		CompletableFuture<Object> answer = new CompletableFuture<>();
		job.run((result, error) -> {
			if (error != null)
				answer.completeExceptionally(error);
			else
				answer.complete(result);
		});
		try {
			return answer.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw (Exception)e.getCause();
		}
	}

	/** runs a node job and prints its answer, or its error */
	static void call(String name, Job job) throws IllegalAccessException {
		Object result;
		try {
			result = answer(job);
		} catch (Exception e) {
			System.out.println(name + ": " + e);
			return;
		}
		System.out.println(name + ": " + describe(result));
	}

	/** an answer of the plug-in with its public fields */
	static String describe(Object answer) throws IllegalAccessException {
		if (answer == null || answer.getClass().getName().startsWith("java."))
			return String.valueOf(answer);
		StringBuilder text = new StringBuilder(answer.getClass().getSimpleName());
		for (Field field : answer.getClass().getFields())
			text.append(' ').append(field.getName()).append('=').append(field.get(answer));
		return text.toString();
	}

	/** hands each datagram that comes to 127.0.0.1:port within the given time to parsePlatformEvent */
	static void receiveTraps(NodeMgmt node, int port, int seconds) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
			System.out.println("receiving traps on 127.0.0.1:" + port + " for " + seconds + " s");
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (System.currentTimeMillis() < end) {
				DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
				socket.setSoTimeout((int)Math.max(1, end - System.currentTimeMillis()));
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				System.out.println("trap: " + describe(node.parsePlatformEvent(Arrays.copyOf(packet.getData(), packet.getLength()))));
			}
		}
	}
}
