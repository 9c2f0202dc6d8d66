/*
 * Shows a chat group's participants in one of five modes picked by the PARAM_UI_TYPE extra:
 * building a new group from a passed-in selection, or viewing an existing conversation whose
 * participants are paged in through ParticipantsPresenter. onCreate injects and attaches the
 * presenter before initViews, because initViews already asks it to fetch the first page. The
 * presenter answers through the ParticipantsView callbacks, which refresh the adapter, the
 * participant header and the group name. Tapping a participant stores it in selectedUser and opens
 * a bottom sheet that rebuilds its actions each time it is shown. Results reach the opener through
 * setResult in the back, add and create paths.
 */
package co.valmera.app.ui.common.chatV2.createGroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.ParticipantsResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import shared.app.core.data.tracking.ChatNavigator
import co.valmera.app.ui.base.ActivityComponent
import core.app.shared.ui.common.chat.participants.ParticipantsAdapter
import core.app.shared.ui.common.chat.participants.ParticipantsPresenter
import core.app.shared.ui.common.chat.participants.ParticipantsView
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import co.valmera.app.utils.AppConstants
import shared.app.core.utils.ErrorLogger
import shared.app.core.utils.events.ConversationEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_create_group.*

class CreateGroupActivity : BaseActivity(), ParticipantsAdapter.ParticipantClickListener, ParticipantsView {

    // Injected in initPresenter and attached there; every fetch, rename, removal and reply change
    // goes through it.
    @Inject
    lateinit var presenter: ParticipantsPresenter<ParticipantsView>
    // Subscription to the debounced search stream; onDestroy disposes it.
    private var searchDisposable: Disposable? = null
    // Fed by the search TextWatcher through a safe call, so nothing is emitted before initViews
    // creates it; onDestroy completes it.
    private var searchSubject: PublishSubject<String>? = null
    private var searchEditText: EditText? = null
    private var adapter: ParticipantsAdapter? = null
    // The list the adapter is built on. In NEW_GROUP mode it is filled once from the intent map;
    // the other modes change rows through adapter.updateParticipants.
    private val participants = ArrayList<ChatUser>()
    // Set by onGroupNameUpdated; once true, a back press in an existing conversation returns
    // EXT_TO_UPDATE_CONVERSTAION instead of a plain back.
    private var groupNameUpdated: Boolean = false
    private var bottomSheetDialog: BottomSheetDialog? = null

    // Stays -1 when the extra is missing, which matches no branch of the mode switch in initViews.
    private var uiType = -1
    // State of the tv_edit toggle: 0 means the name is locked and a tap unlocks it, 1 means it is
    // being edited and a tap saves it. initViews sets -1 for new groups and 2 for schedule and
    // batch views, and the click handler ignores both.
    private var mode = 0
    private var groupTitle = ""
    private var conversationId = -1
    // Only the NEW_GROUP mode reads this map: its values fill the list, and its keys are sent to
    // createGroup and returned to the caller.
    private var selectedParticipants = HashMap<Int, ChatUser>()
    // The participant tapped last. The bottom sheet's show listener builds its options from it and
    // closes at once when it is null.
    private var selectedUser: ChatUser? = null
    // These three hold AppConstants.YesNo values read from the intent and default to NO when an
    // extra is absent.
    private var isAdmin = AppConstants.YesNo.NO.value
    private var canAddMembers = AppConstants.YesNo.NO.value
    private var canDeleteMembers = AppConstants.YesNo.NO.value
    // Optional parcelable. Its permissions gate generic removal and the reply toggle; when it is
    // absent, both show the permission error.
    private var conversation: Conversation? = null


    override fun provideActivityComponent(): ActivityComponent? = null

