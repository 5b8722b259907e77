/*
 * Reads and writes the app's user settings in private SharedPreferences and hands out a shared
 * Settings object. The object keeps no fields of its own, so every getter opens the "Settings"
 * file on each call and every setter writes through an editor with apply. A null context makes
 * getters return their defaults and setters do nothing. The for_jy flag lives in a separate
 * "CUSTOM" file and can only be set to true here. Companion.getInstance creates the shared object
 * lazily with double-checked locking on Settings.class, and reset drops it so the next call
 * creates a new one.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {
    public static final Companion Companion = new Companion(null);
    /**
     * Backing field for the shared object, read and written through the static getInstance and
     * setInstance pair that the Companion uses.
     */
    private static Settings instance;

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The unlocked check skips the lock once an instance exists. The second check inside the
         * lock stops two threads that both saw null from each creating a Settings.
         */
        public final Settings getInstance() {
            if (Settings.getInstance() == null) {
                synchronized (Settings.class) {
                    if (Settings.getInstance() == null) {
                        setInstance(new Settings(null));
                    }
                }
            }
            Settings settings = Settings.getInstance();
            // Throws if the instance is null here, which can only happen if setInstance(null) or
            // reset runs between the check and this read.
            Intrinsics.checkNotNull(settings);
            return settings;
        }

        /** Clears the shared instance. */
        public final void reset() { setInstance(null); }
    }

    private Settings() { }

    public Settings(DefaultConstructorMarker marker) {
        this();
    }

    public static final Settings getInstance() {
        return instance;
    }

    public static final void setInstance(Settings settings) {
        instance = settings;
    }

    /**
     * With a null context or preferences, the default is returned.
     */
    private final boolean readBoolean(Context context, String key, boolean defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                // A missing key keeps defValue, so callers get their default until a value has
                // been stored.
                defValue = prefs.getBoolean(key, defValue);
            }
        }
        return defValue;
    }

    private final float readFloat(Context context, String key, float defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                defValue = prefs.getFloat(key, defValue);
            }
        }
        return defValue;
    }

    private final int readInt(Context context, String key, int defValue) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                defValue = prefs.getInt(key, defValue);
            }
        }
        return defValue;
    }

    private final void writeBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor .putBoolean(key, value);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a following read already sees the new value.
                    editor.apply();
                }
            }
        }
    }

    private final void writeFloat(Context context, String key, float value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putFloat(key, value);
                    editor.apply();
                }
            }
        }
    }

    private final void writeInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(key, value);
                    editor.apply();
                }
            }
        }
    }

    public final int getInstrumentType(Context context) {
        return readInt(context, "instrument_type", 0);
    }

    /**
     * Must use the same key choice as setScale, and it returns 1.0 until a scale is stored for
     * that key.
     */
    public final float getScale(Context context, int instrument) {
        return readFloat(context, instrument == 0 ? "key_scale" : "key_scale_2", 1.0f);
    }

    /**
     * Reads from the "CUSTOM" file rather than "Settings", so it cannot use readBoolean, and it
     * returns false until setForJy has run.
     */
    public final boolean getForJy(Context context) {
        boolean forJy = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("CUSTOM", Context.MODE_PRIVATE);
            if (prefs != null) {
                forJy = prefs.getBoolean("for_jy", false);
            }
        }
        return forJy;
    }

    /**
     * Labels default to visible, and stage mode (isStage) defaults to off, when nothing is stored.
     */
    public final boolean isLabelVisible(Context context) {
        return readBoolean(context, "key_label_visibility", true);
    }

    public final boolean isStage(Context context) {
        return readBoolean(context, "key_stage", false);
    }

    public final void setInstrumentType(Context context, int type) {
        writeInt(context,"instrument_type", type);
    }

    public final void setLabelVisible(Context context, boolean flag) {
        writeBoolean(context, "key_label_visibility", flag);
    }

    public final void setStage(Context context, boolean flag) {
        writeBoolean(context, "key_stage", flag);
    }

    /**
     * @param instrument 0 for the primary scale, any other value for the secondary one.
     */
    public final void setScale(Context context, int instrument, float scale) {
        writeFloat(context, instrument == 0 ? "key_scale" : "key_scale_2", scale);
    }

    /**
     * Only ever stores true, and no method here clears the flag.
     */
    public final void setForJy(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("CUSTOM", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("for_jy", true);
                    editor.apply();
                }
            }
        }
    }
}
