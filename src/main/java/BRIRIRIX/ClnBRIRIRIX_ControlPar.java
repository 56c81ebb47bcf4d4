package BRIRIRIX;

import IxreDor.ClnIxreDor_ControlPar;

/**
 * Client side control parameters of the DPS sounder applications.
 */
public class ClnBRIRIRIX_ControlPar extends ClnIxreDor_ControlPar {
  public ClnBRIRIRIX_ControlPar(BRIRIRIX_ControlPar cp, String[] args) {
    super(cp, args, BRIRIRIX_ControlPar.INI_NAME);
  }
}
