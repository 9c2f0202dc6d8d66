/*
 * Shows the passed tags in a multiple-choice list, pre-checked from each tag's selected flag. On
 * Done it writes the checks back into the tags and returns the whole list.
 */
package co.valmera.app.ui.common.freeresources.selecttags

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity

/** Ticks tags of param_selectable_list; Done returns them all, with the choice, as PARAM_ITEMS. */
class SelectTagsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Filter by tags"
        // A missing extra gives an empty list, and Done then returns it empty.
        val tags = intent.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
        val list = ListView(this).apply {
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            adapter = ArrayAdapter(this@SelectTagsActivity, android.R.layout.simple_list_item_multiple_choice, tags.map { it.name })
            // List positions match indices in tags, because the adapter is built from tags in
            // order; the same index links check state and tag both here and on Done.
            tags.forEachIndexed { i, tag -> setItemChecked(i, tag.isSelected()) }
        }
        val done = Button(this).apply {
            text = "Done"
            // Leaving without Done sets no result, so the caller gets RESULT_CANCELED and the tags
            // keep their old flags.
            setOnClickListener {
                tags.forEachIndexed { i, tag -> tag.setIsSelected(list.isItemChecked(i)) }
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(done)
        })
    }
}
