/*
 * Declares a public class with no fields or methods.
 */
package belvotra.sheetmusic.drawapage;

public class Utils {
}
