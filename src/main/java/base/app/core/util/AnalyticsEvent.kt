package base.app.core.util

/**
 * UMeng custom event ids.
 */
enum class AnalyticsEvent(@JvmField val eventId: String) {
    click_BtnClick("click_BtnClick")
}
