/*
 * Groups of integer attribute resource identifiers, kept as public static arrays that are built
 * once when the class initializes and that any code can read or replace.
 */
package app.resources;

public abstract class StyleableIds {

   /**
    * The first identifier here also opens group G, so one identifier can belong to more than one
    * group.
    */
   public static int[] attrGroupA = new int[]{16843173, 16843551, 16844359, 2130968623, 2130969196};

   public static int[] attrGroupB = new int[]{2130968985};

   public static int[] attrGroupD = new int[]{2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090};

   public static int[] attrGroupE = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969081, 2130969091, 2130969092, 2130969093, 2130969821};

   public static int[] attrGroupF = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

   public static int[] attrGroupG = new int[]{16843173, 16844052};

   public static int styleableCount;

}
