/*
 * Runs the whole path end to end. An agent listens on one free port, and DcmHost.main runs on its
 * own thread with the built jar, a node file and a second free port for traps. Once the host
 * prints that it is receiving traps, the test sends one, then checks the captured console output
 * for each stage.
 */
package fenletor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;

import org.junit.Test;

import standin.ApcUpsAgent;
import standin.DcmHost;

/**
 * The start: the host stand-in loads the built bundle into Felix, drives a node over v1, receives a trap, stops it.
 */
public class BundleTest {
	@Test
	public void theHostStartsTheBundleDrivesANodeAndStopsIt() throws Exception {
		int port;
		int trapPort;
		// Both sockets are open at the same time, so the two ports differ; both close before the
		// agent and the host bind them.
		try (DatagramSocket first = new DatagramSocket(0); DatagramSocket second = new DatagramSocket(0)) {
			port = first.getLocalPort();
			trapPort = second.getLocalPort();
		}
		System.setProperty("ni.snmplib.port", String.valueOf(port));
		ApcUpsAgent ups = new ApcUpsAgent("stubs/apc-ups.properties", port);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Thread host = new Thread(() -> {
				try {
					DcmHost.main(new String[] { "target/fenletor-1.0.jar", "stubs/node-v1.properties", "-", String.valueOf(trapPort), "2" });
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			});
			host.start();
			// The loop also ends if the host thread dies early, so a failed start cannot hang the
			// test; the assertions then show what was printed.
			while (host.isAlive() && !out.toString().contains("receiving traps"))
				Thread.sleep(50);
			ups.sendTrap("127.0.0.1", trapPort, 7);
			host.join();
		} finally {
			System.setOut(console);
			ups.close();
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("bundle fenletor 1.0.0 started"));
		assertTrue(printed, printed.contains("connect: true"));
		assertTrue(printed, printed.contains("nodeMacAddress=00:C0:B7:4E:21:9A"));
		assertTrue(printed, printed.contains("trap: PlatformEventData eventType=LOW_BATTERY_EVENT"));
		assertTrue(printed, printed.contains("bundle fenletor stopped"));
	}
}
