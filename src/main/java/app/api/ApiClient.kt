/*
 * Builds one Retrofit service for the app server, using Gson for bodies and RxJava2 Observables
 * for results. ApiProvider.client creates the single ApiClient on first access, and the base URL
 * is read from resources at that moment.
 */
package app.api

import com.chaonengshengdian.com.R
import com.zalderel.android.App
import com.zalderel.android.bean.ActivateBean
import com.zalderel.android.bean.ResponseBase
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 应用服务器接口（地址取资源 api_base_url）
 */
class ApiClient private constructor() {
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(App.application.getString(R.string.api_base_url))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    interface ApiService {
        /** 激活：body 为 appId、djId、openUdid、imei、meid 的 JSON */
        @POST("api/activate")
        fun activate(@Body body: RequestBody): Observable<ResponseBase<ActivateBean>>
    }

    object ApiProvider {
        /**
         * lazy initialises in synchronized mode by default, so callers that arrive at the same
         * time on first access share one instance.
         */
        val client: ApiClient by lazy { ApiClient() }
    }
}
