package IxreDor.Data.HkData;

import General.TimeScale;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.Upgradeable;

/**
 * House-keeping data of one kind: a header telling the station, the time and the schedule and
 * program that produced it.
 */
public interface AbstractHKData extends Upgradeable {

	Object getHKHeader();

	int getStationID();

	void setStationID(int stationID);

	TimeScale getStartTime();

	int getSchedNumber();

	int getProgNumber();

	AbstractProgram getProgram();

	AbstractProgram getOperation();
}
