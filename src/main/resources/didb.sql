-- DIDB, the ionogram database (Firebird 3, dialect 3). One statement per line, so that both
-- isql-fb -i and DBConnect.runSQLScript can run it on an empty database
CREATE GENERATOR G_IDENT;
CREATE TABLE Format (Ident INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(16) NOT NULL UNIQUE);
CREATE TABLE Units (Ident INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(16) NOT NULL);
CREATE TABLE ParamCat (Ident SMALLINT NOT NULL PRIMARY KEY, Name VARCHAR(16) NOT NULL UNIQUE, UnitsID INTEGER NOT NULL REFERENCES Units, Width SMALLINT NOT NULL, Fraction SMALLINT NOT NULL, Exponent SMALLINT NOT NULL, MinValue FLOAT NOT NULL, MaxValue FLOAT NOT NULL, FillValue FLOAT NOT NULL);
CREATE TABLE Location (Ident INTEGER NOT NULL PRIMARY KEY, UrsiCode CHAR(5) NOT NULL UNIQUE, Name VARCHAR(40) NOT NULL, Lat FLOAT NOT NULL, Lon FLOAT NOT NULL, WMOID1 VARCHAR(8) DEFAULT '' NOT NULL, WMOID2 VARCHAR(8) DEFAULT '' NOT NULL, WMOID3 VARCHAR(8) DEFAULT '' NOT NULL, Description VARCHAR(200));
CREATE TABLE LocProperty (LocationID INTEGER NOT NULL PRIMARY KEY REFERENCES Location, PutPath VARCHAR(255), PutUserName VARCHAR(40), PutPassword VARCHAR(40), OperatorName VARCHAR(80), OperatorEMail VARCHAR(80));
CREATE TABLE LocCommand (LocationID INTEGER NOT NULL REFERENCES Location, SysInstrID INTEGER NOT NULL, Command VARCHAR(16) NOT NULL, PRIMARY KEY (LocationID, SysInstrID));
CREATE TABLE Scaler (Ident INTEGER NOT NULL PRIMARY KEY, LogName VARCHAR(40) NOT NULL UNIQUE, FName VARCHAR(40) NOT NULL, LName VARCHAR(40) NOT NULL, Human SMALLINT NOT NULL, Rank DOUBLE PRECISION NOT NULL);
CREATE TABLE Antenna (Ident INTEGER NOT NULL PRIMARY KEY, AntPatternID SMALLINT NOT NULL, AntRotationID SMALLINT NOT NULL, TotAntennas SMALLINT NOT NULL);
CREATE TABLE AntCoord (AntennaID INTEGER NOT NULL REFERENCES Antenna, SeqNumber SMALLINT NOT NULL, x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION, PRIMARY KEY (AntennaID, SeqNumber));
CREATE TABLE Equipment (Ident INTEGER NOT NULL PRIMARY KEY, IonosondeID SMALLINT NOT NULL, AntennaID INTEGER NOT NULL REFERENCES Antenna, PulseMult INTEGER NOT NULL);
CREATE TABLE Program (Ident INTEGER NOT NULL PRIMARY KEY, PulseRate DOUBLE PRECISION, PhaseCode DOUBLE PRECISION, Delay DOUBLE PRECISION, TotSamples DOUBLE PRECISION, TotActSamples DOUBLE PRECISION, CFS DOUBLE PRECISION, FFS DOUBLE PRECISION, NSS DOUBLE PRECISION, AntSeq DOUBLE PRECISION, FreqSearch SMALLINT, AutoGain SMALLINT, Multiplexed SMALLINT, PhaseSwitched SMALLINT, O_and_X SMALLINT, Alt_Antenna SMALLINT, RadioSilent SMALLINT, DubleSamples SMALLINT, OperatingMode DOUBLE PRECISION, DataFormat DOUBLE PRECISION, BaseGain DOUBLE PRECISION, BaseGainDB DOUBLE PRECISION, ToDB DOUBLE PRECISION, AttenConstDB DOUBLE PRECISION, NDopplers DOUBLE PRECISION, NDirections DOUBLE PRECISION, P1 DOUBLE PRECISION, Z DOUBLE PRECISION, T DOUBLE PRECISION, L DOUBLE PRECISION, PulseWidth DOUBLE PRECISION, sFreq DOUBLE PRECISION, eFreq DOUBLE PRECISION, iFreq DOUBLE PRECISION, tFreq DOUBLE PRECISION, sHeight DOUBLE PRECISION, eHeight DOUBLE PRECISION, iHeight DOUBLE PRECISION, tHeight DOUBLE PRECISION);
CREATE TABLE Measurement (Ident INTEGER NOT NULL PRIMARY KEY, LocationID INTEGER NOT NULL REFERENCES Location, TimeUT TIMESTAMP NOT NULL, EquipmentID INTEGER REFERENCES Equipment, ProgramID INTEGER REFERENCES Program, UNIQUE (LocationID, TimeUT));
CREATE TABLE IonogramHeader (MeasurementID INTEGER NOT NULL PRIMARY KEY REFERENCES Measurement, SubmissionUT TIMESTAMP, FormatID INTEGER REFERENCES Format, Zipped SMALLINT NOT NULL);
CREATE TABLE IonogramData (MeasurementID INTEGER NOT NULL PRIMARY KEY REFERENCES IonogramHeader, Data BLOB SUB_TYPE 0);
CREATE TABLE ScalingHeader (MeasurementID INTEGER NOT NULL REFERENCES Measurement, ScalerID INTEGER NOT NULL REFERENCES Scaler, SubmissionUT TIMESTAMP, FormatID INTEGER REFERENCES Format, Quality FLOAT, Zipped SMALLINT NOT NULL, Confidence INTEGER, PRIMARY KEY (MeasurementID, ScalerID));
CREATE TABLE ScalingData (MeasurementID INTEGER NOT NULL, ScalerID INTEGER NOT NULL, Data BLOB SUB_TYPE 0, PRIMARY KEY (MeasurementID, ScalerID), FOREIGN KEY (MeasurementID, ScalerID) REFERENCES ScalingHeader);
CREATE TABLE Param (MeasurementID INTEGER NOT NULL REFERENCES Measurement, ScalerID INTEGER NOT NULL REFERENCES Scaler, ParamCatID SMALLINT NOT NULL REFERENCES ParamCat, Val FLOAT NOT NULL, QLetter CHAR(1), DLetter CHAR(1), PRIMARY KEY (MeasurementID, ParamCatID), CHECK (Val >= (SELECT MinValue FROM ParamCat C WHERE C.Ident = ParamCatID) AND Val <= (SELECT MaxValue FROM ParamCat C WHERE C.Ident = ParamCatID)));
CREATE TABLE UserReg (IDENT INTEGER NOT NULL PRIMARY KEY, COUNT_ACT INTEGER, HOST_ADDR VARCHAR(64), TIME_UT TIMESTAMP, U_NAME VARCHAR(40), dbUserName VARCHAR(63), OS_NAME VARCHAR(20), OS_VERSION VARCHAR(64), HOST_NAME VARCHAR(50), APP_NAME VARCHAR(64), APP_VERSION VARCHAR(32));
CREATE VIEW Ionogram (MeasurementID, SubmissionUT, FormatID, Zipped, Data) AS SELECT H.MeasurementID, H.SubmissionUT, H.FormatID, H.Zipped, D.Data FROM IonogramHeader H JOIN IonogramData D ON D.MeasurementID = H.MeasurementID;
CREATE VIEW Scaling (MeasurementID, ScalerID, SubmissionUT, FormatID, Quality, Zipped, Confidence, Data) AS SELECT H.MeasurementID, H.ScalerID, H.SubmissionUT, H.FormatID, H.Quality, H.Zipped, H.Confidence, D.Data FROM ScalingHeader H JOIN ScalingData D ON D.MeasurementID = H.MeasurementID AND D.ScalerID = H.ScalerID;
CREATE VIEW CurrentTimestamp (currTS) AS SELECT CURRENT_TIMESTAMP FROM RDB$DATABASE;
COMMIT;
SET TERM ^ ;
CREATE TRIGGER Location_BI FOR Location BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER Scaler_BI FOR Scaler BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER UserReg_BI FOR UserReg BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER Antenna_BI FOR Antenna BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER Equipment_BI FOR Equipment BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER Program_BI FOR Program BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE TRIGGER Measurement_BI FOR Measurement BEFORE INSERT AS BEGIN IF (NEW.Ident IS NULL OR NEW.Ident = 0) THEN NEW.Ident = GEN_ID(G_IDENT, 1); END^
CREATE PROCEDURE ExistMeasurementsInTimeRange (LocID INTEGER, StartUT TIMESTAMP, EndUT TIMESTAMP) RETURNS (existFlag SMALLINT) AS BEGIN existFlag = 0; IF (EXISTS (SELECT * FROM Measurement WHERE LocationID = :LocID AND TimeUT >= :StartUT AND TimeUT < :EndUT)) THEN existFlag = 1; SUSPEND; END^
CREATE PROCEDURE ExistMeasInTimeRangeIncl (LocID INTEGER, StartUT TIMESTAMP, EndUT TIMESTAMP) RETURNS (existFlag SMALLINT) AS BEGIN existFlag = 0; IF (EXISTS (SELECT * FROM Measurement WHERE LocationID = :LocID AND TimeUT >= :StartUT AND TimeUT <= :EndUT)) THEN existFlag = 1; SUSPEND; END^
CREATE PROCEDURE ExistAnyMeasurementsInTimeRange (StartUT TIMESTAMP, EndUT TIMESTAMP) RETURNS (existFlag SMALLINT) AS BEGIN existFlag = 0; IF (EXISTS (SELECT * FROM Measurement WHERE TimeUT >= :StartUT AND TimeUT < :EndUT)) THEN existFlag = 1; SUSPEND; END^
CREATE PROCEDURE ExistAnyMeasInTimeRangeIncl (StartUT TIMESTAMP, EndUT TIMESTAMP) RETURNS (existFlag SMALLINT) AS BEGIN existFlag = 0; IF (EXISTS (SELECT * FROM Measurement WHERE TimeUT >= :StartUT AND TimeUT <= :EndUT)) THEN existFlag = 1; SUSPEND; END^
CREATE PROCEDURE MeasListInfo (LocID INTEGER, StartUT TIMESTAMP, EndUT TIMESTAMP) RETURNS (MeasID INTEGER, TimeUT TIMESTAMP, StrTimeUT CHAR(24), SCount INTEGER, IExists INTEGER) AS BEGIN FOR SELECT M.Ident, M.TimeUT, CAST(M.TimeUT AS CHAR(24)), (SELECT COUNT(*) FROM ScalingHeader S WHERE S.MeasurementID = M.Ident), (SELECT COUNT(*) FROM IonogramHeader I WHERE I.MeasurementID = M.Ident) FROM Measurement M WHERE M.LocationID = :LocID AND M.TimeUT >= :StartUT AND M.TimeUT <= :EndUT ORDER BY M.TimeUT INTO :MeasID, :TimeUT, :StrTimeUT, :SCount, :IExists DO SUSPEND; END^
SET TERM ; ^
COMMIT;
INSERT INTO Format (Ident, Name) VALUES (1, 'SAO');
INSERT INTO Format (Ident, Name) VALUES (2, 'SAOXML');
INSERT INTO Format (Ident, Name) VALUES (3, 'ART');
INSERT INTO Format (Ident, Name) VALUES (4, 'ADP');
INSERT INTO Format (Ident, Name) VALUES (5, 'MMM');
INSERT INTO Format (Ident, Name) VALUES (6, 'SBF');
INSERT INTO Format (Ident, Name) VALUES (7, 'RSF');
INSERT INTO Format (Ident, Name) VALUES (8, 'OLDRSF');
INSERT INTO Format (Ident, Name) VALUES (9, 'ING');
INSERT INTO Format (Ident, Name) VALUES (10, 'DRG');
INSERT INTO Units (Ident, Name) VALUES (1, '');
INSERT INTO Units (Ident, Name) VALUES (2, 'MHz');
INSERT INTO Units (Ident, Name) VALUES (3, 'km');
INSERT INTO Units (Ident, Name) VALUES (4, 'TECU');
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (1, 'foF2', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (2, 'foF1', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (3, 'M(D)', 1, 6, 2, 0, 0.0, 10.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (4, 'MUF(D)', 2, 6, 3, 0, 0.1, 80.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (5, 'fmin', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (6, 'foEs', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (7, 'fminF', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (8, 'fminE', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (9, 'foE', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (10, 'fxI', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (11, 'h''F', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (12, 'h''F2', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (13, 'h''E', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (14, 'h''Es', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (15, 'zmE', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (16, 'yE', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (17, 'QF', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (18, 'QE', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (19, 'DownF', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (20, 'DownE', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (21, 'DownEs', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (22, 'FF', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (23, 'FE', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (24, 'D', 3, 6, 1, 0, 0.0, 20000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (25, 'fMUF', 2, 6, 3, 0, 0.1, 80.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (26, 'h''(fMUF)', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (27, 'delta_foF2', 2, 6, 3, 0, -30.0, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (28, 'foEp', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (29, 'f(h''F)', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (30, 'f(h''F2)', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (31, 'foF1p', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (32, 'zmF2', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (33, 'zmF1', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (34, 'zhalfNm', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (35, 'foF2p', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (36, 'fminEs', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (37, 'yF2', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (38, 'yF1', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (39, 'TEC', 4, 6, 2, 0, 0.0, 500.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (40, 'scaleF2', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (41, 'B0', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (42, 'B1', 1, 6, 2, 0, 0.0, 100.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (43, 'D1', 1, 6, 2, 0, 0.0, 100.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (44, 'foEa', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (45, 'h''Ea', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (46, 'foP', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (47, 'h''P', 3, 6, 1, 0, 0.0, 2000.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (48, 'fbEs', 2, 6, 3, 0, 0.1, 30.0, 9999.0);
INSERT INTO ParamCat (Ident, Name, UnitsID, Width, Fraction, Exponent, MinValue, MaxValue, FillValue) VALUES (49, 'typeEs', 1, 6, 2, 0, 0.0, 100.0, 9999.0);
COMMIT;
CREATE ROLE COMMON;
CREATE ROLE EXPERT;
CREATE ROLE ADRES;
COMMIT;
GRANT SELECT ON Format TO ROLE COMMON;
GRANT ALL ON Format TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Units TO ROLE COMMON;
GRANT ALL ON Units TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON ParamCat TO ROLE COMMON;
GRANT ALL ON ParamCat TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Location TO ROLE COMMON;
GRANT ALL ON Location TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON LocProperty TO ROLE COMMON;
GRANT ALL ON LocProperty TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON LocCommand TO ROLE COMMON;
GRANT ALL ON LocCommand TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Scaler TO ROLE COMMON;
GRANT ALL ON Scaler TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Antenna TO ROLE COMMON;
GRANT ALL ON Antenna TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON AntCoord TO ROLE COMMON;
GRANT ALL ON AntCoord TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Equipment TO ROLE COMMON;
GRANT ALL ON Equipment TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Program TO ROLE COMMON;
GRANT ALL ON Program TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Measurement TO ROLE COMMON;
GRANT ALL ON Measurement TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON IonogramHeader TO ROLE COMMON;
GRANT ALL ON IonogramHeader TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON IonogramData TO ROLE COMMON;
GRANT ALL ON IonogramData TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON ScalingHeader TO ROLE COMMON;
GRANT ALL ON ScalingHeader TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON ScalingData TO ROLE COMMON;
GRANT ALL ON ScalingData TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Param TO ROLE COMMON;
GRANT ALL ON Param TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON UserReg TO ROLE COMMON;
GRANT ALL ON UserReg TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Ionogram TO ROLE COMMON;
GRANT SELECT ON Ionogram TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON Scaling TO ROLE COMMON;
GRANT SELECT ON Scaling TO ROLE EXPERT, ROLE ADRES;
GRANT SELECT ON CurrentTimestamp TO ROLE COMMON;
GRANT SELECT ON CurrentTimestamp TO ROLE EXPERT, ROLE ADRES;
GRANT EXECUTE ON PROCEDURE ExistMeasurementsInTimeRange TO ROLE COMMON, ROLE EXPERT, ROLE ADRES;
GRANT EXECUTE ON PROCEDURE ExistMeasInTimeRangeIncl TO ROLE COMMON, ROLE EXPERT, ROLE ADRES;
GRANT EXECUTE ON PROCEDURE ExistAnyMeasurementsInTimeRange TO ROLE COMMON, ROLE EXPERT, ROLE ADRES;
GRANT EXECUTE ON PROCEDURE ExistAnyMeasInTimeRangeIncl TO ROLE COMMON, ROLE EXPERT, ROLE ADRES;
GRANT EXECUTE ON PROCEDURE MeasListInfo TO ROLE COMMON, ROLE EXPERT, ROLE ADRES;
GRANT USAGE ON GENERATOR G_IDENT TO ROLE EXPERT, ROLE ADRES, USER UCONNECT;
GRANT SELECT, INSERT, UPDATE ON UserReg TO USER UCONNECT;
COMMIT;
