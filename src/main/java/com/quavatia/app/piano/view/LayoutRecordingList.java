/*
 * Shows a slide-in panel that lists saved recordings, where one row can be selected and then
 * played, renamed or deleted. On the first show the names are loaded from RecordingFiles by a
 * background AsyncTask, then cached in recordingNames until clearCache; the adapter and view
 * holder read that list directly. The selection is kept as selectedIndex, which is -1 for none,
 * together with selectedView, the row currently highlighted. Row clicks toggle the selection,
 * binding re-highlights the matching row, and deleting clears it. Play passes the selected name to
 * the listener and hides the panel.
 */
package com.quavatia.app.piano.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatia.app.piano.R;
import com.quavatia.app.piano.dialog.RecordingRenamer;
import com.quavatia.app.piano.util.MessageShower;
import com.quavatia.app.piano.util.RecordingFiles;

import java.util.ArrayList;

public class LayoutRecordingList extends LinearLayout implements View.OnClickListener {

  private View view = null;
  private ProgressBar progressBar = null;

  /**
   * Null means not loaded yet: show starts a load only in that state, and getItemCount treats null
   * as an empty list.
   */
  private ArrayList<String> recordingNames = null;

  private MessageShower messenger = null;

  private RecyclerView recyclerView = null;
  private RecordingAdapter adapter = null;

  /**
   * The row view last marked selected, kept so that it can be unmarked when the selection moves or
   * is cleared.
   */
  private View selectedView = null;
  private int selectedIndex = -1;

  private OnRecordingPlayListener listener = null;

  public LayoutRecordingList(Context context) {
    super(context);
    initViews(context);
  }

