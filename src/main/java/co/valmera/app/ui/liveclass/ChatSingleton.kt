/*
 * Holds one RTM client and one channel for the whole process, along with the participants, chat
 * messages, pending raise-hand invitations and connection state. Three listeners, for the client,
 * the channel and the call manager, update that state and publish each change on the event bus.
 * initRtm must run before loginRtm, because every send and loginRtm return quietly while there is
 * no client. Channel messages are only sent after a successful login has created and joined the
 * channel.
 */
package co.valmera.app.ui.liveclass

import android.content.Context
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.openvidu.SubmitPollData
import co.valmera.app.ui.live.GoLiveActivity
import co.valmera.app.ui.liveclass.events.AttendeeCountEvent
import co.valmera.app.ui.liveclass.events.ChatMessageEvent
import co.valmera.app.ui.liveclass.events.ConnectionStateEvent
import co.valmera.app.ui.liveclass.events.OrientationEvent
import co.valmera.app.ui.liveclass.events.PeerMessageEvent
import co.valmera.app.ui.liveclass.events.RaiseHandAcceptedEvent
import co.valmera.app.ui.liveclass.events.RaiseHandEndedEvent
import co.valmera.app.ui.liveclass.events.RaiseHandRequestEvent
import co.valmera.app.ui.liveclass.events.SessionEndedEvent
import co.valmera.app.ui.liveclass.events.StudentInfoEvent
import co.valmera.app.ui.liveclass.participants.ParticipantData
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode.ConnectionState
import io.agora.rtm.SendMessageOptions

/**
 * The live class's messaging (Agora RTM), one per process: the class channel (chat, polls, the end
 * of the class), raise-hand call invitations between a student and the tutor, the people in the
 * class, and the class's event bus. Messages are JSON objects with a "type".
 */
class ChatSingleton private constructor() {
    /** A chat message of the class; mine tells the local user's own apart. */
    class ChatMessage(val senderId: String, val senderName: String?, val text: String, val mine: Boolean)

    /**
     * Every state change, incoming message and call event reaches subscribers through this bus.
     */
    private val bus = LiveEventBus()
    /**
     * getParticipants returns this list itself, so callers read and change the same list that
     * raise-hand updates mark.
     */
    private val participants = ArrayList<ParticipantData>()
    /**
     * Keyed by RTM user id. onMemberJoined checks it to decide whether to ask for a student's
     * info.
     */
    private val studentsMap = HashMap<String, StudentBaseModel>()
    private val messages = ArrayList<ChatMessage>()
    /**
     * Keyed by caller id in arrival order. A second invitation from the same caller replaces the
     * stored one but keeps its place.
     */
    private val raisedHands = LinkedHashMap<String, RemoteInvitation>()
    private var rtmClient: RtmClient? = null
    private var channel: RtmChannel? = null
    /**
     * A string form of the RTM connection state. It starts as DISCONNECTED.
     */
    private var connection = "DISCONNECTED"
    /**
     * Counts the local user before the channel reports a count. initRtm resets it to 1.
     */
    private var attendees = 1
    private var isTutor = false
    /**
     * Until setTutorUid is called, raise-hand invitations and poll answers are addressed to "-1".
     */
    private var tutorUid = -1
    private var userId = -1
    private var userName: String? = null
    private var userImageUrl: String? = null
    private var rtmToken: String? = null
    private var sessionTitle: String? = null
    private var orgId: String? = null
    private var sessionId: String? = null

    fun getEventBus(): LiveEventBus = bus

    fun getParticipants(): ArrayList<ParticipantData> = participants

    /** The event bus, the connection state and the attendee count as properties, as Kotlin callers name them too. */
    val eventBus: LiveEventBus
        /**
         * Each property's default JVM getter would share a signature with the matching getX
         * function, so the getters are renamed.
         */
        @JvmName("eventBusProperty") get() = bus
    val connectionState: String
        @JvmName("connectionStateProperty") get() = connection
    val attendeesCount: Int
        @JvmName("attendeesCountProperty") get() = attendees

    fun getStudentsMap(): HashMap<String, StudentBaseModel> = studentsMap

    /**
     * Returns the live list, typed as read-only.
     */
    fun getMessages(): List<ChatMessage> = messages

    /**
     * A copy of the pending callers' ids, in arrival order.
     */
    fun getRaisedHands(): List<String> = raisedHands.keys.toList()

    fun getAttendeesCount(): Int = attendees

    fun getConnectionState(): String = connection

    fun setIsTutor(isTutor: Boolean) {
        this.isTutor = isTutor
    }

    fun setTutorUid(uid: Int) {
        tutorUid = uid
    }

    fun getTutorUid(): Int = tutorUid

    fun setUserName(name: String?) {
        userName = name
    }

    fun setUserImageUrl(url: String?) {
        userImageUrl = url
    }

    fun setRtmToken(token: String?) {
        rtmToken = token
    }

    fun setSessionInfo(title: String, orgId: String, sessionId: String) {
        sessionTitle = title
        this.orgId = orgId
        this.sessionId = sessionId
    }

