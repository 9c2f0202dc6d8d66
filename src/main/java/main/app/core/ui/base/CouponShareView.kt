package main.app.core.ui.base

/** The view of a screen whose presenter fetches the blocked packages for it. */
interface CouponShareView {
    fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>)
}
