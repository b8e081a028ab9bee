/*
 * A single shared instance hands the framework the static property and capability definitions and
 * builds a new ApcUpsNodeMgmt from each node's properties. The static init and fina pair guard the
 * SNMP library's process-wide start and stop with a flag, so a repeated call of either does
 * nothing until the other has run.
 */
package fenletor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

/**
 * Apc Ups Plugin.<br>
 */
public class FenleTorMgmt implements PluginMgmt {
    private static final FenleTorMgmt instance = new FenleTorMgmt();
    /**
     * The flag is set only after SnmpBaseImpl.init returns. If init throws, the flag stays false,
     * the error is logged and rethrown, and a later init call tries again.
     */
    static boolean SnmpInitialized = false;
    public static void init() throws Exception {
    	if (!SnmpInitialized) {
	    	try {
	    		SnmpBaseImpl.init();
	    		SnmpInitialized = true;
	    	} catch(Exception e) {
	    		PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
	    		throw e;
	    	}
    	}
	}

	public static void fina() throws Exception {
    	if (SnmpInitialized) {
	    	// The flag is cleared only after fina returns, so if fina throws, the library still
	    	// counts as started and the next fina call retries.
	    	SnmpBaseImpl.fina();
    		SnmpInitialized = false;
    	}
	}

    public static FenleTorMgmt getInstance() {
        return instance;
    }

    // {@inheritDoc}
    @Override
    public PropertyEx[] getPluginProperties() {
        return ApcUpsConfig.ApcUpsProperties;
    }
    
    // {@inheritDoc}
    @Override
    public NodeCapabilities getPluginCapabilities() {
        return ApcUpsConfig.pluginCapability;
    }

    // {@inheritDoc}
    @Override
	public NodeMgmt getNodeMgmtInstance(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {
        return new ApcUpsNodeMgmt(nodeProperties);
    }

    // {@inheritDoc}
    @Override
	public ServerMgmt getServerMgmtInstance(Properties serverProperties) throws PluginIllegalArgumentException,
            PluginInitializationException {
    	// No server-side management is provided; callers get null, not an exception.
    	return null;
    }
}
