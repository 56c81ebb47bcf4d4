package IxreDor.Data;

import General.IllegalDataFieldException;

/**
 * The author tags of the slots of a list of programs or schedules. The editors change the
 * AuthorTag objects; they are packed with the slots and read back with them.
 */
public class FA_AuthorTags extends ArrayOfProFields<F_AuthorTag> {
  private AuthorTag[] tags;

  public FA_AuthorTags(int size) {
    super("TAGS", "Author Tags", new F_AuthorTag(), size);
    tags = new AuthorTag[size];
    for (int i = 0; i < size; i++) tags[i] = new AuthorTag();
    store();
  }

  public AuthorTag getTag(int index) {
    return tags[index];
  }

  private void store() {
    for (int i = 0; i < tags.length; i++) getProField(i).put(tags[i]);
    setValueSet();
  }

  public void pack(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
    store();
    super.pack(data, byteOffset, bitOffset);
  }

  public String extract(byte[] data, int byteOffset, int bitOffset) throws IllegalDataFieldException {
    String errMsg = super.extract(data, byteOffset, bitOffset);
    if (errMsg == null)
      for (int i = 0; i < tags.length; i++) getProField(i).get(tags[i]);
    return errMsg;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof FA_AuthorTags)) return false;
    store();
    ((FA_AuthorTags)obj).store();
    return super.equals(obj);
  }

  public FA_AuthorTags clone() {
    FA_AuthorTags copy = (FA_AuthorTags)super.clone();
    copy.tags = new AuthorTag[tags.length];
    for (int i = 0; i < tags.length; i++) {
      copy.tags[i] = new AuthorTag();
      copy.tags[i].fill(tags[i]);
    }
    return copy;
  }
}
