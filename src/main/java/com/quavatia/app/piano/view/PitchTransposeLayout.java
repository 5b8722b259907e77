/*
 * A slide-in panel for choosing a pitch transpose with a number picker. The picker holds 0..24,
 * which is shown and reported as a semitone offset from -12 to +12. Changing the picker or
 * pressing reset sends the offset to the listener. The close button hides the panel with a slide
 * animation. showPanel sets the picker from the current offset before sliding the panel in.
 * Companion has no members beyond its constructors.
 */
package com.quavatia.app.piano.view;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quavatia.app.piano.R;

import recording.TooltipHelper;

import java.util.Locale;

public final class PitchTransposeLayout extends LinearLayout implements View.OnClickListener {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * May be null; in that case picker changes and resets are not reported to anyone.
     */
    private PitchChangeListener eventListener;
    private NumberPicker picker;
    private View panel;

    public interface PitchChangeListener {
        void onTransposed(int i);
    }

    public PitchTransposeLayout(Context context, AttributeSet attrs) {
        // The bit mask 4 marks defStyleAttr as defaulted. (4 & 2) is 0, so attrs is kept; (4 & 4)
        // is non-zero, so defStyleAttr becomes 0.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public PitchTransposeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View panelView;
        // With attachToRoot true, inflate returns this layout itself. So panel is this view, and
        // showing or hiding the panel changes the visibility of the whole view.
        View inflate = LayoutInflater.from(context).inflate(2131492921, this, true);
        if (inflate == null) {
            panelView = null;
        } else {
            View resetButton = inflate.findViewById(2131296373);
            if (resetButton != null) {
                resetButton.setOnClickListener(this);
                TooltipHelper.INSTANCE.setTooltip(resetButton, 2131886172);
            }
            View closeButton = inflate.findViewById(2131296372);
            if (closeButton != null) {
                closeButton.setOnClickListener(this);
                TooltipHelper.INSTANCE.setTooltip(closeButton, 2131886171);
            }
            // Unlike the two buttons, the picker is used without a null check, so the inflated
            // layout must contain it.
            NumberPicker numberPicker = inflate.findViewById(2131296629);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(24);
            // With wrapping off, scrolling stops at 0 and 24 instead of jumping from +12 to -12.
            numberPicker.setWrapSelectorWheel(false);
            // Keeps the picker's text field from taking focus, so the value can only be changed by
            // scrolling, not by typing.
            numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setFormatter(new NumberPicker.Formatter() {
                public final String format(int value) {
                    return formatTranspose(value);
                }
            });
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    PitchTransposeLayout.onPickerValueChanged(PitchTransposeLayout.this, picker, oldVal, newVal);
                }
            });
            this.picker = numberPicker;
            panelView = inflate;
        }
        this.panel = panelView;
    }

    public /* synthetic */ PitchTransposeLayout(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    // Picker values 0..24 are shown as a signed semitone offset around 12
    private static final String formatTranspose(int value) {
        Locale locale = Locale.getDefault();
        // 12 is the centre. For example, 15 shows "+3", 12 shows "0" and 7 shows "-5"; negative
        // numbers get their minus sign from %d.
        int numOfSemiTones = value - 12;
        return numOfSemiTones > 0 ? String.format(locale, "+%1$d", numOfSemiTones) : String.format(locale, "%1$d", numOfSemiTones);
    }

    private static final void onPickerValueChanged(PitchTransposeLayout layout, NumberPicker numberPicker, int oldVal, int newVal) {
        PitchChangeListener pitchChangeListener = layout.eventListener;
        if (pitchChangeListener != null) {
            // Uses the same offset as the display, so picker value 20 is reported as 8.
            pitchChangeListener.onTransposed(newVal - 12);
        }
    }

    @Override
    public void onClick(View v) {
        // These ids match the close and reset buttons that the constructor wired to this listener.
        switch (v.getId()) {
            case 2131296372:
                hidePanel();
                return;
            case 2131296373:
                resetTranspose();
                return;
            default:
                return;
        }
    }

    public final void setEventListener(PitchChangeListener listener) {
        this.eventListener = listener;
    }

    private final void resetTranspose() {
        NumberPicker numberPicker = this.picker;
        if (numberPicker != null) {
            // NumberPicker.setValue does not fire the value-change listener. That is why the reset
            // is reported to the listener directly below.
            numberPicker.setValue(12);
        }
        PitchChangeListener pitchChangeListener = this.eventListener;
        if (pitchChangeListener != null) {
            pitchChangeListener.onTransposed(0);
        }
    }

    public final void hidePanel() {
        View view = this.panel;
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(super.getContext(), R.anim.slide_out_to_right);
            // The view is set to GONE before the slide-out starts, so it leaves the layout at once
            // while the animation plays.
            view.setVisibility(View.GONE);
            view.startAnimation(animation);
        }
    }

    public final boolean isPanelVisible() {
        View view = this.panel;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public final void showPanel(int currentTranspose) {
        NumberPicker numberPicker = this.picker;
        if (numberPicker != null) {
            // Turns the offset back into a picker value, so 3 becomes 15. Without wrapping,
            // NumberPicker clamps values outside 0..24.
            numberPicker.setValue(currentTranspose + 12);
        }
        View view2 = this.panel;
        if (view2 != null) {
            Animation animation = AnimationUtils.loadAnimation(super.getContext(), R.anim.slide_in_from_right);
            view2.setVisibility(View.VISIBLE);
            view2.startAnimation(animation);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
