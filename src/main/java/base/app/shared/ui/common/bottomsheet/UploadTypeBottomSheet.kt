/*
 * Builds one text row per option into a plain vertical layout. setOptions may come before or after
 * the view exists: render does nothing until onCreateView has stored the layout, and onViewCreated
 * then renders whatever options are set.
 */
package base.app.shared.ui.common.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A sheet of upload options (MyBottomSheetDTO: title, icon, id); a tap tells the listener and closes it. */
class UploadTypeBottomSheet(
    private val manager: FragmentManager?,
    private val listener: UploadTypeListener?,
    private val dismissOnClick: Boolean
) : BottomSheetDialogFragment() {
    /** The system's restore makes the sheet this way, without the screen's listener; it closes then. */
    constructor() : this(null, null, true)

    private var options: List<MyBottomSheetDTO> = emptyList()
    private var list: LinearLayout? = null

    fun setOptions(options: List<MyBottomSheetDTO>) {
        this.options = options
        render()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet rebuilt from saved state has no listener, so it closes at once rather than show
        // rows that do nothing.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { list = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = render()

    private fun render() {
        val root = list ?: return
        // The layout is cleared first so that a second setOptions replaces the rows instead of
        // adding to them.
        root.removeAllViews()
        for (option in options) {
            root.addView(TextView(requireContext()).apply {
                text = option.title
                // Padding is in pixels, so its size on screen varies with screen density.
                setPadding(48, 36, 48, 36)
                // The image is a drawable resource id and goes on the left; options without one
                // show text only.
                option.image?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
                setOnClickListener {
                    // The sheet's tag, the one it was shown with, lets a single listener tell
                    // several sheets apart.
                    listener?.onBottomSheetItemClicked(option, this@UploadTypeBottomSheet.tag)
                    if (dismissOnClick) dismiss()
                }
            })
        }
    }
}
