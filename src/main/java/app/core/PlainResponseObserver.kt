/*
 * Subscribed to the activation Observable. onSubscribe keeps no Disposable, so the call cannot be
 * cancelled from here, and errors end in a log line only.
 */
package app.core

import android.util.Log
import com.google.gson.Gson
import com.zalderel.android.bean.ActivateBean
import com.zalderel.android.bean.ResponseBase
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 激活接口的结果：记日志，成功(code 200)时把 data 存入偏好 activate_response_data
 */
class PlainResponseObserver : Observer<ResponseBase<ActivateBean>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: ResponseBase<ActivateBean>) {
        Log.i("AppLog", "激活返回 code=" + response.code + " msg=" + response.msg)
        // A code-200 reply without data leaves any stored value from an earlier activation
        // untouched.
        if (response.code == 200 && response.data != null) {
            PreferenceHelper.getInstance().putString("activate_response_data", Gson().toJson(response.data))
        }
    }

    override fun onError(e: Throwable) {
        Log.i("AppLog", "激活失败 " + e.message)
    }

    override fun onComplete() {}
}
