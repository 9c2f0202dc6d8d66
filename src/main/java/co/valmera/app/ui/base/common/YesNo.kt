package co.valmera.app.ui.base.common

import co.valmera.app.utils.AppConstants

/** True when the server's flag is YES (1). */
fun isYes(value: Int?): Boolean = value == AppConstants.YesNo.YES.value
