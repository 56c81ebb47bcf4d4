/*
 * Supplies the DPS versions of the records the shared framework creates: SST, campaign, condition,
 * schedule, program operations, HK data and measurement prefaces. Each factory returns a new
 * object. Operation codes map to the OpSpec classes, and the same option descriptor serves every
 * code. The preface builder needs the global control parameters for station data. Which SE HK data
 * class is used depends on where a UMS header version sits in Const's version list.
 */
package BRIRIRIX.Data;

import BRIRIRIX.Data.HkData.VTrkCalData;
import BRIRIRIX.Data.Program.FD_OpOption;
import BRIRIRIX.Data.Program.FD_OperationCode;
import BRIRIRIX.Data.Program.OpSpec_BuiltInTest;
import BRIRIRIX.Data.Program.OpSpec_ChannelEq;
import BRIRIRIX.Data.Program.OpSpec_Sounding;
import BRIRIRIX.Data.Program.OpSpec_TrackerCal;
import BRIRIRIX.Data.SST.Campaign_DPS;
import BRIRIRIX.Data.ScData.Preface.FD_NumberOfAntennas;
import BRIRIRIX.Data.ScData.Preface.Preface;
import BRIRIRIX.Data.SST.SSTCondition;
import BRIRIRIX.Data.SST.SST_DPS;
import BRIRIRIX.Data.Schedule.Schedule_DPS;

import General.GeneralStation;
import General.Quantities.U_km;
import General.TimeScale;

import IxreDor.Const;
import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractScPreface;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.FD_AbstractOpOption;
import IxreDor.Data.FieldDesc;
import IxreDor.Data.HkData.SEHKData;
import IxreDor.Data.HkData.SEVHKData;
import IxreDor.Data.ProField;
import IxreDor.Data.Program.DataProcessing;
import IxreDor.Data.Program.OpSpec_AbstractGeneralReception;
import IxreDor.Data.Program.VProgram;
import IxreDor.Data.SST.AbstractCampaign;
import IxreDor.Data.SST.AbstractSST;
import IxreDor.Data.SST.AbstractSSTCondition;
import IxreDor.Data.Schedule.Schedule;
import IxreDor.Data.Upgradeable;

/**
 * The records of the DPS sounder.
 */
public class BRIRIRIXSpecificForge extends AppSpecificForge {

	protected AbstractSST newEmptySST() {
		return new SST_DPS();
	}

	protected AbstractCampaign newEmptyCampaign() {
		return new Campaign_DPS();
	}

	protected AbstractSSTCondition newEmptySSTCondition() {
		return new SSTCondition();
	}

	protected Schedule newEmptySchedule() {
		return new Schedule_DPS();
	}

	protected FD_AbstractOpOption operationOptionDesc(int operationCode) {
		return FD_OpOption.get(operationCode);
	}

	protected AbstractProgram newNullProgram() {
		return new VProgram();
	}

	/**
	 * The cases match the codes listed in FD_OperationCode.
	 */
	protected AbstractProgram newEmptyOperation(int operationCode) {
		switch (operationCode) {
			// An empty program slot has no operation part, so it yields null rather than a record.
			case VProgram.NO_OPERATION: return null;
			case OpSpec_Sounding.OPERATION_CODE: return new OpSpec_Sounding();
			case OpSpec_ChannelEq.OPERATION_CODE: return new OpSpec_ChannelEq();
			case OpSpec_TrackerCal.OPERATION_CODE: return new OpSpec_TrackerCal();
			case OpSpec_BuiltInTest.OPERATION_CODE: return new OpSpec_BuiltInTest();
			// Any code other than the five handled cases is rejected, not turned into an empty
			// operation.
			default: throw new IllegalArgumentException("Unknown operation code " + operationCode);
		}
	}

	protected FieldDesc operationCodeDesc() {
		return FD_OperationCode.desc;
	}

	/**
	 * The preface a measurement of the program would get now at this station: frequency groups
	 * and heights from a sounding's own fields, Doppler lines (one per pulse) when the processing
	 * keeps Dopplers. Other operations measure no heights.
	 */
	protected AbstractScPreface fakedPreface(AbstractProgram program, int[] operatorIdents) {
		Preface preface = new Preface();
		preface.setStartTime(new TimeScale());
		// With no control parameters or no station, the preface keeps only its start time plus
		// whatever the operation sets below.
		GeneralStation station = Const.getCP() == null ? null : Const.getCP().getStation();
		if (station != null) {
			preface.setUrsi(station.getUrsi());
			try {
				preface.setNumberOfAntennas(station.getNumberOfAntennas(preface.getStartTime()));
			} catch (RuntimeException ex) { // a station without its UDD file: the antennas of a DPS
				preface.setNumberOfAntennas((int) FD_NumberOfAntennas.desc.getSet()[0]);
			}
		}
		AbstractProgram operation = program.getOperation();
		if (operation instanceof OpSpec_Sounding) {
			OpSpec_Sounding sounding = (OpSpec_Sounding) operation;
			preface.setNumberOfGroups(sounding.getNumberOfFrequencies());
			preface.setStartFrequency_MHz(sounding.getStartFrequency_MHz());
			preface.setFrequencyStep_MHz(sounding.getFrequencyStep_MHz());
			preface.setNumberOfHeights(sounding.getNumberOfHeights());
			preface.setStartHeight_km(sounding.getStartRange(U_km.get()));
			preface.setHeightStep_km(sounding.getHeightStep_km());
			// Any entry equal to OP_DOPPLER sets the Doppler count to the pulses per frequency.
			// Repeated entries set the same value, and with none the count is left unset.
			for (int i = 0; i < operatorIdents.length; i++)
				if (operatorIdents[i] == DataProcessing.OP_DOPPLER) preface.setNumberOfDopplers(sounding.getPulsesPerFrequency());
		} else if (operation instanceof OpSpec_AbstractGeneralReception) {
			// General-reception operations, such as channel equalization, give only their NFREQ
			// group count. A built-in test falls through both branches and sets no groups or
			// heights.
			preface.setNumberOfGroups(((OpSpec_AbstractGeneralReception) operation).longValue("NFREQ"));
		}
		return preface;
	}

	protected ProField[] newVHKData() {
		return new ProField[] {new VTrkCalData()};
	}

	protected ProField[] newVSEHKData() {
		return new ProField[] {new SEVHKData()};
	}

	protected Upgradeable newNotVersionedSEHKData() {
		return new SEVHKData();
	}

	/**
	 * The first UMS header version holds the not versioned HK data, the newest the versioned one.
	 */
	protected Upgradeable newNotVersionedSEHKData(int version) {
		// The last version is checked first. With two versions, the second gives SEVHKData, the
		// first gives SEHKData, and any other value throws. With a single version, it gives
		// SEVHKData.
		int[] versions = Const.getUMSHVersions();
		if (version == versions[versions.length - 1]) return new SEVHKData();
		if (version == versions[0]) return new SEHKData();
		throw new IllegalArgumentException("Unknown UMS header version " + version);
	}
}
