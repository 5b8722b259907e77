/*
 * Holds the layout and role of one piano-keyboard key: code, size, top offset, color, action,
 * label, repeat flag, drawable and the rectangles it covers. Setters fill it in, and hitTest
 * reports whether a touch point falls inside any of those rectangles. keyDrawable and areaOfKeys
 * start unset, and their getters throw until the matching setter has run.
 */
package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class KeyboardKey {
    /**
     * -1 marks a key with no assigned code; resetCode restores this value.
     */
    private int code = -1;
    private int width;
    private int height;
    public Drawable keyDrawable;
    /**
     * A key may cover several rectangles; a point inside any one of them counts as a hit.
     */
    public Rect[] areaOfKeys;
    private int top;
    private PianoKeyInfo.KeyColor type;
    private PianoKeyInfo.KeyAction action;
    private String label;
    private boolean repeatable;
    public final void resetCode() {
        this.code = -1;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final Drawable getKeyDrawable() {
        Drawable drawable = this.keyDrawable;
        if (drawable == null) {
            // Throws when keyDrawable was never set, so setKeyDrawable must run before this
            // getter; direct reads of the public field see null instead.
            Intrinsics.throwUninitializedPropertyAccessException("keyDrawable");
        }

        return drawable;
    }

    public final void setKeyDrawable(Drawable keyDrawable) {
        Intrinsics.checkNotNullParameter(keyDrawable, "<set-?>");
        this.keyDrawable = keyDrawable;
    }

    public final Rect[] getAreaOfKeys() {
        Rect[] areas = this.areaOfKeys;
        if (areas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("areaOfKeys");
        }

        return areas;
    }

    public final void setAreaOfKeys(Rect[] areaOfKeys) {
        Intrinsics.checkNotNullParameter(areaOfKeys, "<set-?>");
        this.areaOfKeys = areaOfKeys;
    }

    public final int getTop() {
        return this.top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final PianoKeyInfo.KeyColor getType() {
        return this.type;
    }

    public final void setType(PianoKeyInfo.KeyColor type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final void setAction(PianoKeyInfo.KeyAction action) {
        Intrinsics.checkNotNullParameter(action, "<set-?>");
        this.action = action;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        Intrinsics.checkNotNullParameter(label, "<set-?>");
        this.label = label;
    }

    public final boolean isRepeatable() {
        return this.repeatable;
    }

    public final void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public final boolean hitTest(int x, int y) {
        // Reads the field directly rather than through getAreaOfKeys, so a key whose areas were
        // never set returns false instead of throwing.
        if (this.areaOfKeys != null) {
            Rect[] areas;
            int count = (areas = this.getAreaOfKeys()).length;

            // Rect.contains includes left and top but excludes right and bottom. Example: areas
            // (0,0,10,40) and (10,20,20,40) with point (15,30) miss the first since 15 is not
            // below 10, then hit the second, returning true. An empty array returns false.
            for(int index = 0; index < count; ++index) {
                Rect area = areas[index];
                if (area.contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A new key is black with the DO action and an empty label; code is -1 and width, height and
     * top are 0 until set.
     */
    public KeyboardKey() {
        this.type = PianoKeyInfo.KeyColor.BLACK;
        this.action = PianoKeyInfo.KeyAction.DO;
        this.label = "";
    }
}
