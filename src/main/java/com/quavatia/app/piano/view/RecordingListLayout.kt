/*
 * A panel slides up from the bottom and lists saved recordings in a RecyclerView, so the user can
 * select one to play, rename or delete. On first display, show() starts a load: LoadFilesTask
 * scans on the IO dispatcher, turns an optional name into selectedIndex, then assigns fileInfos.
 * After that the adapter is refreshed on Main. The layout and its inner adapter share
 * selectedIndex and selectedView: row clicks and bindItem set them, and clearSelection resets
 * them. The action buttons read that selection, show a Notifier message when nothing is selected,
 * and report results through RecordingListener.
 */
package com.quavatia.app.piano.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavatia.app.piano.R
import app.dialog.FileNameDialog
import app.dialog.ImmersiveAlertBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.RecordingController
import recording.Notifier
import recording.RecordingFiles
import recording.TooltipHelper

/**
 * The four action buttons are handled by this class's onClick, while row and icon clicks go to
 * RecordingAdapter.
 */
class RecordingListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle),
    View.OnClickListener {

    /**
     * Null means the list has not been loaded yet. show() loads only while it is null, and reset()
     * puts it back to null so the next show() rescans.
     */
    private var fileInfos: ArrayList<RecordingFiles.RecordingInfo>? = null
    private val adapter: RecordingAdapter = RecordingAdapter()
    /**
     * The value -1 means nothing is selected. Every action button checks for it before indexing
     * fileInfos.
     */
    private var selectedIndex = -1
    /**
     * Holds the highlighted row view so its highlight can be removed when another row is picked.
     * It may be a recycled holder view.
     */
    private var selectedView: View? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var rootView: View? = null
    /**
     * Created on first use by playRecording and reused after that.
     */
    private var player: Notifier? = null
    private var listener: RecordingListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_recording_list, this, true)

        // Action button setup
        val playBtn = view.findViewById<View>(R.id.btn_play)
        // Each button is wired only if its id exists in the inflated layout.
        if (playBtn != null) {
            playBtn.setOnClickListener(this)
            TooltipHelper.setTooltip(playBtn, R.string.tip_play)
        }

        val renameBtn = view.findViewById<View>(R.id.btn_rename)
        if (renameBtn != null) {
            renameBtn.setOnClickListener(this)
            TooltipHelper.setTooltip(renameBtn, R.string.tip_rename)
        }

        val deleteBtn = view.findViewById<View>(R.id.btn_delete)
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(this)
            TooltipHelper.setTooltip(deleteBtn, R.string.tip_delete)
        }

        val closeBtn = view.findViewById<View>(R.id.btn_close)
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this)
            TooltipHelper.setTooltip(closeBtn, R.string.tip_close)
        }

        // RecyclerView setup
        val rv = findViewById<RecyclerView>(R.id.list)
        if (rv != null) {
            rv.setHasFixedSize(true)
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = adapter
        }
        recyclerView = rv

        progressBar = view.findViewById(R.id.progress)
        rootView = view
    }

    /**
     * A non-empty name clears the old selection so LoadFilesTask can select the matching row. The
     * scan only runs while fileInfos is null, so on a loaded list the name just clears the
     * selection. Example: reset() then show("take1") highlights the row named take1 once the scan
     * finishes.
     */
    fun show(name: String? = null) {
        val view = rootView ?: return

        if (name != null && name.isNotEmpty()) {
            clearSelection()
        }
        if (fileInfos == null) {
            loadFiles(name)
        }

        val anim = AnimationUtils.loadAnimation(context, R.anim.appear_from_bottom)
        view.setVisibility(View.VISIBLE)
        view.startAnimation(anim)
    }

    fun isShowing(): Boolean {
        val view = rootView
        return view != null && view.getVisibility() == View.VISIBLE
    }

    /**
     * Does not notify the adapter. The list is rebuilt at the next show().
     */
    fun reset() {
        fileInfos = null
        clearSelection()
    }

    fun setLayoutRecordingListEventListener(listener: RecordingListener?) {
        this.listener = listener
    }

    fun hide() {
        val view = rootView ?: return
        val anim = AnimationUtils.loadAnimation(context, R.anim.disappear_to_bottom)
        // The panel becomes GONE at once, and the disappear animation is then started on it.
        view.setVisibility(View.GONE)
        view.startAnimation(anim)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_close -> hide()
            R.id.btn_delete -> {
                if (selectedIndex != -1) {
                    showDeleteDialog()
                } else {
                    // With no selection, each action button only shows the rec_not_select_file
                    // message.
                    playRecording(R.string.rec_not_select_file)
                }
            }
            R.id.btn_rename -> {
                if (selectedIndex != -1) {
                    showRenameDialog(selectedIndex)
                } else {
                    playRecording(R.string.rec_not_select_file)
                }
            }
            R.id.btn_play -> {
                if (selectedIndex != -1) {
                    val files = fileInfos
                    if (files != null) {
                        val info = files[selectedIndex]
                        listener?.onRecordingSelected(info.fullPath, info.recordingType)
                    }
                    // The panel hides after a play click even when fileInfos is null.
                    hide()
                } else {
                    playRecording(R.string.rec_not_select_file)
                }
            }
        }
    }

    private fun loadFiles(name: String?) {
        val loadTask = LoadFilesTask(name)

        // The scan runs on the IO dispatcher, and the adapter is refreshed back on Main only after
        // fileInfos and selectedIndex are assigned there.
        CoroutineScope(Dispatchers.Main).launch {
            // The progress bar stays visible for the whole suspended scan, and is hidden before
            // the adapter is refreshed.
            progressBar?.visibility = View.VISIBLE
            loadTask.run()
            progressBar?.visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    private fun showDeleteDialog() {
        if (selectedIndex == -1) return
        val files = fileInfos ?: return
        // The name in the message comes from the entry selected when the dialog opens. The
        // positive button later removes at selectedIndex as it stands at click time.
        val info = files[selectedIndex]

        val builder = ImmersiveAlertBuilder(context)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle(R.string.delete)
        builder.setMessage(builder.context.getString(R.string.rec_confirm_delete, info.name))
        builder.setPositiveButton(R.string.delete) { dialog, _ ->
            dialog.dismiss()
            // The list entry and the selection change only when deletion on disk reports success;
            // on failure nothing changes.
            if (RecordingFiles.deleteFile(info.fullPath)) {
                fileInfos?.removeAt(selectedIndex)
                clearSelection()
                adapter.notifyDataSetChanged()
            }
        }
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        builder.showImmersive()
    }

    private fun showRenameDialog(position: Int) {
        val files = fileInfos ?: return
        val info = files[position]
        // The position is captured here so notifyItemChanged later redraws the same row.
        val callback = RenameCallback(info, position)
        val builder = FileNameDialog(context, info.name, info.recordingType, callback)
        builder.show()
    }

    /**
     * Only displays the string resource through the lazily created Notifier.
     */
    private fun playRecording(resId: Int) {
        val p = player ?: Notifier().also { player = it }
        p.show(context, resId)
    }

    private fun clearSelection() {
        // The highlight is removed from the remembered view before the references are dropped.
        selectedView?.isSelected = false
        selectedIndex = -1
        selectedView = null
    }

    interface RecordingListener {
        fun onRecordingSelected(path: String, mode: RecordingController.Mode)
        fun onRecordingRenamed(newName: String, path: String)
    }

    /**
     * One listener instance serves every row and icon. The two are told apart by view id, and the
     * row position is read from the view's tag.
     */
    private inner class RecordingAdapter : RecyclerView.Adapter<RecordingViewHolder>(), View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemView = inflater.inflate(R.layout.item_recording_file, parent, false)
            val holder = RecordingViewHolder(itemView)

            itemView.setOnClickListener(this)
            holder.titleView = itemView.findViewById(R.id.title)
            val iconView = itemView.findViewById<ImageView>(R.id.icon)
            if (iconView != null) {
                iconView.setOnClickListener(this)
                TooltipHelper.setTooltip(iconView, R.string.btn_rename)
            }
            holder.iconView = iconView

            return holder
        }

        override fun getItemCount(): Int {
            val files = fileInfos
            return files?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
            bindItem(holder, position)
        }

        private fun bindItem(holder: RecordingViewHolder, position: Int) {
            val files = fileInfos ?: return
            val info = files[position]
            // The tag is rewritten on every bind because holders are recycled and may have shown
            // another position before.
            holder.itemView.setTag(position)
            val titleView = holder.titleView
            titleView?.text = info.name

            // Only MIC recordings show the rename icon and get its position tag, so icon clicks
            // can only come from MIC rows.
            if (info.recordingType == RecordingController.Mode.MIC) {
                // MIC icon
                val drawable = ContextCompat.getDrawable(this@RecordingListLayout.context, R.drawable.ic_mic)
                // setCompoundDrawables needs explicit bounds, which are set here to the drawable's
                // own size.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                titleView?.setCompoundDrawables(drawable, null, null, null)
                holder.iconView?.visibility = View.VISIBLE
                holder.iconView?.setTag(position)
            } else {
                // Icon for other recording types
                val drawable = ContextCompat.getDrawable(this@RecordingListLayout.context, R.drawable.ic_fire)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                titleView?.setCompoundDrawables(drawable, null, null, null)
                holder.iconView?.visibility = View.GONE
            }

            // Rebinding the selected position points selectedView at whichever holder now shows
            // it, so the highlight follows recycled views.
            if (selectedIndex == position) {
                selectedView = holder.itemView
                holder.itemView.isSelected = true
            } else {
                // Clearing is needed because a recycled view may still carry another row's
                // highlight.
                holder.itemView.isSelected = false
            }
        }

        override fun onClick(view: View) {
            if (view.id == R.id.icon) {
                val position = view.tag as? Int ?: return
                val files = fileInfos ?: return
                val info = files[position]
                // Icon clicks hand the rename to the listener instead of opening FileNameDialog
                // here.
                listener?.onRecordingRenamed(info.name, info.fullPath)
            } else {
                val position = view.tag as? Int ?: return
                // Clicking the selected row again toggles it off. Example: click row 2 and
                // selectedIndex becomes 2; click row 2 again and it returns to -1.
                if (selectedIndex == position) {
                    clearSelection()
                    view.isSelected = false
                } else {
                    selectedView?.isSelected = false
                    selectedView = view
                    selectedIndex = position
                    view.isSelected = true
                }
            }
        }
    }

    private class RecordingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView? = null
        var iconView: ImageView? = null
    }

    private inner class RenameCallback(
        private val fileInfo: RecordingFiles.RecordingInfo,
        private val index: Int
    ) : FileNameDialog.Callback {
        override fun onCancel() {
            // No-op
        }

        /**
         * fileInfo is the same object held in fileInfos, so updating it in place changes the list
         * entry. A success or failure message is shown either way.
         */
        override fun onSave(newName: String, newPath: String) {
            val msgId: Int
            // The name and path are updated only when the file on disk was renamed.
            if (RecordingFiles.renameFile(fileInfo.fullPath, newPath)) {
                fileInfo.fullPath = newPath
                fileInfo.name = newName
                adapter.notifyItemChanged(index)
                msgId = R.string.rec_rename_success
            } else {
                msgId = R.string.rec_rename_failed
            }
            playRecording(msgId)
        }
    }

    private inner class LoadFilesTask(private val name: String?) {
        suspend fun run() {
            // Only the scan runs off the main thread. fileInfos is assigned only after the name
            // search, so bindings never see a list whose selection is not set yet.
            val files = withContext(Dispatchers.IO) { RecordingFiles.listRecordings(context) }
            // The first entry whose name matches exactly wins. With no match, selectedIndex keeps
            // its value, which is -1 after show() cleared it.
            if (files != null && name != null && name.isNotEmpty()) {
                for (i in files.indices) {
                    if (name == files[i].name) {
                        selectedIndex = i
                        break
                    }
                }
            }
            fileInfos = files
        }
    }
}
