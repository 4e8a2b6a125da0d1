/*
 * Holds the constants the screens share: intent extra keys, server address prefixes, the storage
 * folder name, category folder names, and numeric type and level codes. Type codes 0, 1 and 2 are
 * mapped in ViewImgGallery.setTypeFolder to POPULAR, CLASSICAL and NURSERY.
 */
package belvotra.sheetmusic.drawapage;

public class BelvotraVar
{

   public static final String KEY_BELVOTRA_NAME = "KEY_BELVOTRA_NAME";

   public static final String KEY_BELVOTRA_FOLDER = "KEY_BELVOTRA_FOLDER";

   public static final String KEY_BELVOTRA_TYPE = "KEY_BELVOTRA_TYPE";

   public static final String KEY_BELVOTRA_MIDI = "KEY_BELVOTRA_MIDI";

   public static final String KEY_BELVOTRA_PAGE = "KEY_BELVOTRA_PAGE";

   /**
    * Carries the list address both into BelvotraSheetMusic and back to it from ViewImgGallery.
    */
   public static final String KEY_BELVOTRA_URL = "KEY_BELVOTRA_URL";

   public static final String KEY_BELVOTRA_SEARCH_URL = "KEY_BELVOTRA_SEARCH_URL";

   public static final String KEY_BELVOTRA_MIDI_FILEPATH = "KEY_BELVOTRA_MIDI_FILEPATH";

   public static final String KEY_BELVOTRA_PDF = "KEY_BELVOTRA_PDF";

   public static final String HOMEPAGE = "http://www.scores.example";

   public static final String APPS_FOLDER = "/BelvotraSheetMusic/";

   public static final String SEPERATOR = "/";

   public static final String POPULAR = "popular";

   public static final String CLASSICAL = "classical";

   public static final String NURSERY = "nursery";

   /**
    * Must match the case labels in ViewImgGallery.setTypeFolder.
    */
   public static final Integer TYPE_POPULAR = 0;

   public static final Integer TYPE_CLASSICAL = 1;

   public static final Integer TYPE_NURSERY = 2;
   
   public static final Integer LEVEL_ALL = 0;
   
   public static final Integer LEVEL_ADVANCED = 3;
   
   public static final Integer LEVEL_EASY = 1;

   /**
    * setMidiURL appends type folder, "/", folder, "/", midi. For example, type 1, folder "f" and
    * midi "m.mid" give this prefix plus "classical/f/m.mid".
    */
   public static final String URL_PREFIX = "http://www.scores.example/_assets/score/";

   public static final String URL_PROTECTED_PREFIX = "http://www.scores.example/_assets/protected_pdf/";
}
