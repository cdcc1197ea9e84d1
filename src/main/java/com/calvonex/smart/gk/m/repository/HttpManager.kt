/*
 * Sends every ApiService request: builds the Retrofit service on the address in HTTP_PATH (read
 * at call time, since LanguageActivity sets it), runs the call on the io scheduler and delivers on
 * the main thread. A response whose status is HTTP_SUCCESS_CODE hands its data to the subscriber;
 * any other status reaches HttpSubscriber.onError as "code#message".
 */
package com.calvonex.smart.gk.m.repository

import com.calvonex.smart.gk.m.base.HTTP_PATH
import com.calvonex.smart.gk.m.base.HTTP_SUCCESS_CODE
import com.calvonex.smart.gk.m.bean.ActiveParentBean
import com.calvonex.smart.gk.m.bean.CultureBean
import com.calvonex.smart.gk.m.bean.CultureCateBean
import com.calvonex.smart.gk.m.bean.ExhibitPOI
import com.calvonex.smart.gk.m.bean.ExhibitionBean
import com.calvonex.smart.gk.m.bean.GuideBean
import com.calvonex.smart.gk.m.bean.HomeBean
import com.calvonex.smart.gk.m.bean.MapRoad
import com.calvonex.smart.gk.m.bean.MapService
import com.calvonex.smart.gk.m.bean.NewsParentBean
import com.calvonex.smart.gk.m.bean.OverViewBean
import com.calvonex.smart.gk.m.bean.PlayerBean
import com.calvonex.smart.gk.m.bean.QuanJingBean
import com.calvonex.smart.gk.m.bean.Question
import com.calvonex.smart.gk.m.bean.SearchResultBean
import com.calvonex.smart.gk.m.bean.WebUrlBean
import com.calvonex.smart.gk.m.bean.exhibition_detail_bean
import com.calvonex.smart.gk.m.bean.exhibition_info_bean
import com.calvonex.smart.gk.m.repository.api.ApiResponse
import com.calvonex.smart.gk.m.repository.api.ApiService
import com.calvonex.smart.gk.m.repository.exception.getApiExceptionMessage
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {

    /**
     * The floor_id and map_id value that asks the server for every floor.
     */
    private const val ALL_FLOORS = 0

    /**
     * is_index value that asks for the list page rather than the home page's short index.
     */
    private const val LIST_PAGE = 0

    /**
     * Both are null until the first request. They change only when api() builds a service for a
     * new address.
     */
    private var service: ApiService? = null
    private var serviceUrl: String? = null

    /**
     * Rebuilt when HTTP_PATH has changed since the last call.
     */
    @Synchronized
    private fun api(): ApiService {
        // HTTP_PATH is read once into url, so the reuse check and the build both see the same
        // address even if it is changed meanwhile.
        val url = HTTP_PATH
        val current = service
        // The cached service is reused only when it was built for the same address. After
        // HTTP_PATH is switched to another server, the next call builds a new service, and the
        // calls after that reuse it.
        if (current != null && url == serviceUrl) return current
        // Retrofit's baseUrl throws IllegalArgumentException when the address's path does not end
        // in '/'. That exception is thrown to the caller of the loader, not to the subscriber.
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also {
                    // These are stored only after build and create succeed, so a failed build
                    // keeps the previous service and address.
                    service = it
                    serviceUrl = url
                }
    }

    /**
     * The request runs on an io thread. A response whose code is not HTTP_SUCCESS_CODE becomes an
     * exception inside map, so it reaches the subscriber's onError on the main thread just as a
     * network failure does. RxJava 2 does not let map return null, so a success response without
     * datas also ends in onError.
     */
    private fun <T> Observable<ApiResponse<T>>.deliver(subscriber: HttpSubscriber<T>) {
        subscribeOn(Schedulers.io())
                .map { response ->
                    if (response.code == HTTP_SUCCESS_CODE) response.datas
                    else throw RuntimeException(getApiExceptionMessage(response.code, response.msg))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * Each loader calls api() at call time, so a request started after HTTP_PATH changes goes to
     * the new address.
     */
    fun loadHome(subscriber: HttpSubscriber<HomeBean>) = api().loadHome().deliver(subscriber)

    fun loadExhibitInfo(subscriber: HttpSubscriber<PlayerBean>, exhibit_id: Int) =
            api().loadExhibitInfo(exhibit_id).deliver(subscriber)

    fun loadExhibitions(subscriber: HttpSubscriber<ExhibitionBean>) = api().loadExhibitions().deliver(subscriber)

    fun loadExhibitionInfo(subscriber: HttpSubscriber<exhibition_info_bean>, exhibition_id: Int) =
            api().loadExhibitionInfo(exhibition_id).deliver(subscriber)

    fun loadExhibitList(subscriber: HttpSubscriber<exhibition_detail_bean>, exhibition_id: Int, is_lb: Int, skip: Int, take: Int) =
            api().loadExhibitList(exhibition_id, is_lb, skip, take).deliver(subscriber)

    /**
     * LIST_PAGE fills the first argument so that the paged list is asked for; skip and take pass
     * through unchanged.
     */
    fun loadActiveList(subscriber: HttpSubscriber<ActiveParentBean>, skip: Int, take: Int) =
            api().loadActiveList(LIST_PAGE, skip, take).deliver(subscriber)

    fun loadNewsList(subscriber: HttpSubscriber<NewsParentBean>, skip: Int, take: Int) =
            api().loadNewsList(LIST_PAGE, skip, take).deliver(subscriber)

    /**
     * ALL_FLOORS asks for the exhibit points of every floor instead of one.
     */
    fun reqExhibitsMapId(subscriber: HttpSubscriber<List<ExhibitPOI>>) =
            api().reqExhibitsMapId(ALL_FLOORS).deliver(subscriber)

    fun loadMapList(subscriber: HttpSubscriber<List<GuideBean>>) = api().loadMapList(ALL_FLOORS).deliver(subscriber)

    /**
     * Unlike the all-floor calls above, this passes the caller's map_id, so the result covers that
     * map alone.
     */
    fun mapRoadList(subscriber: HttpSubscriber<List<MapRoad>>, map_id: Int) = api().mapRoadList(map_id).deliver(subscriber)

    fun mapServicePoint(subscriber: HttpSubscriber<List<MapService>>, map_id: Int) =
            api().mapServicePoint(map_id).deliver(subscriber)

    fun loadXuzhi(subscriber: HttpSubscriber<WebUrlBean>) = api().loadXuzhi().deliver(subscriber)

    fun loadZhinan(subscriber: HttpSubscriber<WebUrlBean>) = api().loadZhinan().deliver(subscriber)

    fun loadDeviceNumber(subscriber: HttpSubscriber<String>) = api().loadDeviceNumber().deliver(subscriber)

    fun questionList(subscriber: HttpSubscriber<List<Question>>) = api().questionList().deliver(subscriber)

    /**
     * The subscriber is typed Any, so whatever data a successful response carries is delivered
     * untyped.
     */
    fun feedbackSave(subscriber: HttpSubscriber<Any>, content: String, phone: String) =
            api().feedbackSave(content, phone).deliver(subscriber)

    fun loadOverView(subscriber: HttpSubscriber<OverViewBean>) = api().loadOverView().deliver(subscriber)

    fun loadQuanjingUrl(subscriber: HttpSubscriber<QuanJingBean>) = api().loadQuanjingUrl().deliver(subscriber)

    /**
     * type and keyword are sent unchanged; no trimming or empty check happens here.
     */
    fun search(subscriber: HttpSubscriber<List<SearchResultBean>>, type: Int, keyword: String) =
            api().search(type, keyword).deliver(subscriber)

    fun loadCultrueCates(subscriber: HttpSubscriber<List<CultureCateBean>>) =
            api().loadCultrueCates().deliver(subscriber)

    fun loadCultrue(subscriber: HttpSubscriber<List<CultureBean>>, type_id: Int) =
            api().loadCultrue(type_id).deliver(subscriber)
}