    fun initRtm(appId: String, userId: Int, context: Context) {
        this.userId = userId
        // Releases any earlier client first, so only one client exists. The client gets the
        // application context rather than the caller's.
        rtmClient?.release()
        rtmClient = RtmClient.createInstance(context.applicationContext, appId, clientListener).also {
            it.rtmCallManager.setEventListener(callListener)
        }
        // Clears the chat, participants and hands of any earlier class; the attendee count goes
        // back to 1.
        participants.clear()
        messages.clear()
        raisedHands.clear()
        attendees = 1
    }

    /** Logs in with the RTM token and joins the class channel (again, when reconnecting). */
    fun loginRtm(token: String?, uid: Int, channelName: String, isReconnect: Boolean) {
        // Without a client from initRtm, nothing happens and no state is published.
        val client = rtmClient ?: return
        userId = uid
        client.login(token, uid.toString(), object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                // On a login after an earlier one, the old channel is released before the new one
                // is created. join takes no callback; members and messages then arrive through
                // channelListener.
                channel?.release()
                channel = client.createChannel(channelName, channelListener).also { it.join(null) }
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                // A failed reconnect reports ABORTED, and a failed first login reports
                // DISCONNECTED.
                updateState(if (isReconnect) "ABORTED" else "DISCONNECTED")
            }
        })
    }

    /** The tutor's logout tells the class it ended first. */
    fun logoutRtm() {
        if (isTutor) {
            // The end notice is queued while still logged in. Students receive it as a
            // SessionEndedEvent with an empty reason.
            sendToChannel(JsonObject().apply {
                addProperty("type", TYPE_SESSION_ENDED)
                addProperty("reason", "")
            })
        }
        rtmClient?.logout(null)
    }

    /** Logs out without ending anything, before logging in again. */
    fun disconnect() {
        rtmClient?.logout(null)
    }

    fun leaveRtmChannel() {
        channel?.release()
        channel = null
    }

    fun sendChatMessage(text: String) {
        // The local copy is stored as mine; messages from others come in through onChannelMessage
        // with mine set to false.
        messages.add(ChatMessage(userId.toString(), userName, text, true))
        sendToChannel(JsonObject().apply {
            addProperty("type", TYPE_CHAT)
            addProperty("text", text)
            addProperty("name", userName)
        })
    }

    /** A student asks the tutor to speak: a call invitation to the tutor's uid. */
    fun requestRaiseHand() {
        // Without a client nothing is sent. The tutor's callListener stores the invitation under
        // this user's id.
        val calls = rtmClient?.rtmCallManager ?: return
        val invitation = calls.createLocalInvitation(tutorUid.toString())
        // With no user name, the content reads "A student raised a hand".
        invitation.content = "${userName ?: "A student"} raised a hand"
        calls.sendLocalInvitation(invitation, null)
    }

    /** The tutor marks the pending raise-hand requests on the participants. */
    fun onRaiseHandRequested() {
        for (participant in participants) {
            // Sets every participant's flag from raisedHands, so participants no longer pending
            // are cleared as well.
            participant.setHandRaised(raisedHands.containsKey(participant.getUid()))
        }
    }

    fun acceptRaiseHand(uid: String) {
        // An unknown uid does nothing. The student learns of acceptance through
        // onLocalInvitationAccepted, and the invitation stays pending until endRaiseHand.
        val invitation = raisedHands[uid] ?: return
        rtmClient?.rtmCallManager?.acceptRemoteInvitation(invitation, null)
    }

    /** Ends a raised hand (the student's own, or one the tutor ends) for everyone in the class. */
    fun endRaiseHand(uid: Int) {
        // Clears the hand here, then broadcasts so that the other members clear it in
        // onChannelMessage.
        raisedHands.remove(uid.toString())
        participants.firstOrNull { it.getUid() == uid.toString() }?.setHandRaised(false)
        sendToChannel(JsonObject().apply {
            addProperty("type", TYPE_RAISE_HAND_ENDED)
            addProperty("userId", uid.toString())
        })
    }

    /** A student's poll answer goes to the tutor. */
    fun submitPoll(data: SubmitPollData) {
        // The poll data's fields are serialized, and "type" is added to the same object. The
        // answer goes peer-to-peer to the tutor, not to the channel. With no client, the safe call
        // skips the whole send, including the !! argument.
        val json = Gson().toJsonTree(data).asJsonObject
        json.addProperty("type", TYPE_POLL_ANSWER)
        rtmClient?.sendMessageToPeer(tutorUid.toString(), rtmClient!!.createMessage(json.toString()), SendMessageOptions(), null)
    }

    /** A remote user joined the call: the attendee count is read again from the channel. */
    fun onRemoteUserJoined() {
        // Recounts from the channel's member list. A failure leaves the count unchanged, and with
        // no channel nothing happens.
        channel?.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(responseInfo: List<RtmChannelMember>) {
                updateCount(responseInfo.size)
            }

            override fun onFailure(errorInfo: ErrorInfo) {}
        })
    }

    private fun updateCount(count: Int) {
        // The value is stored before publishing, so the getters already match the event
        // subscribers receive.
        attendees = count
        bus.send(AttendeeCountEvent(count))
    }

    private fun updateState(state: String) {
        connection = state
        bus.send(ConnectionStateEvent(state))
    }

    private fun sendToChannel(json: JsonObject) {
        val client = rtmClient ?: return
        // With no client or no channel, the message is dropped without notice.
        channel?.sendMessage(client.createMessage(json.toString()), null)
    }

    private fun onChannelMessage(text: String, senderId: String) {
        val json = Gson().fromJson(text, JsonObject::class.java)
        // A message without a recognized "type" matches no branch and is ignored.
        when (json.get("type")?.asString) {
            TYPE_CHAT -> {
                val body = json.get("text").asString
                // A missing or JSON-null "name" is stored as a null sender name.
                messages.add(ChatMessage(senderId, json.get("name")?.takeIf { !it.isJsonNull }?.asString, body, false))
                bus.send(ChatMessageEvent(body, senderId))
            }
            TYPE_SESSION_ENDED -> bus.send(SessionEndedEvent(json.get("reason")?.asString))
            TYPE_RAISE_HAND_ENDED -> {
                val endedId = json.get("userId").asString
                raisedHands.remove(endedId)
                participants.firstOrNull { it.getUid() == endedId }?.setHandRaised(false)
                bus.send(RaiseHandEndedEvent(endedId))
            }
            TYPE_ORIENTATION -> bus.send(OrientationEvent())
            // Poll messages pass their "data" object as JSON text to GoLiveActivity's callback,
            // only if that callback is set.
            TYPE_POLL_CREATED -> GoLiveActivity.pollResultCallback?.invoke(185, json.get("data").toString())
            TYPE_POLL_RESULT -> GoLiveActivity.pollResultCallback?.invoke(186, json.get("data").toString())
        }
    }

    private val clientListener = object : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Any state code not listed, including the disconnected code, maps to DISCONNECTED.
            updateState(
                when (state) {
                    ConnectionState.CONNECTION_STATE_CONNECTING -> "CONNECTING"
                    ConnectionState.CONNECTION_STATE_CONNECTED -> "CONNECTED"
                    ConnectionState.CONNECTION_STATE_RECONNECTING -> "RECONNECTING"
                    ConnectionState.CONNECTION_STATE_ABORTED -> "ABORTED"
                    else -> "DISCONNECTED"
                }
            )
        }

        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            val json = Gson().fromJson(message.text, JsonObject::class.java)
            // Only CHAT peer messages are handled. They are stored with the peer as sender and
            // published as a PeerMessageEvent rather than a ChatMessageEvent.
            if (json.get("type")?.asString == TYPE_CHAT) {
                messages.add(ChatMessage(peerId, json.get("name")?.takeIf { !it.isJsonNull }?.asString, json.get("text").asString, false))
                bus.send(PeerMessageEvent(json.get("text").asString, peerId))
            }
        }
    }

    private val channelListener = object : RtmChannelListener {
        override fun onMemberCountUpdated(memberCount: Int) = updateCount(memberCount)

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) =
            onChannelMessage(message.text, fromMember.userId)

        override fun onMemberJoined(member: RtmChannelMember) {
            // Only the tutor asks for info, and only for members not yet in studentsMap. A user id
            // that isn't a number sends a null id.
            if (isTutor && !studentsMap.containsKey(member.userId)) {
                bus.send(StudentInfoEvent(member.userId.toIntOrNull()))
            }
        }

        override fun onMemberLeft(member: RtmChannelMember) {}
    }

    private val callListener = object : RtmCallEventListener {
        override fun onLocalInvitationAccepted(invitation: LocalInvitation, response: String) {
            bus.send(RaiseHandAcceptedEvent())
        }

        override fun onLocalInvitationRefused(invitation: LocalInvitation, response: String) {}

        override fun onRemoteInvitationReceived(invitation: RemoteInvitation) {
            // The invitation is kept so that acceptRaiseHand can accept it later.
            raisedHands[invitation.callerId] = invitation
            bus.send(RaiseHandRequestEvent(invitation))
        }
    }

    companion object {
        const val TYPE_CHAT = "CHAT"
        const val TYPE_SESSION_ENDED = "SESSION_ENDED"
        const val TYPE_RAISE_HAND_ENDED = "RAISE_HAND_ENDED"
        const val TYPE_ORIENTATION = "ORIENTATION"
        const val TYPE_POLL_CREATED = "POLL_CREATED"
        const val TYPE_POLL_RESULT = "POLL_RESULT"
        const val TYPE_POLL_ANSWER = "POLL_ANSWER"

        /**
         * Created when the companion object is first used, and shared for the life of the process.
         */
        private val instance = ChatSingleton()

        fun getInstance(): ChatSingleton = instance
    }
}
