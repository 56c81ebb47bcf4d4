/*
 * Converts between an AuthorTag and a packed structure of title, author and date fields. put fills
 * the fields from a tag, and get writes them back into one.
 */
package IxreDor.Data;

import General.Quantities.U_code;
import General.Quantities.U_ms;
import General.TimeScale;

/**
 * The packed form of an AuthorTag: title (32 characters), author (16) and the UT date in ms
 * ("DATE_MS", -1 = none).
 */
public class F_AuthorTag extends FieldStruct {
  public static final String MNEMONIC = "TAG";
  public static final String NAME = "Author Tag";

  public F_AuthorTag() {
    super(MNEMONIC, NAME);
    add(new StringField(new ByteFieldDesc("Title", U_code.get(), 0, 32, "TITLE", "Title")));
    add(new StringField(new ByteFieldDesc("Author", U_code.get(), 0, 16, "AUTHOR", "Author")));
    add(FD_Int.longField("Date", U_ms.get(), "DATE_MS", -1, Long.MAX_VALUE));
    calcOffset();
  }

  public void put(AuthorTag tag) {
    put("TITLE", tag.getTitle());
    put("AUTHOR", tag.getAuthor());
    // A null date is stored as -1, the lower end of the DATE_MS range, so it still passes check.
    put("DATE_MS", tag.getDate() == null ? -1L : tag.getDate().getTimeInMilliSeconds());
  }

  public void get(AuthorTag tag) {
    tag.setTitle((String)get("TITLE"));
    tag.setAuthor((String)get("AUTHOR"));
    // Any negative stored value, not only -1, reads back as no date.
    long date = longValue("DATE_MS");
    tag.setDate(date < 0 ? null : new TimeScale(date));
  }
}
