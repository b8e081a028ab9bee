/*
 * Starts an embedded Felix framework, runs the activator by hand against its bundle context, and
 * checks the plug-in service it publishes through the service registry. It then stops the
 * activator and checks that the registration is gone.
 */
package fenletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;

import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class ActivatorTest {
	@Test
	public void startRegistersThePluginServiceAndStopUnregistersIt() throws Exception {
		// Storage is wiped on the first init, so bundles that an earlier run cached under
		// target/felix-test do not carry over.
		Framework framework = new FrameworkFactory().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, "target/felix-test",
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);

		PluginMgmt plugin = (PluginMgmt)context.getService(context.getServiceReference(PluginMgmt.class.getName()));
		assertEquals(20, plugin.getPluginProperties().length);
		assertEquals("SNMP_ADDRESS", plugin.getPluginProperties()[2].name);
		assertTrue(plugin.getPluginCapabilities().capabilities.contains(NodeCapabilityType.BAD_INPUT_EVENT));

		activator.stop(context);
		// getServiceReference gives null once nothing is registered under the name.
		assertNull(context.getServiceReference(PluginMgmt.class.getName()));
		framework.stop();
	}
}
