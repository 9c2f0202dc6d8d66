package base.app.shared.ui.common.bottomsheet

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/** Hears which option of an UploadTypeBottomSheet was picked. */
interface UploadTypeListener {
    fun onBottomSheetItemClicked(item: MyBottomSheetDTO, tag: String?)
}
