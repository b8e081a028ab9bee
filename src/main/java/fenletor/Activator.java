/*
 * OSGi entry point that starts the shared SNMP layer before publishing the single plugin manager
 * as a PluginMgmt service, and shuts SNMP down and withdraws the service when the bundle stops.
 */
package fenletor;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator  {
    private ServiceRegistration reg;
	public void start(BundleContext context) throws Exception{
		FenleTorMgmt.init();

		reg = context.registerService(PluginMgmt.class.getName(), FenleTorMgmt.getInstance(), null);
	}

	public void stop(BundleContext context) throws Exception{
		FenleTorMgmt.fina();
		// reg is assigned only in start, so stop relies on start having finished.
		reg.unregister();
	}
}
