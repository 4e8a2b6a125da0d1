/*
 * Holds one catalogue entry as plain values that the constructor sets once and the getters read
 * back; there are no setters.
 */
package belvotra.sheetmusic.drawapage;

/**
 * One search result, as BelvotraSheetMusic reads it from the server's JSON.
 */
public class SheetMusicData {
	private String name, artist, origin, date, cityton, folder, midi,
			protected_pdf;
	private int page_count, type;

	/**
	 * The argument order differs from the field order: page_count and type come before
	 * protected_pdf, so callers must pass them exactly in this order. Strings are stored as given,
	 * nulls included.
	 */
	public SheetMusicData(String name, String artist, String origin,
			String date, String cityton, String folder, String midi,
			int page_count, int type, String protected_pdf) {
		this.name = name;
		this.artist = artist;
		this.origin = origin;
		this.date = date;
		this.cityton = cityton;
		this.folder = folder;
		this.midi = midi;
		this.page_count = page_count;
		this.type = type;
		this.protected_pdf = protected_pdf;
	}

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public String getOrigin() {
		return origin;
	}

	public String getDate() {
		return date;
	}

	public String getFolder() {
		return folder;
	}

	public String getMidi() {
		return midi;
	}

	public int getPage_count() {
		return page_count;
	}

	public int getType() {
		return type;
	}

	public String getProtected_pdf() {
		return protected_pdf;
	}
}
