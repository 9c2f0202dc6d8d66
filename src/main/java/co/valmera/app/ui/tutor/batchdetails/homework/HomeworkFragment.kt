package co.valmera.app.ui.tutor.batchdetails.homework

import co.valmera.app.ui.base.BaseFragment

/** A batch's homework tab; its host says whether sharing is on and whether the batch is an online course. */
class HomeworkFragment : BaseFragment() {
    interface Listener {
        fun isShareEnabled(): Boolean
        fun isOnlineCourse(): Boolean
    }
}
