/*
 * Same ordering as OptionIndexComparator: OptionData by index, with a ClassCastException for any
 * other element type.
 */
package co.valmera.app.ui.openvidu.ui.session.activities

import co.valmera.app.data.model.openvidu.OptionData

class OptionSortComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val option1 = o1 as OptionData
        val option2 = o2 as OptionData
        return compareValues(option1.index, option2.index)
    }
}
