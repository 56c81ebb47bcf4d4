/*
 * Versioned HK data: a branched struct whose switch field holds a version number and whose branch
 * holds the HK data for that version. New instances start at the last version listed by Const.
 * extract reads the bytes through the superclass, records the version and branch as read, and
 * passes them to an Upgrader bound to this object. That record lets length queries report the size
 * of the data as stored rather than as upgraded. The getXXXJustRead methods set a flag around a
 * superclass length call, and getLengthInBits returns the as-read length while that flag is set or
 * while a method named extract is on the call stack.
 */
package IxreDor.Data.HkData;

import General.IllegalDataFieldException;
import General.Util;

import IxreDor.Const;
import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.BranchedStruct;
import IxreDor.Data.ProField;
import IxreDor.Data.ScData.F_UMSHVersion;
import IxreDor.Data.Upgradeable;
import IxreDor.Data.Upgrader;
import IxreDor.Data.Versionable;

/**
 * <p>Title: VSEHKData </p>
 * <p>Description: Versioned SEHKData. A BranchedStruct whose switch is the
 *                 version and whose branch is the HK data of that version.
 *                 Data read in an older version is upgraded to the last one
 *                 right after extraction. </p>
 *
 */

public class VSEHKData extends BranchedStruct implements Versionable
{
    /**
     * Fixed at class load; LAST_VERSION below indexes the final element, so an empty version list
     * makes class initialization fail.
     */
    private static final int[] VERSIONS = Const.getUMSHVersions();
    private static final int NUMBER_OF_VERSIONS = VERSIONS.length;
    private static final int LAST_VERSION = VERSIONS[NUMBER_OF_VERSIONS - 1];
    public static final String NAME = "Versioned HK Data";
    public static final String MNEMONIC = "VHK_DATA";


    /**
     * Declared after the version constants on purpose: static initializers run in textual order,
     * and LAST_VERSION is not a compile-time constant, so a stub built earlier would call
     * setVersion with 0.
     */
    private static VSEHKData stub = new VSEHKData();

    /**
     * Bound to this instance; clone replaces it so a copy never upgrades through the original
     * object.
     */
    private Upgrader upgrader;

    // version and branch as they were read, used for length calculations
    private int versionOfSEHKDataJustRead = -1;
    /**
     * The branch object captured at extraction, before the upgrader is called; null until a
     * successful extract, so the getXXXJustRead methods throw while it is null.
     */
    private ProField sehkDataJustRead;
    private boolean getLengthOfSEHKDataJustRead = false;   // if getXXXjustRead() invoked then sehkDataJustRead
                                                           // installed for the method getWholeBytesLength() and
                                                           // its successors will return length of sehkDataJustRead


//-------------------------------------------------------------------------------------------------------------

    public VSEHKData()
    {
        super(MNEMONIC, NAME,
              new F_UMSHVersion(),
              AppSpecificForge.createVSEHKData());

        // An instance built in code rather than read starts at the last version; its as-read
        // record stays -1 and null, so getLengthInBits falls through to the superclass.
        setVersion(LAST_VERSION);
        // Created only after the version is set, since the Upgrader receives this object.
        upgrader = new Upgrader(this);
    }

//-------------------------------------------------------------------------------------------------------------

    public boolean equals(Object obj)
    {
        boolean equaled = false;
        if (obj != null)
            if (obj instanceof VSEHKData)
            {
                VSEHKData vSEHKData = (VSEHKData)obj;
                // Equality covers only the version and branch; the as-read record and the upgrader
                // are ignored.
                if (vSEHKData.getVersion() == getVersion())
                {
                    ProField branch = vSEHKData.getBranch();
                    // Two null branches count as equal, while one null and one non-null branch
                    // leave equaled false.
                    if (branch != null && getBranch() != null)
                        equaled = branch.equals(getBranch());
                    else if (branch == null && getBranch() == null)
                        equaled = true;
                }
            }

        return equaled;

    }

//-------------------------------------------------------------------------------------------------------------

    public VSEHKData clone()
    {
        VSEHKData vSEHKData = (VSEHKData)super.clone();

        // The copy starts with no as-read record, so getXXXJustRead on it throws until the copy
        // itself is extracted.
        vSEHKData.versionOfSEHKDataJustRead = -1;
        vSEHKData.sehkDataJustRead = null;
        vSEHKData.getLengthOfSEHKDataJustRead = false;
        vSEHKData.upgrader = new Upgrader(vSEHKData);

        return vSEHKData;
    }

//-------------------------------------------------------------------------------------------------------------
// from interface Versionable
//

