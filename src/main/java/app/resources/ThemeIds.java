/*
 * Holds one integer theme attribute identifier as a mutable static field.
 */
package app.resources;

public abstract class ThemeIds {

   public static int themeAttr = 2130968976;

}
