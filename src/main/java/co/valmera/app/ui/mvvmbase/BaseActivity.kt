/*
 * Template for activities: onCreate sets the subclass's layout from getLayoutId and only then
 * calls initViews, so the views exist when initViews runs.
 */
package co.valmera.app.ui.mvvmbase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews(savedInstanceState)
    }

    abstract fun initViews(savedInstanceState: Bundle?)
}
