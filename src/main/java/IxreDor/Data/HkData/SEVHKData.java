/*
 * A branched struct of HK data whose switch is an HK code field and whose branch is the versioned
 * HK data that AppSpecificForge supplies. It can be built from an older SEHKData in four steps.
 * The switch code is copied and the versioned branch is set to its first listed version. The old
 * branch is then upgraded into that first-version data, which is passed with that version to an
 * Upgrader built on the versioned branch. A shared stub instance answers the static minimum and
 * maximum length queries.
 */
package IxreDor.Data.HkData;

import IxreDor.Data.AppSpecificForge;
import IxreDor.Data.BranchedStruct;
import IxreDor.Data.SEBranchedStruct;
import IxreDor.Data.Upgradeable;
import IxreDor.Data.Upgrader;
import IxreDor.Data.Versionable;

/**
 * <p>Title: SEVHKData </p>
 * <p>Description: HK data whose branch is Versioned SEHKData. </p>
 *
 */

public class SEVHKData extends SEBranchedStruct implements Upgradeable
{
    public static final String NAME = "HK Data";
    public static final String MNEMONIC = "HK_DATA";

    /**
     * Built once at class load so that getMinLength and getMaxLength can ask an instance for its
     * rounded-up byte lengths without callers building one.
     */
    private static SEVHKData stub = new SEVHKData();


//-------------------------------------------------------------------------------------------------------------

    public SEVHKData()
    {
        super(MNEMONIC, NAME,
              new F_HKCode(),
              AppSpecificForge.getVHKData());
    }

//-------------------------------------------------------------------------------------------------------------
// from interface Upgradeable
//
    public Upgradeable upgradeFromPreviousVersion(Upgradeable previousData)
    {
        // instanceof is false for null, so a null argument also takes this exception path.
        if (!(previousData instanceof SEHKData))
            throw new RuntimeException("previousData must be of type "+SEHKData.class.getName());

        SEHKData prev = (SEHKData)previousData;

        SEVHKData present = new SEVHKData();
        present.putSwitchCode(prev.getSwitchCode());

        AbstractHKData abstractHKData = (AbstractHKData)prev.getBranch();

        Versionable versionable = (Versionable)present.getBranch();
        // versions[0] is taken as the first version; this needs the versioned branch to report at
        // least one version.
        int[] versions = versionable.getVersions();
        // The version is set before the inner branch is fetched on the next line, so that fetch
        // and the upgrade both happen with the first version in force.
        versionable.setVersion(versions[0]);

        Upgradeable firstVersion = (Upgradeable)((BranchedStruct) present.getBranch()).getBranch();
        // The upgraded object, not the freshly fetched branch, is what the Upgrader below receives
        // as first-version data.
        firstVersion = firstVersion.upgradeFromPreviousVersion(abstractHKData);

        Upgrader upgrader = new Upgrader(versionable);
        upgrader.upgrade(versions[0], firstVersion);

        return present;
    }

//-------------------------------------------------------------------------------------------------------------

    public static int getMinLength()
    {
        return  stub.getMinRoundUpBytesLength();
    }

//-------------------------------------------------------------------------------------------------------------

    public static int getMaxLength()
    {
        return  stub.getMaxRoundUpBytesLength();
    }
}
