/*
 * Receives the render result of a template feed ad and, when a view arrives while the activity is
 * still alive, makes that view the only child of the given container.
 */
package ad.feed

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationExpressRenderListener

private const val TAG = "TTMediationSDK"

/**
 * 模板信息流渲染监听：渲染成功后把广告视图放进容器
 */
class ExpressRenderListener(
    private val ad: TTFeedAd,
    private val activity: Activity,
    private val container: ViewGroup
) : MediationExpressRenderListener {

    override fun onRenderSuccess(view: View?, width: Float, height: Float, isExpress: Boolean) {
        Log.i(TAG, "onRenderSuccess isExpress = $isExpress isReady = ${ad.mediationManager.isReady}")
        // The page may have closed while the ad rendered; then the view is dropped.
        if (view == null || activity.isFinishing) return
        (view.parent as? ViewGroup)?.removeView(view)
        container.removeAllViews()
        container.addView(view)
    }
}
