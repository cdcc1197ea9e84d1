/*
 * Smooths beacon detections over a sliding window of five. Each call adds the first beacon of the
 * list, and once five are held it finds the major value (or minor, when isMinor) seen most often.
 * If that value occurs at least three times, it returns the averaged rssi and distance, stores the
 * value in maxBeaconNum and drops the oldest entry. Otherwise it drops the two oldest entries and
 * returns an empty result. Calls made before the window fills also return an empty result.
 */
package com.calvonex.smart.gk.m.factory

import android.util.SparseArray
import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.calculate.CalculateResult
import com.skybeacon.sdk.locate.SKYBeacon

class MyDefaultCalculateFactory(private val isMinor:Boolean=false):BasicCalculateFactory{

    var maxBeaconNum:Int=-1

    var operationBeacons:MutableList<SKYBeacon> = mutableListOf()

    override fun calculate(beacons: List<SKYBeacon>): CalculateResult {
        if(beacons.size<1){
            return CalculateResult()
        }
        operationBeacons.add(beacons[0])
        // The exact check holds because each full pass removes one or two entries, so the window
        // refills to five.
        if(operationBeacons.size!=5){
            return CalculateResult()
        }

        //count the occurrences of each beacon num
        val numSparseArray=SparseArray<Int>(5)
        for (operationBeacon in operationBeacons){
            val num=if(isMinor)operationBeacon.minor else operationBeacon.major
            if(numSparseArray.get(num)!=null){
                numSparseArray.put(num,numSparseArray.get(num)+1)
            }else{
                numSparseArray.put(num,1)
            }
        }

        //find the highest occurrence count
        val maxCount:Int=run {
            var temp=0
            for (index in 0..(numSparseArray.size()-1)){
                if(temp<= numSparseArray.valueAt(index)){
                    temp= numSparseArray.valueAt(index)
                }
            }
            temp
        }
        if(maxCount>=3){
            // max num exists
            //get the average data
            val maxNum=numSparseArray.keyAt(numSparseArray.indexOfValue(maxCount))
            var distance=0.0
            var rssi=0

            for (operationBeacon in operationBeacons){
                val num=if(isMinor)operationBeacon.minor else operationBeacon.major
                if(num==maxNum){
                    distance+=operationBeacon.distance
                    rssi+=operationBeacon.rssi
                }
            }
            operationBeacons.removeAt(0)
            maxBeaconNum=maxNum
            // Integer division truncates rssi. For example, -70, -71 and -73 sum to -214, which
            // gives -71.
            return CalculateResult(maxNum,rssi/maxCount,distance/maxCount)
        }else{
            //remove the first and second item
            operationBeacons.removeAt(0)
            operationBeacons.removeAt(0)
            return CalculateResult()
        }

    }
}
