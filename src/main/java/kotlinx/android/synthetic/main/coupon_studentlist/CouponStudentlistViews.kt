// The views of the coupon_studentlist layout, as kotlinx.android.synthetic named them: each a findViewById of its id.
package kotlinx.android.synthetic.main.coupon_studentlist

import androidx.appcompat.app.AppCompatActivity
import co.valmera.kic.R

val AppCompatActivity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!
val AppCompatActivity.emptyStateStudent: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.emptyStateStudent)!!
val AppCompatActivity.selectedCount: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.selectedCount)!!
