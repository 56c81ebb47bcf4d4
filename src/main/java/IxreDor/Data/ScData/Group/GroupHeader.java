package IxreDor.Data.ScData.Group;

/** Header of a data group: its number within the measurement, from 0. */
public class GroupHeader {
  private final long groupNumber;

  public GroupHeader(long groupNumber) {
    this.groupNumber = groupNumber;
  }

  public long getGroupNumber() {
    return groupNumber;
  }
}
