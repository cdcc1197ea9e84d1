/*
 * Starts the app process: it stores itself as the shared instance, then sets up the X5 web engine
 * and crash reporting.
 */
package com.calvonex.smart.gk.m.base

import android.support.multidex.MultiDexApplication
import com.calvonex.smart.gk.m.tools.SharedPreferencesExtends
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk

class BaseApp : MultiDexApplication() {
    companion object {
        var instance: BaseApp by SharedPreferencesExtends.notNullSingleValue()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because the preference-backed settings in BaseConfig read
        // BaseApp.instance.
        instance = this
        initTbsX5()
        initBugly()
    }

    private fun initTbsX5() {
        QbSdk.initX5Environment(applicationContext, null)
    }

    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext, "", true)
    }
}
