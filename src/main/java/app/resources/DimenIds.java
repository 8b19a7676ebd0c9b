/*
 * Holds one integer dimension resource identifier as a mutable static field.
 */
package app.resources;

public abstract class DimenIds {

   public static int dimenAttr = 2131165583;

}
