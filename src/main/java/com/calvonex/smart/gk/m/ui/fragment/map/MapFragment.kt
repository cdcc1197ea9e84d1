/*
 * Shows one floor of a tiled indoor map with exhibit markers, lets the user switch floors and
 * overlay routes or service points, and follows beacon numbers reported over BLE to centre and
 * highlight the matching exhibit. After the view is created, initView reads the floor argument and
 * wires the floor picker. getAllPoi then chains into getAllMapInfo, which calls toggleFloor;
 * toggleFloor builds a fresh MyTileView and calls addMarker. mapView, markerViews, nowFloor and
 * the isShowRoute and isShowService flags are shared by all of these and are rebuilt or reset on
 * every floor change. Beacon callbacks reach onNumChange only between onSupportVisible and
 * onSupportInvisible.
 */
package com.calvonex.smart.gk.m.ui.fragment.map

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseFragment
import com.calvonex.smart.gk.m.bean.Exhibit
import com.calvonex.smart.gk.m.bean.ExhibitPOI
import com.calvonex.smart.gk.m.bean.GuideBean
import com.calvonex.smart.gk.m.bean.MapRoad
import com.calvonex.smart.gk.m.bean.MapService
import com.calvonex.smart.gk.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.gk.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity
import com.calvonex.smart.gk.m.view.MyTileView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.qozix.tileview.widgets.ZoomPanLayout
import com.skybeacon.sdk.locate.SKYBeacon
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_map.*

import org.jetbrains.anko.startActivity

