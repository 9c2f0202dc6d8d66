/*
 * Collects a course recommendation (title, message, optional SMS flag and recipients) and hands it
 * to the injected presenter to send. createIntent packs the course id and any prefilled title and
 * message into extras, and setupViews reads them back into the two text fields. Recipients are
 * held in RecipientAdapter: the add button opens RecommendReceiptActivity with the current
 * selection, and onActivityResult replaces that selection with the returned list. The presenter is
 * attached in onCreate and detached in onDestroy, and it reports back through RecommendCourseView
 * callbacks such as showError.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_recommend_course.*
import javax.inject.Inject

class RecommendCourseActivity : BaseActivity(), RecipientAdapter.RecipientListener,
    RecommendCourseView {

    @Inject
    lateinit
    /**
     * Injected by activityComponent in setupPresenter, so it must not be used before onCreate
     * reaches that step.
     */
    var presenter: Presenter<RecommendCourseView>

    /**
     * Created in setupViews. It owns the chosen recipients, which both the add button and the done
     * button read.
     */
    var recipientAdapter: RecipientAdapter? = null
    private var progress = 0
    private var recommendTitle: String? = null
    private var recommendMessage: String? = null
    /**
     * -1 is the fallback when the intent carries no course id.
     */
    private var courseId = -1

    companion object {

        /**
         * These extra keys must match the ones read in setupViews. The title extra is stored but
         * never read back in this class.
         */
        fun createIntent(
            context: Context, courseId: Int, title: String, recommendTitle: String?,
            recommendMessage: String?
        ): Intent {
            val intent = Intent(context, RecommendCourseActivity::class.java)

            intent.putExtra("EXTRA_COURSE_ID", courseId)
            intent.putExtra("EXTRA_TITLE", title)
            intent.putExtra("EXTRA_RECOMMEND_TITLE", recommendTitle)
            intent.putExtra("EXTRA_RECOMMEND_MESSAGE", recommendMessage)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_course)

        setupToolbar()
        // Injects and attaches the presenter before setupViews wires the listeners that call it.
        setupPresenter()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackClick() {
        onBackPressed()
    }

    /**
     * Any presenter error shows its message and then closes the screen.
     */
    override fun showError(errorMessage: String) {
        showMessage(errorMessage)
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 169 is the request code used when picking recipients
        if (requestCode == 169 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing or empty list only shows a message and leaves the adapter's previous
            // selection in place.
            val recIps = data.getParcelableArrayListExtra<RecommendUser>("extra_selected_items")
            if (recIps == null || recIps.isEmpty()) {
                showMessage("Please Select atleast one recipient")
            } else {
                recipientAdapter?.setSelectedRecipients(recIps)
            }
        }
    }

    private fun setupPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a destroyed
        // view.
        presenter.onDetach()
        super.onDestroy()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.label_recommend_course)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViews() {
        setupToolbar()

        courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        recommendTitle = intent.getStringExtra("EXTRA_RECOMMEND_TITLE")
        recommendMessage = intent.getStringExtra("EXTRA_RECOMMEND_MESSAGE")

        if (!TextUtils.isEmpty(recommendTitle)) {
            et_recommend_title.setText(recommendTitle)
        }

        if (!TextUtils.isEmpty(recommendMessage)) {
            et_recommend_text.setText(recommendMessage)
            // Seeds the counter from the prefilled message, because the TextWatcher is added
            // further down and does not fire for this setText.
            recommendMessage?.run { updateCharCount(this) }
        }

        // Starts with an empty list. The true flag is passed unchanged to RecipientAdapter.
        recipientAdapter = RecipientAdapter(this@RecommendCourseActivity, ArrayList<RecommendUser>(), true, this)

        rv_recipients.layoutManager = LinearLayoutManager(this@RecommendCourseActivity, LinearLayoutManager.HORIZONTAL, false)
        rv_recipients.adapter = recipientAdapter


        et_recommend_text.movementMethod = ScrollingMovementMethod()

        iv_add_recipient.setOnClickListener {

            // Sends the current selection so the picker can show who is already chosen. The result
            // comes back through onActivityResult.
            startActivityForResult(
                recipientAdapter?.selectedRecipients?.let { it1 ->
                    RecommendReceiptActivity.createIntent(
                        this@RecommendCourseActivity, courseId,
                        "Select Recipient", 1, it1
                    )
                }, 169
            )

        }


        et_recommend_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, i: Int,
                i1: Int, i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence, i: Int,
                i1: Int, i2: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable) {

                // Runs after every edit, so the counter follows both typed and pasted text.
                updateCharCount(editable.toString())
            }
        })

        cb_send_sms.setOnCheckedChangeListener { buttonView, isChecked -> }

        b_done.setOnClickListener {

            // Checks run in order (recipients, then title, then text), and only the first failure
            // is reported. A title made only of spaces passes, because only its length is checked.
            recipientAdapter?.selectedRecipients?.run {
                if (this.size <= 0) {
                    showMessage("Please Select atleast one recipient")
                } else if (et_recommend_title.text.toString().length <= 0) {
                    showMessage("Please Input title")
                } else if (et_recommend_text.text.toString().length <= 0) {
                    showMessage("Please Input text")
                } else {
                    // The checkbox state is read at click time. The adapter's recipient list is
                    // passed as the last argument.
                    presenter.sendRecommendation(
                        courseId, et_recommend_title.text.toString(),
                        et_recommend_text.text.toString(), cb_send_sms.isChecked, this
                    )
                }
            }

        }

    }

    // Shows the message length on the donut, capped at 200 characters
    private fun updateCharCount(text: String) {
        if (TextUtils.isEmpty(text)) {
            // For empty text the donut shows "0" together with the stored progress value.
            donut_progress.progress = progress
            donut_progress.text = "0"
        } else {
            val len = text.length
            // For example, 150 characters shows "150" with progress 150 of 200. At 201 or more the
            // donut keeps its last value and only the limit message appears.
            if (len < 201) {
                donut_progress.text = len.toString()
                donut_progress.max = 200
                donut_progress.progress = text.length
            } else {
                showMessage("Maximum Character Limit Reached")
            }
        }

    }


}
