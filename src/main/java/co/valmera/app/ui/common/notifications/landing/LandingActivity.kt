/*
 * Lists the landing screens from the server and returns the tapped one. Each entry in the reply's
 * data array becomes one row, labelled by its name. pick turns that entry's name and screen fields
 * into a LandingModel with no selected item and finishes with it.
 */
package co.valmera.app.ui.common.notifications.landing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The landing-screen picker, in its shortest form: the screens a notification can open (the
 * server's landing_screens); a tap returns it as param_landing_model.
 */
class LandingActivity : BaseActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Landing screen"
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(list)
        // The request is kept in disposable so onDestroy can drop a reply that arrives after the
        // screen is gone.
        disposable = (application as ValmeraApplication).userPrefs.api.getLandingScreens()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                reply.getAsJsonArray("data").forEach { e ->
                    val screen = e.asJsonObject
                    list.addView(TextView(this).apply {
                        text = screen.get("name").asString
                        setPadding(48, 36, 48, 36)
                        setOnClickListener { pick(screen) }
                    })
                }
            }, { showError(it.message ?: "Something went wrong") })
    }

    private fun pick(screen: JsonObject) {
        val model = LandingModel()
        model.screenName = screen.get("name").asString
        model.deeplink = DeeplinkModel().apply { this.screen = screen.get("screen").asString }
        // The model goes in as a Parcelable, so the caller reads it back with the same
        // param_landing_model key.
        setResult(Activity.RESULT_OK, Intent().putExtra("param_landing_model", model))
        finish()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
