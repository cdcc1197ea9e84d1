/*
 * Shows a full-screen splash, asks for storage and location permissions, and only after they are
 * granted waits two seconds before routing to either the guide or the language screen.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.Manifest
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.IS_SHOW_GUIDE
import com.calvonex.smart.gk.m.extend.setFullScreen
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //状态栏
        setFullScreen()

        setContentView(R.layout.activity_splash)

        //运行时权限
        askPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) {
            // Routing runs only inside the grant callback, so nothing navigates away from the
            // splash until the permissions are granted.
            goLanguage()
        }
    }

    private fun goLanguage() {
        // Posted on rootView with a 2000 ms delay, so the navigation runs on the main thread after
        // the splash has been visible for two seconds.
        rootView.postDelayed({
            // A splash already left with back opens nothing.
            if (isFinishing) return@postDelayed
            //判断是否是第一次进入，如果是第一次，那么则启动引导页TipsActivity
            if (IS_SHOW_GUIDE) {
                // The flag is cleared before the guide opens, so later passes through this branch
                // go to LanguageActivity; the guide is started without its back button.
                IS_SHOW_GUIDE = false
                startActivity<TipsActivity>(TipsActivity.SHOW_BACK to false)
            } else {
                startActivity<LanguageActivity>(LanguageActivity.FROM to 0)
            }
            // Finishing here keeps the splash out of the back stack.
            finish()
        }, 2000)
    }
}
