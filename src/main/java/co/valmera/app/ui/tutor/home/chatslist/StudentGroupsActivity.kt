/*
 * Hosts a ChatsListFragment, created with newInstanceWithType(true, 2), under a toolbar titled
 * with the student groups string whose up arrow acts as back.
 */
package co.valmera.app.ui.tutor.home.chatslist

import android.os.Bundle
import android.view.MenuItem
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_student_groups.*

class StudentGroupsActivity : BaseActivity(), ChatsListFragment.OnFragmentInteractionListener {
    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    override fun isHomeTabSelected(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_groups)
        setupToolbar()
        // The fragment is added only on a fresh start, so after recreation such as rotation the
        // restored fragment is not joined by a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.frameLayout, ChatsListFragment.newInstanceWithType(true, 2)).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.title_student_groups))

    }
}
