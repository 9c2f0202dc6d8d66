package co.valmera.app.ui.live.ui

import android.content.Context
import android.util.AttributeSet

/** The grid of the students' videos (students on stage, and the local student's own). */
class StudentVideoGridContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : VideoGridContainer(context, attrs)
