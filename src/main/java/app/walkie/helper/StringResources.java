package app.walkie.helper;

import java.util.Locale;

import res.StringIds;
import core.AppContextHolder;

/**
 * Locale-aware string lookup and formatting.
 */
public abstract class StringResources {

    /** Active application locale. */
    public static Locale getLocale() {
        // This follows the JVM default, so formatting changes when the system locale does.
        return Locale.getDefault();
    }

    /**
     * Resolves a string resource from the application context.
     *
     * @param resourceId The resource identifier.
     * @return The localized resource value.
     */
    public static String getString(int resourceId) {
        return AppContextHolder.getContext().getString(resourceId);
    }

    /**
     * Formats the given value with the display template resource.
     *
     * @param message Value to insert into the template.
     * @return Formatted display text.
     */
    public static String formatString(String message) {
        // The template must hold exactly one string placeholder for the value.
        return String.format(getLocale(), getString(StringIds.formatTemplate), message);
    }
}
