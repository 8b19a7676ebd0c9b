/*
 * Holds one public, non-final static int that any code can read or reassign.
 */
package app.res;

public abstract class ResourceIds {

    public static int resourceId = 2131296830;
}
