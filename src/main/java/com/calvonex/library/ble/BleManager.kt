/*
 * Configures the SKYBeaconManager singleton, ranges beacons, forwards each batch to BleObserver,
 * and ties scanning to Bluetooth state. The constructor does all setup: scan settings, the ranging
 * listener, a receiver for adapter state changes, then enabling Bluetooth and starting the scan
 * service. Each batch goes through the configFactory filter chain, is published, and is passed to
 * calculateFactory for a number. exit() stops ranging and unregisters the receiver.
 */
package com.calvonex.library.ble

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.calculate.DefaultCalculateFactory
import com.calvonex.library.ble.config.BasicConfigFactory
import com.calvonex.library.ble.config.DefaultConfigFactory
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.util.BeaconPlatform
import com.skybeacon.sdk.RangingBeaconsListener
import com.skybeacon.sdk.ScanServiceStateCallback
import com.skybeacon.sdk.locate.SKYBeacon
import com.skybeacon.sdk.locate.SKYBeaconManager
import com.skybeacon.sdk.locate.SKYRegion

class BleManager(
    context: Context,
    cacheTimeMillisecond: Int = 5000,// 设置信标的缓存时间(毫秒)
    scanTimerIntervalMillisecond: Int = 1000,// 设置扫描信标的时间间隔(毫秒)
    isMinor: Boolean = false,
    configFactory: BasicConfigFactory = DefaultConfigFactory(isMinor),
    calculateFactory: BasicCalculateFactory = DefaultCalculateFactory(isMinor)
) {
    private var mContext: Context = context
    private var mBleStatusReceiver: BleStatusReceiver? = null
    /**
     * startRanging and stopRanging both use this one instance, so ranging starts and stops on the
     * same region; every field except the id is null.
     */
    internal val ALL_SEEKCY_BEACONS_REGION = SKYRegion("rid_all", null, null, null, null)

    private var mPlatform: BeaconPlatform = BeaconPlatform.get()

    init {
        // 初始化扫描服务
        SKYBeaconManager.getInstance().init(context)
        SKYBeaconManager.getInstance().setCacheTimeMillisecond(cacheTimeMillisecond)
        SKYBeaconManager.getInstance().setScanTimerIntervalMillisecond(scanTimerIntervalMillisecond)
        // 加密扫描
        SKYBeaconManager.getInstance().decryptScan = true
        // 扫描信标收听器
        SKYBeaconManager.getInstance()
            .setRangingBeaconsListener(object : RangingBeaconsListener {
                override fun onRangedBeacons(
                    skyRegion: SKYRegion,
                    beacons: List<*>
                ) {
                    // Each element is cast to SKYBeacon, so a batch holding any other type throws
                    // ClassCastException here.
                    val basicBeacons = configFactory.getBeacons(beacons.map { it as SKYBeacon })
                    mPlatform.execute { BleObserver.notifyBeaconsChange(basicBeacons.filter()) }
                    // filter() is called again here, so the whole filter chain runs a second time
                    // rather than reusing the list published above.
                    val result =
                        calculateFactory.calculate(basicBeacons.filter())
                    // A num of -1 marks no result; then only the beacon list is published and no
                    // number change is sent.
                    if (result.num != -1) {
                        mPlatform.execute {
                            BleObserver.notifyNumChange(
                                result.num,
                                result.rssi,
                                result.distance
                            )
                        }
                    }
                }

                override fun onRangedBeaconsMultiIDs(
                    skyRegion: SKYRegion,
                    beacons: List<*>
                ) {
                }

                override fun onRangedNearbyBeacons(
                    skyRegion: SKYRegion,
                    beacons: List<*>
                ) {

                }
            })
        // The receiver is registered before Bluetooth may be enabled, so the STATE_ON broadcast
        // that follows enable() reaches it and starts ranging.
        initBleStatus()
        verifyBluetooth()
    }

    /**
     * 检测蓝牙是否打开
     */
    private fun verifyBluetooth() {
        val isOpen = SKYBeaconManager.getInstance().isBluetoothEnable
        if (!isOpen) {
            // 蓝牙没打开
            //启动蓝牙
            BluetoothAdapter.getDefaultAdapter().enable()
        }
        // This runs whether or not Bluetooth was just enabled; if Bluetooth was off, the
        // receiver's STATE_ON handling starts ranging again once it is on.
        startRanging()
    }

    /**
     * 搜索信标
     */
    private fun startRanging() {
        SKYBeaconManager.getInstance().startScanService(object : ScanServiceStateCallback {
            override fun onServiceConnected() {
                // Ranging is started from the connection callback rather than directly, so it
                // waits for the scan service to connect.
                SKYBeaconManager.getInstance().startRangingBeacons(ALL_SEEKCY_BEACONS_REGION)
            }

            override fun onServiceDisconnected() {
            }
        })
    }

    private fun stopRanging() {
        SKYBeaconManager.getInstance().stopScanService()
        SKYBeaconManager.getInstance().stopRangingBeasons(ALL_SEEKCY_BEACONS_REGION)
    }

    /**
     * 退出回调
     */
    fun exit() {
        stopRanging()
        mContext.unregisterReceiver(mBleStatusReceiver)
    }

    /**
     * 注册蓝牙状态变更广播接收器
     *
     */
    private fun initBleStatus() {
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        mBleStatusReceiver = BleStatusReceiver()
        mContext.registerReceiver(mBleStatusReceiver, filter)
    }

    /**
     * 蓝牙状态监听
     */
    inner class BleStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                val blueState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )
                // Intermediate states such as turning on or turning off, and the ERROR default
                // when the extra is missing, match neither branch and are ignored.
                when (blueState) {
                    BluetoothAdapter.STATE_ON -> startRanging()
                    BluetoothAdapter.STATE_OFF -> stopRanging()
                }
            }
        }
    }
}
