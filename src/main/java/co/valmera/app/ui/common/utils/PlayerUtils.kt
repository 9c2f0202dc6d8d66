package co.valmera.app.ui.common.utils

import android.view.View

/** VISIBLE when true, else GONE. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/** A server flag: 1 is true. */
fun asBoolean(value: Int?): Boolean = value == 1