    public int getVersion()
    {
        // The version is stored as the switch code, so getVersion and setVersion are plain views
        // of the switch field.
        return getSwitchCode();
    }

//-------------------------------------------------------------------------------------------------------------

    public void setVersion(int value)
    {
        putSwitchCode(value);
    }

//-------------------------------------------------------------------------------------------------------------

    public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException
    {
        String errMsg = super.extract(data, byteOffset, bitOffset);
        // A non-null message means the superclass read failed; no upgrade runs, and any record
        // from an earlier read stays in place.
        if (errMsg != null)
            return errMsg;


        upgrade();

        return null;
    }

//-------------------------------------------------------------------------------------------------------------

    private void upgrade()
    {
        // remember the data as read before upgrading it
        versionOfSEHKDataJustRead = getVersion();
        // The version and branch are captured before the upgrader is called, so the length queries
        // still see the data as stored.
        sehkDataJustRead = getBranch();

        // The cast throws ClassCastException if the branch that was read does not implement
        // Upgradeable.
        upgrader.upgrade(versionOfSEHKDataJustRead, (Upgradeable) sehkDataJustRead);
    }

//------------------------------------------------------------------------------------------------------------

    public int getWholeBytesLengthJustRead()
    {
        if (sehkDataJustRead == null)
            throw new RuntimeException("this SEHKData was not read from storage");

        // The flag is set only around the one length call, so later plain length queries report
        // the current data again.
        getLengthOfSEHKDataJustRead = true;
        int length = getWholeBytesLength();
        getLengthOfSEHKDataJustRead = false;

        return length;
    }

//------------------------------------------------------------------------------------------------------------

    public int getRoundUpBytesLengthJustRead()
    {
        if (sehkDataJustRead == null)
            throw new RuntimeException("this SEHKData was not read from storage");

        getLengthOfSEHKDataJustRead = true;
        int length = getRoundUpBytesLength();
        getLengthOfSEHKDataJustRead = false;

        return length;
    }

//------------------------------------------------------------------------------------------------------------

    public int getExtraBitsLengthJustRead()
    {
        if (sehkDataJustRead == null)
            throw new RuntimeException("this SEHKData was not read from storage");

        getLengthOfSEHKDataJustRead = true;
        int length = getExtraBitsLength();
        getLengthOfSEHKDataJustRead = false;

        return length;
    }

//------------------------------------------------------------------------------------------------------------

    public int getLengthInBits()
    {
        // When the data was read at the last version, the current length is used directly, with no
        // stack check.
        if (versionOfSEHKDataJustRead != LAST_VERSION)
        {
            boolean extractInProgress = false;

            // The stack check is costly and only matters when the flag is off; example: a
            // superclass extract that asks for the length mid-read gets the as-read size of an
            // older-version branch.
            if (!getLengthOfSEHKDataJustRead)
                extractInProgress = Util.checkMethodInStack("extract");

            // during extraction or a getXXXjustRead() call the length is that of the data as read
            if ((extractInProgress || getLengthOfSEHKDataJustRead) && sehkDataJustRead != null)
                return sehkDataJustRead.getLengthInBits();
            else
                return super.getLengthInBits();
        } else {
            return super.getLengthInBits();
        }
    }

// ----------------------------------------------------------------------------------------------------------

    public static int getMinLength()
    {
        return  stub.getMinRoundUpBytesLength();
    }

//-------------------------------------------------------------------------------------------------------------

    public static int getMaxLength()
    {
        return  stub.getMaxRoundUpBytesLength();
    }

//-------------------------------------------------------------------------------------------------------------
// from interface Versionable
//
    public int[] getVersions()
    {
        // The shared static array is returned, not a copy, so callers must treat it as read-only.
        return VERSIONS;
    }

    /**
     * Both overloads delegate to AppSpecificForge for the unversioned SEHKData, either the default
     * one or the one for a given version.
     */
    public Upgradeable getNotVersionedData()
    {
        return AppSpecificForge.getNotVersionedSEHKData();
    }

    public Upgradeable getNotVersionedData(int version)
    {
        return AppSpecificForge.getNotVersionedSEHKData(version);
    }

}
