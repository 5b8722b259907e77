/*
 * Shows a panel for choosing a pitch transpose amount from -12 to +12 semitones and reports each
 * choice to one registered listener. The NumberPicker holds a zero-based position, and every read
 * or write shifts by 12: the formatter displays position minus 12, the change callback reports new
 * position minus 12, and showAt stores value plus 12. The reset button puts the picker back at
 * position 12 and reports 0, and the close button slides the panel out. showAt and hide switch
 * visibility and play a slide animation.
 */
package com.quavatia.app.piano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.quavatia.app.piano.R;

import java.util.Locale;

public class LayoutPitchTranspose extends LinearLayout implements View.OnClickListener {

  /**
   * Inclusive transpose bounds; the picker range becomes 0..(maxValue - minValue), which is 0..24.
   */
  private final int minValue = -12, maxValue = 12;

  private View view = null;
  private NumberPicker picker = null;

  private OnTransposeListener listener = null;

  public LayoutPitchTranspose(Context context) {
    super(context);
    initViews(context);
  }

  public LayoutPitchTranspose(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public LayoutPitchTranspose(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // With attachToRoot true, inflate returns this layout itself, so the visibility changes and
    // animations in showAt and hide apply to the whole panel.
    view = LayoutInflater.from(context).inflate(R.layout.layout_pitch_transpose, this, true);
    view.findViewById(R.id.button_transpose_init).setOnClickListener(this);
    view.findViewById(R.id.button_transpose_close).setOnClickListener(this);

    picker = (NumberPicker) view.findViewById(R.id.picker_transpose);
    picker.setMinValue(0);
    picker.setMaxValue(maxValue - minValue);
    picker.setWrapSelectorWheel(false);
    // Keeps the picker's inner text field from taking focus, so the value changes only by
    // scrolling or tapping.
    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    // Picker positions 0..24 stand for transpose values -12..+12
    picker.setFormatter(new NumberPicker.Formatter() {
      @Override
      public String format(int i) {
        // Worked values: position 15 shows "+3", position 12 shows "0", and position 0 shows
        // "-12", where the minus sign comes from %d.
        int value = i - 12;
        return value > 0 ? String.format(Locale.getDefault(), "+%1$d", value)
            : String.format(Locale.getDefault(), "%1$d", value);
      }
    });
    picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        if (listener != null) {
          // i1 is the new position; for example, a scroll to position 10 reports -2.
          listener.onTranspose(i1 - 12);
        }
      }
    });
  }

  public void resetToDefault() {
    // NumberPicker.setValue does not trigger OnValueChangeListener, so the listener gets the new
    // value 0 directly below.
    picker.setValue(12);
    if (listener != null) {
      listener.onTranspose(0);
    }
  }

  public void showAt(int sourceValue) {
    // Expects sourceValue in -12..12, so that it maps to 0..24; it does not notify the listener.
    picker.setValue(sourceValue + 12);
    if (view != null) {
      Animation showAnim = AnimationUtils.loadAnimation(super.getContext(), R.anim.slide_in_from_right);
      view.setVisibility(VISIBLE);
      view.startAnimation(showAnim);
    }
  }

  public boolean isPanelVisible() {
    return view.getVisibility() == View.VISIBLE;
  }

  public void hide() {
    if (view != null) {
      Animation hideAnim = AnimationUtils.loadAnimation(super.getContext(), R.anim.slide_out_to_right);
      view.setVisibility(View.GONE);
      view.startAnimation(hideAnim);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_transpose_init:
        resetToDefault();
        break;
      case R.id.button_transpose_close:
        hide();
        break;
    }
  }


  public void setEventListener(OnTransposeListener listener) {
    // A null listener is allowed; picker changes and resets are then not reported.
    this.listener = listener;
  }


  public interface OnTransposeListener {

    void onTranspose(int value);
  }

}