  public LayoutRecordingList(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public LayoutRecordingList(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void showMessage(int messageId) {
    // The MessageShower is created on the first message and reused for later ones.
    if (messenger == null) {
      messenger = new MessageShower();
    }
    messenger.show(getContext(), messageId);
  }

  private void initViews(Context context) {
    adapter = new RecordingAdapter();

    view = LayoutInflater.from(context).inflate(R.layout.layout_recording_list, this, true);
    view.findViewById(R.id.button_play).setOnClickListener(this);
    view.findViewById(R.id.button_edit).setOnClickListener(this);
    view.findViewById(R.id.button_delete).setOnClickListener(this);
    view.findViewById(R.id.button_close).setOnClickListener(this);

    // Found through this layout because inflate attached the layout's content to it.
    recyclerView = (RecyclerView) findViewById(R.id.list_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(adapter);

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
  }

  /**
   * The index is captured when the dialog opens. On success the entry at that same index gets the
   * new display name and the list is redrawn; a message reports the outcome either way.
   */
  private void renameRecording(final int index) {
    final String oldName = recordingNames.get(index);
    RecordingRenamer recordingRenamer = new RecordingRenamer(super.getContext(), oldName);
    recordingRenamer.setOnRenameListener(new RecordingRenamer.OnRenameListener() {
      @Override
      public void onRename(String newName, String newFileName) {
        boolean changed = RecordingFiles.rename(RecordingFiles.getFile(oldName), newFileName);
        if (changed) {
          recordingNames.set(index, newName);
          adapter.notifyDataSetChanged();
        }
        showMessage(changed ? R.string.save_recording_changed_name : R.string.save_recording_changing_name_failed);
      }
    });
    recordingRenamer.rename();
  }

  private void clearSelection() {
    // Unmarks the highlighted row and then resets both selection fields together, so they never
    // disagree.
    if (selectedView != null) {
      selectedView.setSelected(false);
    }
    selectedIndex = -1;
    selectedView = null;
  }

  private void confirmDelete() {
    // Returns without showing a dialog when nothing is selected.
    if (selectedIndex == -1) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(super.getContext());
    builder.c(R.mipmap.ic_launcher);
    builder.a(R.string.delete);
    // The message is formatted with the selected recording's name as its argument.
    builder.b(getContext().getString(R.string.delete_confirm_message, recordingNames.get(selectedIndex)));
    builder.a(R.string.delete, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // selectedIndex is read when the button is clicked. The list entry is removed only if the
        // file delete returns true, and the selection is cleared because the indices after it
        // shift down.
        if (RecordingFiles.delete(RecordingFiles.getFile(recordingNames.get(selectedIndex)))) {
          recordingNames.remove(selectedIndex);
          clearSelection();
          adapter.notifyDataSetChanged();
        }
      }
    });
    builder.c(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    builder.c();
  }

  public void show(String name) {
    if (view != null) {
      // A non-empty name clears the current selection so that the loader can select that
      // recording. If the list is already cached, no load runs and the name is not searched for,
      // so the selection simply stays cleared.
      boolean reselect = (name != null && name.length() > 0);
      if (reselect) {
        clearSelection();
      }
      if (recordingNames == null) {
        RecordingLoader task = new RecordingLoader(name);
        // On Honeycomb and later, plain execute runs tasks one at a time, so the thread pool
        // executor lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          task.execute();
        }
      }

      Animation showAnim = AnimationUtils.loadAnimation(super.getContext(), R.anim.slide_in_from_right);
      view.setVisibility(VISIBLE);
      view.startAnimation(showAnim);
    }
  }

  public boolean isPanelVisible() {
    return view.getVisibility() == View.VISIBLE;
  }

  public void clearCache() {
    // Forces the next show or reload to read the names from storage again.
    recordingNames = null;
  }

  public void reload() {
    // Passes no name, so the current selection is kept; a load happens only if the cache was
    // cleared first.
    show(null);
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
    int id = view.getId();
    switch (id) {
      case R.id.button_play:
        // Play, edit and delete each need a selection and otherwise show a message. Play with no
        // listener returns without hiding the panel.
        if (selectedIndex != -1) {
          if (listener == null) {
            return;
          }
          listener.onPlay(recordingNames.get(selectedIndex));
          hide();
          return;
        }
        showMessage(R.string.recording_list_no_selected_item);
        break;
      case R.id.button_edit:
        if (selectedIndex != -1) {
          renameRecording(selectedIndex);
          return;
        }
        showMessage(R.string.recording_list_no_selected_item);
        break;
      case R.id.button_delete:
        if (selectedIndex != -1) {
          confirmDelete();
          return;
        }
        showMessage(R.string.recording_list_no_selected_item);
        break;
      case R.id.button_close:
        hide();
        break;
    }
  }

  public void setLayoutRecordingListEventListener(OnRecordingPlayListener listener) {
    this.listener = listener;
  }

  public interface OnRecordingPlayListener {

    void onPlay(String name);
  }

  private class RecordingViewHolder extends RecyclerView.ViewHolder {

    public RecordingViewHolder(View view) {
      super(view);
    }

    /**
     * Tags the row with its position for the click handler. When the bound position is the
     * selected one, this row is recorded as selectedView, so later unmarking reaches the view that
     * is actually shown.
     */
    public void bind(int position) {
      TextView textView = (TextView) itemView;
      textView.setText(recordingNames.get(position));
      textView.setTag(position);

      boolean selected = false;
      if (LayoutRecordingList.this.selectedIndex == position) {
        selected = true;
        LayoutRecordingList.this.selectedView = textView;
      }
      textView.setSelected(selected);
    }
  }

  private class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    @Override
    public int getItemCount() {
      // Reports zero rows until the loader has stored the names.
      return LayoutRecordingList.this.recordingNames != null ? LayoutRecordingList.this.recordingNames.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // 42dp row height and 8dp padding, converted to pixels; at a density of 2.0 these are 84px
      // and 16px.
      int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, LayoutRecordingList.this.getContext().getResources().getDisplayMetrics());
      int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, LayoutRecordingList.this.getContext().getResources().getDisplayMetrics());
      Drawable iconDrawable = android.support.v4.content.ContextCompat.getDrawable(LayoutRecordingList.this.getContext(), R.drawable.ic_app_m);
      // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
      // intrinsic size first.
      iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());

      TextView textView = new TextView(LayoutRecordingList.this.getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      textView.setLayoutParams(params);
      textView.setPadding(padding * 2, padding, padding * 2, padding);
      textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      textView.setTextColor(Color.WHITE);
      textView.setMaxLines(1);
      textView.setSingleLine(true);
      // On a single-line TextView, MARQUEE ellipsize can scroll long names instead of cutting
      // them.
      textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      textView.setCompoundDrawablePadding(padding);
      textView.setCompoundDrawables(iconDrawable, null, null, null);
      textView.setOnClickListener(this);
      textView.setBackgroundResource(R.drawable.item_bg);
      return new RecordingViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ((RecordingViewHolder) viewHolder).bind(position);
    }

    @Override
    public void onClick(View view) {
      // The tag set in bind gives the row's position. Clicking the selected row again deselects
      // it; otherwise the previous row is unmarked and this row becomes the selection.
      int index = (Integer) view.getTag();
      if (selectedIndex == index) {
        clearSelection();
        view.setSelected(false);
      } else {
        if (selectedView != null) {
          selectedView.setSelected(false);
        }
        selectedView = view;
        selectedIndex = index;
        view.setSelected(true);
      }
    }
  }

  private class RecordingLoader extends AsyncTask<Void, Void, Void> {

    private String selectedName = null;
    private ArrayList<String> loadedNames = null;
    /**
     * Stays -1 unless selectedName matches a loaded name.
     */
    private int foundIndex = -1;

    private RecordingLoader(String selectedName) {
      this.selectedName = selectedName;
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the background work starts.
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Runs off the UI thread, so the names and the index found are handed to the list only in
      // onPostExecute. If the name is not found, selectedIndex keeps its old value, which show()
      // has set to -1 for a non-empty name.
      loadedNames = RecordingFiles.listNames();
      if (selectedName != null && selectedName.length() > 0) {
        int count = loadedNames.size();
        // A linear search; with duplicate names, the first match wins.
        for (int i = 0; i < count; i++) {
          String name = loadedNames.get(i);
          if (selectedName.equals(name)) {
            foundIndex = i;
            break;
          }
        }
      }
      selectedName = null;
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      progressBar.setVisibility(View.GONE);
      // Runs on the UI thread, so the list, the selection, the progress bar and adapter can be
      // touched here.
      recordingNames = loadedNames;
      // Overwrites the selection only when the requested name was found.
      if (foundIndex != -1) {
        selectedIndex = foundIndex;
      }
      adapter.notifyDataSetChanged();
    }
  }

}
