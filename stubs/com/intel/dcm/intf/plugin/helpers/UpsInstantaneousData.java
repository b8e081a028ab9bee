// Stand-in for the DCM host's plug-in API (see README): only what the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Live UPS readings in the units of the UPS-MIB (RFC 1628); -1 where the UPS gave no value.
 */
public class UpsInstantaneousData {
	public int upsEstimatedChargeRemaining;
	public int upsSecondsOnBattery;
	public int upsEstimatedMinutesRemaining;
	public int upsOutputSource;
	public int upsOutputFrequency;
	public int upsBatterytemperature;
	public int upsMaxLoad;
	/** rows of the input table: line index, frequency (0.1 Hz), voltage (V), current (0.1 A), true power (W) */
	public final List<List<Integer>> inputEntries = new ArrayList<>();
	/** rows of the output table: line index, voltage (V), current (0.1 A), power (W), percent load */
	public final List<List<Integer>> outputEntries = new ArrayList<>();

	public void addInputEntry(int lineIndex, int frequency, int voltage, int current, int truePower) {
		inputEntries.add(List.of(lineIndex, frequency, voltage, current, truePower));
	}

	public void addOutputEntry(int lineIndex, int voltage, int current, int power, int percentLoad) {
		outputEntries.add(List.of(lineIndex, voltage, current, power, percentLoad));
	}
}
