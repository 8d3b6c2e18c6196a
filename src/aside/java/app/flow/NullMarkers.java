/*
 * Holds one shared h4.d_2 object labelled "NULL".
 */
package app.flow;

public abstract class NullMarkers {
   public static final h4.d_2 NULL = new h4.d_2("NULL");
}
