package IxreDor.Data.ScData.Group;

import IxreDor.Data.AbstractProgram;
import IxreDor.Data.AbstractScPreface;

/**
 * One data group of a measurement (e.g. one frequency of a sounding) with the preface and the
 * program of the measurement it belongs to.
 */
public class GeneralDataGroup {
  private final AbstractScPreface preface;
  private final AbstractProgram program;
  private final GroupHeader groupHeader;

  public GeneralDataGroup(AbstractScPreface preface, AbstractProgram program, GroupHeader groupHeader) {
    this.preface = preface;
    this.program = program;
    this.groupHeader = groupHeader;
  }

  public AbstractScPreface getPreface() {
    return preface;
  }

  public AbstractProgram getProgram() {
    return program;
  }

  public GroupHeader getGroupHeader() {
    return groupHeader;
  }
}
