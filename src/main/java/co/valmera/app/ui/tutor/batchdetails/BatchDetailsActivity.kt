package co.valmera.app.ui.tutor.batchdetails

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** A batch's page, opened with PARAM_BATCH_CODE: its name, loaded from the server. */
class BatchDetailsActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = TextView(this)
        setContentView(name)
        val code = intent.getStringExtra("PARAM_BATCH_CODE") ?: return finish()
        val dataManager = (application as co.valmera.app.ValmeraApplication).userPrefs
        disposables.add(dataManager.api.getBatchByCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ name.text = it.name; title = it.name }, { showMessage(it.message) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
