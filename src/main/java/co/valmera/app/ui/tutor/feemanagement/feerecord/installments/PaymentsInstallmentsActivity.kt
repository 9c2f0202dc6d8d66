/*
 * Lists a fee record's instalments as plain text lines in a ListView built in code. Without
 * param_fee_record the activity finishes at once. One getInstalments call fills the adapter from
 * the page's data. Clearing the disposables in onDestroy drops a response still on its way.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.feerecord.FeeRecord
import co.valmera.app.ui.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/** The instalments of one fee record (param_fee_record): name, amount, paid or not. */
class PaymentsInstallmentsActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        title = "Installments"
        val record: FeeRecord = intent.getParcelableExtra("param_fee_record") ?: return finish()
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        val api = (application as ValmeraApplication).userPrefs.api
        disposables.add(api.getInstalments(record.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    adapter.addAll(page.data.map {
                        // Each line holds the name, number, amount to two decimals and a paid
                        // marker, e.g. "Term 2: 1500.00 (paid)".
                        String.format(Locale.ENGLISH, "%s %d: %.2f%s", it.transactionName, it.instalmentNumber,
                                it.discountedAmount, if (it.isPaid) " (paid)" else "")
                    })
                }, { showMessage(it.message) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
