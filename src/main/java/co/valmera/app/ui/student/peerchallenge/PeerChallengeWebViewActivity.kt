package co.valmera.app.ui.student.peerchallenge

import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity

/** The peer-challenge page (PARAM_URL) in a web view, titled with the batch (PARAM_TITLE). Shortest working form. */
class PeerChallengeWebViewActivity : WebTestActivity()