class MapFragment : BaseFragment(), OnBleChangeListener {
    private var currentFloor = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * Runs each time the fragment becomes visible, paired with onSupportInvisible, so beacon
     * callbacks and the BLE manager exist only while the map is on screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Registers this fragment so BleObserver delivers onNumChange and onBeaconsChange to it;
        // onSupportInvisible unregisters it.
        BleObserver.registerBleChangeListener(this)
        // 初始化 BleManager
        askPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            // The manager is created only after all four permissions are granted; onSupportInvisible
            // exits it, so each visibility has its own.
            manager = BleManager(
                _mActivity,
                5000,
                2000,
                false,
                MyDefaultConfigFactory(true),
                MyDefaultCalculateFactory(true)
            )
        }
    }

    /**
     * Replaced by a new instance on every toggleFloor, so it must have been set by toggleFloor
     * before any floor entry, marker or route call touches it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapView: MyTileView


    /**
     * Non-null only between the permission grant and the next onSupportInvisible.
     */
    private var manager: BleManager? = null


    /**
     * Called once per view creation; it reads the floor argument, wires the floor picker and
     * starts the data load that ends in the first toggleFloor.
     */
    private fun initView() {
        rvEx.layoutManager = LinearLayoutManager(_mActivity)
        rvEx.adapter = adapter
        routeImg = ImageView(_mActivity)


        // The floor passed to newInstance; with no argument it defaults to 0, which matches no
        // branch below, so the button keeps its layout background.
        nowFloor = arguments!!.getInt("MAPID", 0)
        when (nowFloor) {
            1 -> btn_floor.setBackgroundResource(R.mipmap.ic_btn_1l_click)
            2 -> btn_floor.setBackgroundResource(R.mipmap.ic_btn_2l_click)
            3 -> btn_floor.setBackgroundResource(R.mipmap.ic_btn_3l_click)
            4 -> btn_floor.setBackgroundResource(R.mipmap.ic_btn_4l_click)
        }
        // Toggles the floor dropdown. When opening it, all four entries are shown and the current
        // floor's entry is hidden, so only the other floors can be picked.
        btn_floor.setOnClickListener {
            if (floor_layout.visibility == View.VISIBLE) {
                floor_layout.visibility = View.GONE
            } else {
                when (nowFloor) {
                    1 -> {
                        showFloor()
                        tv_floor_1.visibility = View.GONE
                    }
                    2 -> {
                        showFloor()
                        tv_floor_2.visibility = View.GONE
                    }
                    3 -> {
                        showFloor()
                        tv_floor_3.visibility = View.GONE
                    }
                    4 -> {
                        showFloor()
                        tv_floor_4.visibility = View.GONE
                    }
                }
                floor_layout.visibility = View.VISIBLE
            }
        }
        // Each floor entry closes the dropdown, sets the button image for that floor, clears the
        // current tile view and rebuilds the map for that floor; showFloorDialog triggers these
        // same handlers through performClick.
        tv_floor_1.setOnClickListener {
            floor_layout.visibility = View.GONE
            btn_floor.setBackgroundResource(R.mipmap.ic_btn_1l_click)
            mapView.removeAllViews()
            toggleFloor(1)
        }

        tv_floor_2.setOnClickListener {
            floor_layout.visibility = View.GONE
            btn_floor.setBackgroundResource(R.mipmap.ic_btn_2l_click)
            mapView.removeAllViews()
            toggleFloor(2)
        }
        tv_floor_3.setOnClickListener {
            floor_layout.visibility = View.GONE
            btn_floor.setBackgroundResource(R.mipmap.ic_btn_3l_click)
            mapView.removeAllViews()

            toggleFloor(3)
        }
        tv_floor_4.setOnClickListener {
            floor_layout.visibility = View.GONE
            btn_floor.setBackgroundResource(R.mipmap.ic_btn_4l_click)
            mapView.removeAllViews()

            toggleFloor(4)
        }
        // An empty listener makes the list panel clickable, so taps on it are consumed by the
        // panel and are not passed to views behind it.
        llExList.setOnClickListener { }

        // Starts the load chain: POIs first, then the map list, and only then the first floor is
        // drawn.
        getAllPoi()
    }


    /**
     * Fills allPoi with the server's POIs, replacing the old contents, and only on success moves
     * on to getAllMapInfo, so markers never draw before POIs exist.
     */
    private fun getAllPoi() {
        HttpManager.reqExhibitsMapId(HttpSubscriber(object : OnResultCallBack<List<ExhibitPOI>> {
            override fun onSuccess(t: List<ExhibitPOI>) {
                allPoi.clear()
                allPoi.addAll(t)
                getAllMapInfo()
            }

            override fun onError(code: Int, errorMsg: String) {
                // Errors whose message starts with this fixed prefix show the app's net_error
                // string; any other error message is shown as is.
                if (errorMsg.startsWith("网络"))
                    Toast.makeText(_mActivity, getString(R.string.net_error), Toast.LENGTH_SHORT)
                        .show()
                else
                    Toast.makeText(_mActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }

        }, lifecycle))
    }


    /**
     * Mirrors cbRoute; toggleFloor reads it to uncheck the box, and unchecking removes routeImg
     * through the listener.
     */
    var isShowRoute = false

    /**
     * Mirrors cbService and decides whether beacon highlighting runs; while it is true,
     * onNumChange and resetMarkers do nothing.
     */
    var isShowService = false

    var firstMAPID = 0

    /**
     * The last beacon number handled by onNumChange; -1 means none, so the next number is always
     * processed.
     */
    private var lastNum = -1
    /**
     * Loads every floor's map metadata into mapList and draws nowFloor. The checkbox listeners are
     * attached only here, so before this call succeeds, toggling the route or service box does
     * nothing.
     */
    private fun getAllMapInfo() {
        HttpManager.loadMapList(
            HttpSubscriber(object : OnResultCallBack<List<GuideBean>> {
                override fun onSuccess(t: List<GuideBean>) {
                    mapList.clear()
                    mapList.addAll(t)
                    toggleFloor(nowFloor)
                    // Checking fetches and overlays the route image for the current floor;
                    // unchecking removes that single shared routeImg from the tile view.
                    cbRoute.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                        if (isChecked) {
                            mapRoadList()
                        } else {
                            mapView.removeView(routeImg)
                        }
                        isShowRoute = isChecked
                    }

                    // Checking replaces exhibit markers with service-point markers; unchecking
                    // rebuilds the exhibit markers, since addMarker first clears everything in
                    // markerViews.
                    cbService.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                        if (isChecked) {
                            showService()
                            isShowService = true
                        } else {
                            addMarker()
                            isShowService = false
                        }
                    }

                }

                override fun onError(code: Int, errorMsg: String) {
                    if (errorMsg.startsWith("网络"))
                        Toast.makeText(
                            _mActivity,
                            getString(R.string.net_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(_mActivity, errorMsg, Toast.LENGTH_SHORT).show()
                }
            }, lifecycle)
        )
    }

    /**
     * Rebuilds the whole map for one floor. If service markers are showing, unchecking cbService
     * fires its listener, which calls addMarker and clears isShowService; removeAllMarkers then
     * empties the list again before the old view is dropped.
     */
    fun toggleFloor(floor: Int) {
        if (isShowService) {
            cbService.isChecked = false
            removeAllMarkers()

        }
        nowFloor = floor
        // The old tile view is discarded and a new one is created, so any marker or overlay on the
        // old view is lost and markerViews must already be empty.
        flMap.removeAllViews()
        mapView = MyTileView(_mActivity)
        val filter = mapList.filter {
            it.map_id == floor
        }
        // When no GuideBean has this map_id, flMap stays empty and the new mapView is never
        // attached or given markers.
        if (filter.isEmpty()) return
        val guideBean = filter[0]
        val imageView = ImageView(_mActivity)

        // A single full image is placed at child index 0 as the first layer of the new view,
        // separate from the tiles.
        Picasso.with(_mActivity).load(guideBean.wp_map_path + "/img.png")
            .into(imageView)
        mapView.addView(imageView, 0)

        // Sets the map's size from the GuideBean's width and height and limits zoom to between 0.5
        // and 3.
        mapView.setSize(guideBean.width, guideBean.height)
        mapView.setScaleLimits(0.5f, 3f)
        // Registers four tile sets for scales 1, 0.5, 0.25 and 0.125, each under the floor's
        // wp_map_path; the tile view fills in the two %d placeholders for each tile it requests.
        mapView.addDetailLevel(1f, "${guideBean.wp_map_path}/1_1000_%d_%d.png")
        mapView.addDetailLevel(0.5f, "${guideBean.wp_map_path}/1_500_%d_%d.png")
        mapView.addDetailLevel(0.25f, "${guideBean.wp_map_path}/1_250_%d_%d.png")
        mapView.addDetailLevel(0.125f, "${guideBean.wp_map_path}/1_125_%d_%d.png")
        mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())
        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE)
        // Starts at 0.5, the lower zoom limit, which matches the 0.5 detail level.
        mapView.scale = 0.5f
        // Unchecking fires the cbRoute listener, which removes routeImg and resets isShowRoute, so
        // a new floor never opens with a route overlay.
        if (isShowRoute) {
            cbRoute.isChecked = false
        }
        // Hides the exhibit list whenever MyTileView calls its remove callback.
        mapView.setRemoveListListener(object : MyTileView.RemoveListListener {
            override fun remove() {
                llExList.visibility = View.GONE
            }
        })
        flMap.addView(mapView)
        // Adds the exhibit markers for the new floor, which sits in nowFloor from the assignment
        // above.
        addMarker()
    }

    /**
     * Every POI from the server for all floors; addMarker and onNumChange filter it by floor and
     * by beacon number.
     */
    var allPoi: MutableList<ExhibitPOI> = mutableListOf()

    private var mapList: MutableList<GuideBean> = mutableListOf()

    /**
     * Every marker view currently on mapView, both exhibit and service markers, so
     * removeAllMarkers can clear either kind.
     */
    private var markerViews: MutableList<View> = mutableListOf()

    /**
     * The floor shown now; -1 until initView reads the argument, then set by each toggleFloor.
     */
    private var nowFloor = -1

    /**
     * Clears existing markers and adds one marker per POI on nowFloor. Each marker is tracked in
     * markerViews and tagged with its POI.
     */
    fun addMarker() {
        removeAllMarkers()

        // POIs with no exhibits are skipped, and a POI's floor is taken from its first exhibit's
        // map_id.
        allPoi.filter {
            it.exhibit.size > 0
        }.filter {
            it.exhibit[0].map_id == nowFloor
        }.forEach { poi ->
            val markerView = View.inflate(context, R.layout.marker_layout_map, null)
            val tvNum = markerView.findViewById<TextView>(R.id.tvExNum)
            val markerImg = markerView.findViewById<ImageView>(R.id.ivMarker)
            val tvName = markerView.findViewById<TextView>(R.id.tvName)
            tvNum.textSize = 11F
            // A POI with several exhibits shows its exhibit count instead of an icon. Tapping the
            // count opens the exhibit list for that POI.
            if (poi.exhibit.size > 1) {
                markerImg.visibility = View.GONE
                tvNum.visibility = View.VISIBLE
                tvNum.text = "${poi.exhibit.size}"
                // Names are appended one after another with no separator into the same TextView.
                poi.exhibit.forEach {
                    tvName.append(it.exhibit_name)
                }
                tvNum.setOnClickListener {
                    llExList.visibility = View.VISIBLE
                    showList(poi)
                }
            } else {
                tvName.text = poi.exhibit[0].exhibit_name
                val exhibit = poi.exhibit[0]
                markerImg.visibility = View.VISIBLE
                tvNum.visibility = View.GONE
                // Loads the single exhibit's first icon at 113 by 141 px, bypassing Picasso's
                // memory cache both for reading and for storing.
                Picasso.with(_mActivity).load(exhibit.exhibit_icon1)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(113, 141)
                    .into(markerImg)
                markerImg.setOnClickListener {
                    _mActivity.startActivity<PlayerActivity>(PlayerActivity.ID to poi.exhibit[0].exhibit_id)
                }
            }
            // The tag lets onNumChange and resetMarkers find the POI behind a marker view.
            markerView.tag = poi
            // The anchor of -0.5 and -0.75 centres the marker horizontally on (x, y) and shifts it
            // up by three quarters of its height.
            mapView.addMarker(markerView, poi.x, poi.y, -0.5F, -0.75F)
            markerViews.add(markerView)
        }

    }

    /**
     * Rounds to the nearest pixel; at density 2.0, 220 dp gives 220 × 2 + 0.5 = 440.5, which
     * truncates to 440.
     */
    fun dip2px(dpValue: Float): Int {
        return (dpValue * _mActivity.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Fills the exhibit list panel with one POI's exhibits. Tapping a row opens PlayerActivity
     * with that row's exhibit_id.
     */
    fun showList(poi: ExhibitPOI) {
        val layoutParams = llExList.layoutParams
        // The panel is 220 dp tall for exactly two exhibits and 300 dp tall for any other count.
        if (poi.exhibit.size == 2) {
            layoutParams.height = dip2px(_mActivity, 220f)
        } else {
            layoutParams.height = dip2px(_mActivity, 300f)
        }
        adapter.setNewData(poi.exhibit)
        adapter.notifyDataSetChanged()
        // The listener is replaced on each call, so position always indexes the exhibits of the
        // POI shown last.
        adapter.setOnItemClickListener { adapter, view, position ->
            _mActivity.startActivity<PlayerActivity>(PlayerActivity.ID to poi.exhibit[position].exhibit_id)
        }
    }

    /**
     * Removes every tracked marker from the current mapView and empties the list, so calling it
     * twice in a row is harmless.
     */
    private fun removeAllMarkers() {
        for (position in markerViews){
            mapView.removeMarker(position)
        }
        markerViews.clear()
    }

    /**
     * Swaps exhibit markers for service points on nowFloor. The request starts after the exhibit
     * markers are already gone.
     */
    fun showService() {
        removeAllMarkers()

        HttpManager.mapServicePoint(
            HttpSubscriber(object : OnResultCallBack<List<MapService>> {
                override fun onSuccess(t: List<MapService>) {



                    // Each service point is added as a marker centred on (x, y) and tracked in
                    // markerViews. These markers have no POI tag, so beacon code ignores them.
                    t.forEach { mapService ->
                        val imageView = ImageView(_mActivity)
                        Picasso.with(_mActivity).load(mapService.img)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(imageView)
                        mapView.addMarker(imageView, mapService.x, mapService.y, -0.5F, -0.5F)
                        markerViews.add(imageView)
                    }

                }

                override fun onError(code: Int, errorMsg: String) {
                    if (errorMsg.startsWith("网络"))
                        Toast.makeText(
                            _mActivity,
                            getString(R.string.net_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(_mActivity, errorMsg, Toast.LENGTH_SHORT).show()
                }

            }, lifecycle),
            nowFloor
        )

    }

    /**
     * One ImageView, created in initView, reused as the route overlay for every floor and every
     * check of cbRoute.
     */
    lateinit var routeImg: ImageView

    /**
     * Shows a loading dialog; both the success and error callbacks hide it again. The route is
     * requested for nowFloor.
     */
    fun mapRoadList() {
        showLoadingDialog(_mActivity)
        HttpManager.mapRoadList(
            HttpSubscriber(object : OnResultCallBack<List<MapRoad>> {
                override fun onSuccess(t: List<MapRoad>) {
                    hideLoadingDialog()
                    // Only the first route returned is drawn.
                    if (t.isNotEmpty()) {
                        Picasso.with(_mActivity).load(t[0].road_img)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(routeImg)
                    }
                    // Added at child index 3 of the tile view even when the list is empty, in
                    // which case routeImg keeps whatever image it last held.
                    mapView.addView(routeImg,3)
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    if (errorMsg.startsWith("网络"))
                        Toast.makeText(
                            _mActivity,
                            getString(R.string.net_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    else
                        Toast.makeText(_mActivity, errorMsg, Toast.LENGTH_SHORT).show()
                }

            }, lifecycle),
            nowFloor
        )
    }


    companion object {
        /**
         * Stores mapid under "MAPID", the key initView reads to pick the starting floor.
         */
        fun newInstance(mapid: Int): MapFragment {
            val args = Bundle()
            val fragment = MapFragment()
            fragment.arguments = args
            args.putInt("MAPID", mapid)
            return fragment
        }
    }

    /**
     * Stops beacon delivery and shuts down the BLE manager; the next onSupportVisible creates a
     * new one.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        BleObserver.unregisterBleChangeListener(this)
        manager?.exit()
        manager = null
    }

    /**
     * Makes all four floor entries visible; the btn_floor handler then hides the entry for the
     * current floor.
     */
    fun showFloor() {
        tv_floor_1.visibility = View.VISIBLE
        tv_floor_2.visibility = View.VISIBLE
        tv_floor_3.visibility = View.VISIBLE
        tv_floor_4.visibility = View.VISIBLE
    }

    /**
     * Same rounding as the public dip2px, but with the density taken from the given context.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Handles a beacon number reported over BLE. A number matching a POI on another floor offers a
     * floor switch. A number on this floor centres the map on the matching markers and enlarges
     * them.
     */
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        // Beacon highlighting is paused while service points replace the exhibit markers.
        if (isShowService) return
        // Consecutive reports of the same number are ignored until showFloorDialog resets lastNum
        // to -1.
        if (lastNum == num)
            return
        lastNum = num
        if (allPoi.any { it.rfid_num == num && it.exhibit.isNotEmpty() }) {
            allPoi.filter { it.rfid_num == num && it.exhibit.isNotEmpty() }.apply {
                // Only the first POI with this beacon number and its first exhibit decide the
                // floor; POIs with no exhibits are skipped, as addMarker drops them.
                if (this[0].exhibit[0].map_id != nowFloor) {
                    showFloorDialog(this[0].exhibit[0].map_id)
                    return
                }
            }
            // Only views tagged with an ExhibitPOI are considered. resetMarkers runs inside the
            // loop, so when several markers share this number, only the last one stays
            // highlighted.
            markerViews.forEach {
                if (it.tag is ExhibitPOI) {
                    val exhibitPOI = it.tag as ExhibitPOI
                    if (exhibitPOI.rfid_num == num) {
                        mapView.scrollToAndCenter(exhibitPOI.x, exhibitPOI.y)
                        resetMarkers()
                        // The highlight style depends on exhibit_count: a count marker gets 22 sp
                        // text and the marked background, and a single-exhibit marker loads
                        // exhibit_icon2 at 150 by 188 px.
                        if (exhibitPOI.exhibit_count > 1) {
                            val exNum = it.findViewById<TextView>(R.id.tvExNum)
                            exNum.textSize = 22F
                            it.findViewById<TextView>(R.id.tvExNum)
                                .setBackgroundResource(R.mipmap.ic_map_markered)
                        } else {
                            Picasso.with(_mActivity)
                                .load(exhibitPOI.exhibit[0].exhibit_icon2)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .resize(150, 188)
                                .into(it.findViewById<ImageView>(R.id.ivMarker))
                        }
                    }

                }
            }


        }
    }

    /**
     * Puts every tagged marker back to its normal look: count markers go back to 11 sp text and
     * the plain background.
     */
    private fun resetMarkers() {
        if (isShowService) return

        markerViews.forEach {
            if (it.tag is ExhibitPOI) {
                val exhibitPOI = it.tag as ExhibitPOI
                if (exhibitPOI.exhibit_count > 1) {
                    val exNum = it.findViewById<TextView>(R.id.tvExNum)
                    exNum.textSize = 11F
                    it.findViewById<TextView>(R.id.tvExNum)
                        .setBackgroundResource(R.mipmap.ic_map_marker)
                } else {
                    // Restores the marker's exhibit_icon1 with Glide at the view's own size, whereas
                    // addMarker loaded it at 113 by 141; the highlight uses exhibit_icon2 at 150
                    // by 188.
                    Glide.with(_mActivity)
                        .load(exhibitPOI.exhibit[0].exhibit_icon1)
                        .into(it.findViewById<ImageView>(R.id.ivMarker))
                }

            }

        }
    }

    /**
     * Set while the floor-change dialog is open, so repeated beacon reports do not stack dialogs;
     * only the dialog's two buttons clear it.
     */
    var showDialog =false

    /**
     * Asks whether to switch to the floor where the detected exhibit sits. The dialog cannot be
     * dismissed by tapping outside it, so the flag is always reset through a button.
     */
    private fun showFloorDialog(floor: Int) {
        if (showDialog) return
        showDialog = true
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_change_floor)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<TextView>(R.id.tvFloor).text =
                        String.format(_mActivity.resources.getString(R.string.map_other_floor_tip),floor.toString())
                    holder.getView<TextView>(R.id.tvSure).setOnClickListener {
                        // Resetting lastNum lets the same beacon be handled again once the new
                        // floor is showing.
                        lastNum = -1//清空
                        // For floors 1 to 4 this runs that entry's click handler, which also calls
                        // toggleFloor; for any other floor only the direct toggleFloor below runs.
                        when (floor) {
                            1 -> tv_floor_1.performClick()
                            2 -> tv_floor_2.performClick()
                            3 -> tv_floor_3.performClick()
                            4 -> tv_floor_4.performClick()
                        }
                        mapView.removeAllViews()
                        toggleFloor(floor)
                        showDialog = false
                        dialog.dismiss()
                    }
                    holder.getView<ImageView>(R.id.ivCancle).setOnClickListener {
                        showDialog = false
                        dialog.dismiss()
                    }
                }

            })
            .setOutCancel(false)
            .setDimAmount(0.7f)
            .show(fragmentManager)
    }

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {

    }

    /**
     * Created on first use in initView and shared by every showList call.
     */
    private val adapter: MapExhibitAdapter by lazy {
        MapExhibitAdapter()
    }

    /**
     * Binds one Exhibit per row of the list panel: its name, its content text and its list image,
     * loaded with Glide.
     */
    inner class MapExhibitAdapter() :
        BaseQuickAdapter<Exhibit, BaseViewHolder>(R.layout.item_rv_map) {
        override fun convert(helper: BaseViewHolder, item: Exhibit) {
            helper.setText(R.id.tvName, item.exhibit_name)
            helper.setText(R.id.tvDes, item.content)
            val ivIcon = helper.getView<ImageView>(R.id.iv)
            Glide.with(mContext)
                .load(item.exhibit_list_app)
                .into(ivIcon)
        }

    }
}
