/*
 * Looks up the toolbar by id on any Activity, returning null rather than throwing when it is
 * absent.
 */
package kotlinx.android.synthetic.main.activity_student_groups

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import co.valmera.kic.R

val Activity.toolbar: Toolbar? get() = findViewById(R.id.toolbar)
