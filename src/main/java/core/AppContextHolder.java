package core;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base application: keeps the application context and the shared Gson instance for static helpers.
 */
public abstract class AppContextHolder extends Application {

    private static final String TAG = "AppContextHolder";

    /** Static Typeface fields that the default font replaces. */
    private static final String[] TYPEFACE_FIELDS = {"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"};

    /**
     * Set in onCreate and never cleared.
     */
    private static Context context;

    /** Shared JSON (de)serializer. */
    public static Gson gson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before onInitialize, so the startup code may already use getContext().
        context = getApplicationContext();
        onInitialize();
    }

    /**
     * Application startup hook, called once from {@link #onCreate()}.
     */
    public abstract void onInitialize();

    /**
     * Application context; null before the application is created.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Makes the given asset font the application's default typeface.
     *
     * @param assetPath Font path inside the assets folder, e.g. "fonts/Avenir-Book.ttf".
     */
    protected void setDefaultFont(String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), assetPath);
            // The first field that fails ends the loop; the fields before it keep the new font.
            for (String name : TYPEFACE_FIELDS) {
                replaceStaticField(Typeface.class.getDeclaredField(name), typeface);
            }
        } catch (Exception e) {
            // A missing or broken font only leaves the system default in place.
            Log.e(TAG, "Cannot set default font " + assetPath, e);
        }
    }

    /**
     * Stores the value in a static (final) field.
     */
    private static void replaceStaticField(Field field, Object value) throws Exception {
        // Needed to write a static final field at all.
        field.setAccessible(true);
        try {
            // Android's runtime lets an accessible static final field be set.
            field.set(null, value);
        } catch (IllegalAccessException e) {
            // A desktop JVM (the test host) refuses that, so the field is written through Unsafe.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Method base = unsafeClass.getMethod("staticFieldBase", Field.class);
            Method offset = unsafeClass.getMethod("staticFieldOffset", Field.class);
            Method put = unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
            // Writes the value at the field's raw address: static base object plus offset.
            put.invoke(unsafe, base.invoke(unsafe, field), offset.invoke(unsafe, field), value);
        }
    }
}