    // Intent keys and the uiType values; the numbers are only compared against the PARAM_UI_TYPE
    // extra.
    companion object {
        const val PARAM_UI_TYPE = "PARAM_UI_TYPE"
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_CONVERSATION = "PARAM_CONVERSATION"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_PARTICIPANT_LIST = "PARAM_PARTICIPANT_LIST"
        const val PARAM_IS_ADMIN = "PARAM_IS_ADMIN"
        const val PARAM_CAN_ADD_MEMBERS = "PARAM_CAN_ADD_MEMBERS"
        const val PARAM_CAN_DELETE_MEMBERS = "PARAM_CAN_DELETE_MEMBERS"
        const val EXT_TO_UPDATE_CONVERSTAION = "EXT_TO_UPDATE_CONVERSTAION"
        const val EXT_RESULT_INTENT = "extra_result_intent"
        const val NEW_GROUP = 1
        const val EDITABLE_GROUP = 2
        const val SCHEDULE_DETAIL_PARTICIPANTS = 3
        const val BATCH_DETAIL_FACULTIES = 5
        const val DEMO_CLASS_PARTICIPANTS_DETAIL = 8
    }

    // The layout must be set before initViews touches the synthetic view references, and the
    // presenter must be attached before initViews fetches.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        initPresenter()
        initViews()
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {
        // Without a ui type the activity finishes. finish() only schedules the close, so the setup
        // below still runs with uiType -1.
        if (intent.hasExtra(PARAM_UI_TYPE)) {
            uiType = intent.getIntExtra(PARAM_UI_TYPE, -1)
            conversationId = intent.getIntExtra(PARAM_CONVERSATION_ID, -1)
            isAdmin = intent.getIntExtra(PARAM_IS_ADMIN, AppConstants.YesNo.NO.value)
            canAddMembers = intent.getIntExtra(PARAM_CAN_ADD_MEMBERS, AppConstants.YesNo.NO.value)
            canDeleteMembers = intent.getIntExtra(PARAM_CAN_DELETE_MEMBERS, AppConstants.YesNo.NO.value)
            if (intent.hasExtra(PARAM_CONVERSATION)) {
                conversation = intent.getParcelableExtra(PARAM_CONVERSATION)
            }
            // Falls back to an empty title when the conversation or its name is missing; NEW_GROUP
            // replaces the title below anyway.
            groupTitle = if (!conversation?.conversationName.isNullOrEmpty()) conversation?.conversationName.toString() else ""
            // The bottom sheet is built only on this path, so bottomSheetDialog stays null when
            // the ui type extra is missing.
            setupBottomSheet()
        } else {
            finish()
        }
        rv_participants.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter shares the participants list and is given the ui type and the admin flag as
        // a boolean.
        adapter = ParticipantsAdapter(this, participants, this, uiType, isAdmin == AppConstants.YesNo.YES.value)
        rv_participants.adapter = adapter

        // Each branch sets visibility and the edit mode. Every branch except NEW_GROUP also starts
        // a first-page fetch (reset true, empty query) and finishes when conversationId is -1.
        when (uiType) {
            NEW_GROUP -> {
                ll_name.visibility = View.VISIBLE
                ll_participants_group.visibility = View.VISIBLE
                mode = -1
                et_grp_name.isEnabled = true
                ll_btn_done.visibility = View.VISIBLE
                if (intent.hasExtra(PARAM_GROUP_NAME)) {
                    et_grp_name.setText(intent.getStringExtra(PARAM_GROUP_NAME))
                }
                tv_edit.visibility = View.GONE
                groupTitle = appContext.getString(R.string.label_new_group_chat)
                // The extra is cast to a HashMap and its values are shown unpaged, because the
                // scroll listener skips NEW_GROUP. For example, a map of 3 users fills 3 rows and
                // formats selected_participants with 3.
                selectedParticipants = intent.getSerializableExtra(PARAM_PARTICIPANT_LIST) as HashMap<Int, ChatUser>
                participants.addAll(selectedParticipants.values)
                adapter?.notifyDataSetChanged()
                tv_participants_group.text = getString(R.string.selected_participants, participants.size)

            }

            EDITABLE_GROUP -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupTitle)
                    et_grp_name.isEnabled = false
                    ll_participants_group.visibility = View.VISIBLE
                    ll_search.visibility = View.VISIBLE
                    tv_edit.visibility = View.VISIBLE
                    mode = 0
                    presenter.fetchParticipants(true, conversationId, "")
                } else
                    finish()
            }

            SCHEDULE_DETAIL_PARTICIPANTS -> {
                // In schedule view the add row is hidden whatever the flags are, and mode 2 leaves
                // the edit toggle inert.
                llAddParticipants.visibility = View.GONE
                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    mode = 2
                    presenter.fetchParticipants(true, conversationId, "")
                } else
                    finish()
            }

            BATCH_DETAIL_FACULTIES -> {
                // The add row, labelled "Add Faculties", appears only when the caller passed YES
                // for canAddMembers.
                if (canAddMembers == AppConstants.YesNo.YES.value) {
                    llAddParticipants.visibility = View.VISIBLE
                    tv_description.text = "Add Faculties"
                } else
                    llAddParticipants.visibility = View.GONE
                if (conversationId != -1) {
                    ll_participants_group.visibility = View.VISIBLE
                    ll_name.visibility = View.GONE
                    ll_search.visibility = View.VISIBLE
                    mode = 2
                    presenter.fetchParticipants(true, conversationId, "")
                } else
                    finish()
            }
            // Only admins get the edit toggle. For non-admins the add row is hidden too; for
            // admins its visibility is left as the layout sets it.
            DEMO_CLASS_PARTICIPANTS_DETAIL -> {
                if (conversationId != -1) {
                    ll_name.visibility = View.VISIBLE
                    et_grp_name.setText(groupTitle)
                    et_grp_name.isEnabled = false
                    ll_search.visibility = View.VISIBLE
                    ll_participants_group.visibility = View.VISIBLE
                    if (isAdmin == AppConstants.YesNo.YES.value)
                        tv_edit.visibility = View.VISIBLE
                    else {
                        tv_edit.visibility = View.GONE
                        llAddParticipants.visibility = View.GONE
                    }
                    mode = 0
                    presenter.fetchParticipants(true, conversationId, "")
                } else {
                    finish()
                }
            }
        }
        tv_title_name.text = groupTitle
        iv_user_image.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_group_chat_black, this))
        // Tapping in mode 0 unlocks the name field. Tapping in mode 1 sends the typed name and
        // locks the field at once, without waiting for onGroupNameUpdated, which resets the same
        // state again on success. Modes -1 and 2 ignore taps.
        tv_edit.setOnClickListener {
            when (mode) {
                0 -> {
                    mode = 1
                    tv_edit.text = "Save"
                    et_grp_name.isEnabled = true
                }

                1 -> {
                    mode = 0
                    presenter.updateGroupName(conversationId, et_grp_name.text.toString())
                    tv_edit.text = "Edit"
                    et_grp_name.isEnabled = false
                }
            }
        }

        searchEditText = findViewById(R.id.et_search)
        // Each edit pushes the trimmed text into searchSubject, so spaces at either end never
        // change the query.
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Search queries are debounced before the participant list is reloaded
        searchSubject = PublishSubject.create()
        // A query is used only after 750 ms without further typing. Typing "a" then "ab" quickly
        // gives one reset fetch for "ab". Results are observed on the main thread so the presenter
        // is called there, and errors are only printed.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ query -> presenter.fetchParticipants(true, conversationId, query) }, { throwable -> throwable.printStackTrace() })

        // Endless paging: when the last visible position plus one equals itemCount, the next page
        // (reset false) is requested with the current search text. For example, 20 rows with
        // position 19 visible gives 20 == 20. The request is skipped while loading, when no pages
        // remain, or in NEW_GROUP mode.
        rv_participants.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val vi = (lm.findLastVisibleItemPosition()) + 1

                if (recyclerView.adapter != null) {
                    if (vi == recyclerView.adapter!!.itemCount && !presenter.isLoading() && presenter.hasMoreItems() && uiType != NEW_GROUP) {
                        presenter.fetchParticipants(false, conversationId, searchEditText?.text.toString())
                    }
                }
            }
        })

        // In NEW_GROUP mode this row returns the selection and typed name to the caller, as back
        // does. Batch, editable and admin demo views open SelectRecipientActivity with request
        // code 102, which onActivityResult handles; only batch adds extra_is_course_chat. Schedule
        // view does nothing here.
        llAddParticipants.setOnClickListener {
            if (uiType == NEW_GROUP) {
                val returnIntent = Intent()
                returnIntent.putExtra("extra_selected_items", selectedParticipants)
                returnIntent.putExtra(PARAM_GROUP_NAME, et_grp_name?.text.toString())
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else if (uiType == BATCH_DETAIL_FACULTIES) {
                val addParticipantsIntent = Intent(this, SelectRecipientActivity::class.java)
                addParticipantsIntent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                addParticipantsIntent.putExtra("extra_title", groupTitle)
                addParticipantsIntent.putExtra("extra_is_course_chat", true)
                addParticipantsIntent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(addParticipantsIntent, 102)
            } else if (uiType == EDITABLE_GROUP) {
                val addParticipantsIntent = Intent(this, SelectRecipientActivity::class.java)
                addParticipantsIntent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                addParticipantsIntent.putExtra("extra_title", groupTitle)
                addParticipantsIntent.putExtra("extra_type", "update_group_chat")
                startActivityForResult(addParticipantsIntent, 102)
            } else if (uiType == DEMO_CLASS_PARTICIPANTS_DETAIL) {
                if (isAdmin == AppConstants.YesNo.YES.value) {
                    val addParticipantsIntent = Intent(this, SelectRecipientActivity::class.java)
                    addParticipantsIntent.putExtra(PARAM_CONVERSATION_ID, conversationId)
                    addParticipantsIntent.putExtra("extra_title", groupTitle)
                    addParticipantsIntent.putExtra("extra_type", "update_group_chat")
                    startActivityForResult(addParticipantsIntent, 102)
                }
            }
        }

        // Creation needs a non-empty name. The keys of selectedParticipants are passed as the
        // member list, and onConversationCreated handles success.
        btn_done.setOnClickListener {
            if (!TextUtils.isEmpty(et_grp_name.text.toString())) {
                presenter.createGroup(2, et_grp_name.text.toString(), ArrayList(selectedParticipants.keys))
            } else {
                Toast.makeText(this, "Group name required", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Built once, but its rows are set up in the show listener, so each show reflects the current
    // selectedUser and permissions.
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)
        val tv1: TextView = view.findViewById<TextView>(R.id.tv_option_1)!!
        val tv2: TextView = view.findViewById<TextView>(R.id.tv_option_2)!!
        val cancel: TextView = view.findViewById<TextView>(R.id.tv_cancel)!!

        cancel.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // Runs on every show(). When no user is selected, the sheet is dismissed straight away.
        bottomSheetDialog?.setOnShowListener {
            if (selectedUser != null) {
                var flag = false
                // The faculty branch applies only in batch view, with canDeleteMembers YES from
                // the intent, for users whose userType is 3. It checks the intent flag, not the
                // conversation permissions, and sets flag so the generic branch below does not
                // overwrite tv1.
                if (uiType == BATCH_DETAIL_FACULTIES && canDeleteMembers == AppConstants.YesNo.YES.value) {
                    if (selectedUser?.userType == 3) {
                        tv1.visibility = View.VISIBLE
                        tv1.text = tv1.context.getString(R.string.label_remove_faculty)
                        tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                        tv1.setOnClickListener {
                            // The confirm listener reads selectedUser when the user confirms, and
                            // the sheet is dismissed right after the dialog opens.
                            ConfirmationDialog(this, 3, R.drawable.ic_delete_dialog,
                                "Remove Confirmation",
                                "Are you sure you want to remove faculty from this group? All related information will be lost forever.",
                                "DELETE",
                                object : ConfirmationDialog.ConfirmDialogListener {
                                    override fun onPositiveClick(type: Int) {
                                        selectedUser?.let { user ->
                                            presenter.removeParticipant(conversationId, user.userId)
                                        }
                                    }

                                    override fun onNegativeClick(type: Int) {
                                    }
                                }, false, "", false).show()
                            bottomSheetDialog?.dismiss()
                        }
                        flag = true
                    }
                }
                if (!flag) {
                    // Generic removal is hidden in schedule and batch views, so in batch view
                    // users whose userType is not 3 get no remove option.
                    if (uiType != SCHEDULE_DETAIL_PARTICIPANTS && uiType != BATCH_DETAIL_FACULTIES) {

                        tv1.visibility = View.VISIBLE
                        tv1.text = tv1.context.getString(R.string.label_remove_participants)
                        tv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_cross_seconday, 0, 0, 0)
                        tv1.setOnClickListener {
                            ConfirmationDialog(this, 3, R.drawable.ic_delete_dialog,
                                "Remove Confirmation",
                                "Are you sure you want to remove participant from this group? All related information will be lost forever.",
                                "DELETE",
                                object : ConfirmationDialog.ConfirmDialogListener {
                                    override fun onPositiveClick(type: Int) {
                                        // Confirming removes the user only in editable view or in
                                        // demo view for an admin, and only when the conversation
                                        // grants canDeleteMembers YES; without that grant it shows
                                        // an error. In other views confirming has no effect.
                                        if (uiType == EDITABLE_GROUP || (isAdmin == AppConstants.YesNo.YES.value && uiType == DEMO_CLASS_PARTICIPANTS_DETAIL)) {
                                            if (conversation?.permissions?.canDeleteMembers == AppConstants.YesNo.YES.value) {
                                                selectedUser?.let { user ->
                                                    presenter.removeParticipant(conversationId, user.userId)
                                                }
                                            } else {
                                                (this@CreateGroupActivity).showError("You don't have required permission")
                                            }
                                        }

                                    }

                                    override fun onNegativeClick(type: Int) {
                                    }
                                }, false, "", false).show()
                            bottomSheetDialog?.dismiss()
                        }
                    } else
                        tv1.visibility = View.GONE
                }

                // The reply row is always shown. A canReply of 1 gives "turn off", -1 keeps the
                // text and icon from the previous show, and any other value, null included, gives
                // "turn on".
                tv2.visibility = View.VISIBLE
                if (selectedUser?.permissions?.canReply == -1) {
                } else if (selectedUser?.permissions?.canReply == 1) {
                    tv2.text = tv2.context.getString(R.string.label_turn_off_reply)
                    tv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_off_replies, 0, 0, 0)
                } else {
                    tv2.text = tv2.context.getString(R.string.label_turn_on_reply)
                    tv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_turn_on_replies, 0, 0, 0)
                }
                // A tap needs the conversation's canTurnOffReply YES and then sends the opposite
                // state: 1 sends 0, anything else sends 1. The sheet closes either way.
                tv2.setOnClickListener {
                    val hasPermission = conversation?.permissions?.canTurnOffReply == AppConstants.YesNo.YES.value
                    if (hasPermission) {
                        selectedUser?.let { it1 ->
                            val canReply = it1.permissions?.canReply == 1
                            presenter.updateReplyPermission(conversationId, it1.userId, if (canReply) 0 else 1)
                        }

                    } else {
                        showError("You don't have required permission")
                    }
                    bottomSheetDialog?.dismiss()
                }
            } else {
                bottomSheetDialog?.dismiss()
            }
        }


        bottomSheetDialog?.setContentView(view)

        view.findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { bottomSheetDialog?.dismiss() }
    }

    // Reloads from the first page and keeps the current search text.
    override fun refreshParticipants() {
        presenter.fetchParticipants(true, conversationId, searchEditText?.text.toString())
    }

    // Opens a profile for the current user when own profiles are allowed, or for a userType 1
    // participant when participant profiles are allowed; otherwise nothing happens.
    override fun onParticipantUpdated(chatUser: ChatUser) {
        if (presenter.canViewOwnProfile() && chatUser.userId == presenter.getCurrentUser().id) {
            openUserProfile(chatUser.userId)
        } else if (presenter.canViewParticipantProfile() && chatUser.userType == 1) {
            openUserProfile(chatUser.userId)
        }
    }

    // Clears the loading flag first so the scroll listener can request further pages.
    override fun onParticipantsLoaded(data: ParticipantsResponseModel, reset: Boolean, filteredParticipantsList: ArrayList<ChatUser>) {
        presenter.setLoading(false)
        data.participantsResponse?.let {
            if (it.participantList != null) {
                ll_data.visibility = View.VISIBLE
                ll_no_data.visibility = View.GONE

                adapter?.updateParticipants(filteredParticipantsList, reset)
                var message = StringBuilder()
                // A totalCount of -1 or 0 shows the bare label; for example, 12 shows the label
                // followed by " (12)". Only editable, schedule and demo views write this header,
                // so batch view keeps its layout text.
                if (it.totalCount == -1 || it.totalCount == 0) {
                    message.append(applicationContext.getString(R.string.label_participants))
                } else {
                    message.append(applicationContext.getString(R.string.label_participants) + " (" + it.totalCount + ")")
                }
                when (uiType) {
                    EDITABLE_GROUP, SCHEDULE_DETAIL_PARTICIPANTS, DEMO_CLASS_PARTICIPANTS_DETAIL -> tv_participants_group.text = message
                }
            }
        }
        // The empty state depends on the adapter's row count after the update, not on this page. A
        // paged load that adds nothing keeps it hidden, and it is checked even when
        // participantList is null.
        val itemCount = adapter?.itemCount
        if (itemCount != null) {
            if (itemCount <= 0) {
                ll_no_data.visibility = View.VISIBLE
            } else {
                ll_no_data.visibility = View.GONE
            }
        }
    }

    // Keeps the field and toolbar title in sync, locks editing again, and marks the rename so a
    // back press reports it.
    override fun onGroupNameUpdated(name: String) {
        et_grp_name.setText(name)
        tv_title_name.text = name
        mode = 0
        et_grp_name.isEnabled = false
        groupNameUpdated = true
        showToast("Group name updated successfully!")
    }

    // Taps do nothing in NEW_GROUP mode or on participants whose permissions say isAdmin YES.
    override fun onParticipantSelected(user: ChatUser) {
        if (uiType != NEW_GROUP && user.permissions?.isAdmin() != AppConstants.YesNo.YES.value) {
            selectedUser = user
            bottomSheetDialog?.show()
        }
    }

    // Broadcasts the new conversation on the application's socket event bus, opens the chat screen
    // chosen by the current user's type, and returns EXT_RESULT_INTENT 1 to the caller before
    // finishing.
    override fun onConversationCreated(conversationId: Int) {
        (application as ValmeraApplication).socketEventRxBus.send(ConversationEvent(conversationId))
        if (presenter.getCurrentUser().type == AppConstants.UserType2.TUTOR.value) {
            ChatNavigator.navigate(this, ChatNavigator.getTutorScreen(), null, conversationId)
        } else {
            ChatNavigator.navigate(this, ChatNavigator.getUserScreen(), null, conversationId)
        }
        val intent = Intent()
        intent.putExtra(EXT_RESULT_INTENT, 1)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 102 with RESULT_OK and a non-null intent reloads. The reload uses an empty
        // query, so any text in the search box is not reapplied.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.let {
                presenter.fetchParticipants(true, conversationId, "")
                showToast("Information Updated")
            }
        }
    }


    // The user id is sent as a String extra.
    fun openUserProfile(userId: Int) {
        val intent = Intent(this, UserProfileActivity::class.java)
        intent.putExtra("EXTRA_USER_ID", userId.toString())
        startActivity(intent)
    }

    // NEW_GROUP always returns RESULT_OK with the selection and typed name so the caller can
    // restore them. Other views return a result only after a rename; otherwise they go back
    // normally.
    override fun onBackPressed() {
        if (uiType == NEW_GROUP) {
            val returnIntent = Intent()
            returnIntent.putExtra("extra_selected_items", selectedParticipants)
            returnIntent.putExtra(PARAM_GROUP_NAME, et_grp_name?.text.toString())
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            if (groupNameUpdated) {
                val returnIntent = Intent()
                returnIntent.putExtra(EXT_TO_UPDATE_CONVERSTAION, true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    // The toolbar's up arrow goes through onBackPressed so it returns the same results.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Injection must happen before onAttach, because presenter is lateinit.
    private fun initPresenter() {
        getActivityComponent()!!.inject(this)
        presenter.onAttach(this)
    }

    // Detaches the presenter, then ends the search stream and disposes its subscription, so no
    // debounced query fetches after destruction.
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
        searchSubject?.onComplete()
        searchDisposable?.let {
            if (it.isDisposed.not())
                it.dispose()
        }
    }

}
