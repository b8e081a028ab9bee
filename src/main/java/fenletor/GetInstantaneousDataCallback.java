/*
 * Turns the reply to a UPS status query into a UpsInstantaneousData record for the caller's
 * handler. After the same timeout-versus-other error triage as the connect reply, each expected
 * OID is looked up by prefix, scaled where needed and stored, with NA for any OID that is missing.
 * Input and output readings go in as one entry each, and the reply ends in a handleEvent call
 * carrying either the record or an exception.
 */
package fenletor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.UpsInstantaneousData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetInstantaneousDataCallback implements SnmpGetResponseListener {
  	/**
  	 * This sentinel is stored in every field and entry slot whose OID is absent from the reply,
  	 * and in the slots this code never fills.
  	 */
  	private final int NA = -1;
	int upsInputLineNum;
	int upsOutputLineNum;
	
	/**
	 * Linear scan that returns the first binding whose OID starts with name, or null if none does,
	 * so the order of bindings in the reply does not matter.
	 */
	private VariableBinding findVariable(SnmpPayloadRespBase payload, OID name) {
		for(int i = 0; i < payload.getVariableNumber(); i++) {
			VariableBinding vb = payload.getVariable(i);
			if(vb.getOid().startsWith(name)) {
				return vb;
			}			
		}
		
		return null;
	}	
  	
	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		
		if (ctx.error != null) {
			if (ctx.error instanceof SnmpCommunicationException) {
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT) {
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
					return;
				}
			} 
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
			return;
		} else if (response.getErrorIndex() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;
		}
		
		try {
			UpsInstantaneousData data = new UpsInstantaneousData();
			VariableBinding vb = findVariable(response, new OID(ApcUpsConfig.upsEstimatedChargeRemaining));
			if(vb != null) {
				data.upsEstimatedChargeRemaining = vb.getVariable().toInt();
			} else {
				data.upsEstimatedChargeRemaining =NA;
			}
	
			vb = findVariable(response, new OID(ApcUpsConfig.upsSecondsOnBattery));
			if(vb != null) {
				// Integer division truncates, so a raw 12345 gives 123.
				data.upsSecondsOnBattery = vb.getVariable().toInt() / 100;
			} else {
				data.upsSecondsOnBattery =NA;
			}
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsEstimatedMinutesRemaining));
			if(vb != null) {
				// A raw 360000 gives 60, and any raw value below 6000 gives 0.
				data.upsEstimatedMinutesRemaining = vb.getVariable().toInt() / 6000;
			} else {
				data.upsEstimatedMinutesRemaining =NA;
			}
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsOutputStatus));
			if(vb != null) {
				int outputStatus = vb.getVariable().toInt();
				int outputSource = 0;
				// map the UPS output status to an output source code
				switch (outputStatus) {
				// Statuses 2, 3, 4 and 7 and the group 6, 9, 10 each get their own source code,
				// while any other status, including an unknown one, becomes 1. For example, status
				// 9 yields 4.
				case 2:
					outputSource = 3;
					break;
				case 3:
					outputSource = 5;
					break;
				case 4:
					outputSource = 6;
					break;
				case 6:
				case 9:
				case 10:
					outputSource = 4;
					break;
				case 7:
					outputSource = 2;
					break;
				default:
					outputSource = 1;
					break;
				}
				data.upsOutputSource = outputSource;
			} else {
				data.upsOutputSource = NA;
			}
	
			vb = findVariable(response, new OID(ApcUpsConfig.upsOutputFrequency));
			if(vb != null) {
				// Multiplied by ten, so a raw 50 is stored as 500; input frequency and output
				// current are scaled the same way.
				data.upsOutputFrequency = vb.getVariable().toInt()*10;
			} else {
				data.upsOutputFrequency =NA;
			}
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsBatteryTemperature));
			if(vb != null) {
				data.upsBatterytemperature = vb.getVariable().toInt();
			} else {
				data.upsBatterytemperature = NA;
			}
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsAdvOutputKVACapacity));
			if(vb != null) {
				data.upsMaxLoad = vb.getVariable().toInt();
			} else {
				data.upsMaxLoad =NA;
			}
					
			// One five-slot array is reused for the input entry and then the output entry. Because
			// each add call receives the slots as int arguments, overwriting the array afterwards
			// does not change the entry already added.
			int[] array = new int[5];
			// get input lines' information
			array[0] = NA;
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsInputFrequency));
			if(vb != null) {
				array[1] = vb.getVariable().toInt() * 10 ;
			} else {
				array[1] = NA;
			}
	
			vb = findVariable(response, new OID(ApcUpsConfig.upsInputVoltage));
			if(vb != null) {
				array[2] = vb.getVariable().toInt();
			} else {
				array[2] = NA;
			}
			
			array[3] =NA;
			array[4] = NA;
			// The input entry holds NA, frequency times ten, voltage, NA, NA in that order.
			data.addInputEntry(array[0], array[1], array[2], array[3], array[4]);
			
			// get output lines' information
			array[0] =NA;
	
			vb = findVariable(response, new OID(ApcUpsConfig.upsOutputVoltage));
			if(vb != null) {
				array[1] = vb.getVariable().toInt();
			} else {
				array[1] = NA;
			}
			
			vb = findVariable(response, new OID(ApcUpsConfig.upsOutputCurrent));
			if(vb != null) {
				array[2] = vb.getVariable().toInt()*10;
			} else {
				array[2] = NA;
			}
			
			array[3] = NA;
			vb = findVariable(response, new OID(ApcUpsConfig.upsOutputPercentLoad));
			if(vb != null) {
				array[4] = vb.getVariable().toInt();
			} else {
				array[4] = NA;
			}
			
			// The output entry holds NA, voltage, current times ten, NA, percent load in that
			// order.
			data.addOutputEntry(array[0], array[1], array[2], array[3], array[4]);
			
			nceh.handleEvent(data, null);
			return;
		} catch(Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
			return;			
		}
	}
}
