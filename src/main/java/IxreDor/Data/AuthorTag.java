package IxreDor.Data;

import General.TimeScale;

/**
 * Provenance of a program or schedule: its title, its author and the date it was last changed.
 * The titles "" and "idle" are given automatically (reserved).
 */
public class AuthorTag {

	private static final String[] RESERVED_TITLES = {"", "idle"};

	private String title = "";
	private String author = "";
	private TimeScale date = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author == null ? "" : author;
	}

	public TimeScale getDate() {
		return date;
	}

	public void setDate(TimeScale date) {
		this.date = date;
	}

	public boolean isReservedTitle() {
		for (int i = 0; i < RESERVED_TITLES.length; i++) {
			if (RESERVED_TITLES[i].equals(title)) return true;
		}
		return false;
	}

	/**
	 * Empties title and author and drops the date.
	 */
	public void clear() {
		title = "";
		author = "";
		date = null;
	}

	public void fill(AuthorTag from) {
		title = from.title;
		author = from.author;
		date = from.date == null ? null : (TimeScale) from.date.clone();
	}

	/**
	 * Compares title and author only; the date is left out.
	 */
	public boolean weakEquals(AuthorTag other) {
		return other != null && title.equals(other.title) && author.equals(other.author);
	}
}
