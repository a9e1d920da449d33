/*
 * An empty class with no fields or methods, so nothing here runs.
 */
package pub.dat.android.util;

public class ImageDeletion {

}
