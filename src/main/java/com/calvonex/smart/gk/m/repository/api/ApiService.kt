/*
 * Declares the server endpoints as a Retrofit interface. Each method maps to one relative path,
 * and Retrofit resolves that path against the base URL of the Retrofit instance that creates the
 * service. Arguments become query parameters, except in feedbackSave, whose @FormUrlEncoded marks
 * content and phone as form fields in a POST body. Every method returns an RxJava Observable of an
 * ApiResponse that wraps the parsed payload. Callers read that payload through datas, which throws
 * when the server sends no data. The list endpoints that take skip and take pass both values
 * through unchanged as query parameters. feedbackSave's Any payload leaves its data unbound to a
 * bean type.
 */
package com.calvonex.smart.gk.m.repository.api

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

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 *  说明:  api接口列表
 */
interface ApiService {

    /**
     * 首页数据
     */
    @GET("home")
    fun loadHome(): Observable<ApiResponse<HomeBean>>

    /**
     *馆内导览数据
     */
    @GET("exhibit_info")
    fun loadExhibitInfo(@Query(value = "exhibit_id") exhibit_id:Int): Observable<ApiResponse<PlayerBean>>

    /**
     * 获取展览列表
     */
    @GET("exhibition_list")
    fun loadExhibitions(): Observable<ApiResponse<ExhibitionBean>>

    /**
     * 获取展览详情
     */
    @GET("exhibition_detail")
    fun loadExhibitionInfo(@Query(value = "exhibition_id") exhibition_id:Int): Observable<ApiResponse<exhibition_info_bean>>

    /**
     * 获取展览下藏品列表
     */
    @GET(value = "exhibit_list")
    fun loadExhibitList(@Query(value = "exhibition_id") exhibition_id:Int,
                        @Query(value = "is_lb") is_lb:Int,
                        @Query(value = "skip") skip: Int,
                        @Query(value = "take") take: Int
    ):Observable<ApiResponse<exhibition_detail_bean>>

    /**
     * 获取文艺列表
     */
    @GET(value = "active_list_index")
    fun loadActiveList(
                        @Query(value = "is_index") is_index:Int,
                        @Query(value = "skip") skip: Int,
                        @Query(value = "take") take: Int
    ):Observable<ApiResponse<ActiveParentBean>>

    /**
     * 获取某楼层下所有藏品信息
     * @param map_id
     */
    @GET("map_exhibit")
    fun reqExhibitsMapId(@Query(value = "map_id") map_id:Int): Observable<ApiResponse<List<ExhibitPOI>>>

    /**
     * 地图中的路线
     * @param map_id
     */
    @GET("road_list")
    fun mapRoadList(@Query(value = "map_id") map_id: Int): Observable<ApiResponse<List<MapRoad>>>

    /**
     * 地图中的服务点
     * @param map_id
     */
    @GET("map_service_point")
    fun mapServicePoint(@Query(value = "map_id") map_id: Int): Observable<ApiResponse<List<MapService>>>

    /**
     * 请求参观须知
     */
    @GET("tour_cgxz")
    fun loadXuzhi(): Observable<ApiResponse<WebUrlBean>>

    /**
     * 请求观展指南
     */
    @GET("tour_guide")
    fun loadZhinan(): Observable<ApiResponse<WebUrlBean>>


    /**
     * 新闻列表接口
     */
    @GET(value = "news_list_index")
    fun loadNewsList(@Query(value = "is_index") is_index:Int,
                                     @Query(value = "skip") skip: Int,
                                     @Query(value = "take") take: Int
    ):Observable<ApiResponse<NewsParentBean>>

    /**
     * 馆内导览的楼层列表
     * @param floor_id
     */
    @GET("map_list")
    fun loadMapList(@Query(value = "floor_id") floor_id: Int): Observable<ApiResponse<List<GuideBean>>>

    /**
     * 请求设备编号
     */
    @GET("request_deviceno")
    fun loadDeviceNumber(): Observable<ApiResponse<String>>

    /**
     * 请求反馈列表接口, 不含分页
     */
    @GET(value = "question/question_list_new")
    fun questionList(): Observable<ApiResponse<List<Question>>>


    /**
     * 提交反馈
     */
    @FormUrlEncoded
    @POST(value = "feedback/feedback_save")
    fun feedbackSave(@Field(value = "content")content:String,
                     @Field(value = "phone")phone:String): Observable<ApiResponse<Any>>

    /**
     * 博物馆概述的内容
     */
    @GET("museum_introduction")
    fun loadOverView(): Observable<ApiResponse<OverViewBean>>

    /**
     *获取全景预览地址
     */
    @GET("allimg_list")
    fun loadQuanjingUrl(): Observable<ApiResponse<QuanJingBean>>

    /**
     * 搜索接口
     *@param keyword
     */
    @GET("exhibit_search")
    fun search(@Query(value = "type") type:Int,
               @Query(value = "keyword")keyword:String): Observable<ApiResponse<List<SearchResultBean>>>

    /**
     * Takes no arguments and expects the payload to be a JSON array parsed into CultureCateBean
     * items. An empty array gives an empty list, while a missing data field makes datas throw.
     */
    @GET("culture_type_list")
    fun loadCultrueCates(): Observable<ApiResponse<List<CultureCateBean>>>

    /**
     * Sends type_id as a query parameter, so loadCultrue(3) requests culture_list?type_id=3
     * against the base URL. The payload is parsed into a list of CultureBean.
     */
    @GET("culture_list")
    fun loadCultrue(@Query(value = "type_id")type_id:Int): Observable<ApiResponse<List<CultureBean>>>
}
