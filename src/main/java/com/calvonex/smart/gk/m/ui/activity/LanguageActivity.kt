/*
 * Lets the user pick one of four interface languages, then opens MainActivity. The choice is
 * stored in the shared language_name and language globals and applied to both this activity and
 * the application context. onCreate also sets the shared HTTP_PATH, so it is in place before later
 * screens send requests. The FROM extra controls both the back arrow and how MainActivity is
 * launched: zero or absent means first entry, and any other value means the screen was reopened
 * from inside the app.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.base.BaseApp
import com.calvonex.smart.gk.m.base.HTTP_BASE_URL_IN
import com.calvonex.smart.gk.m.base.HTTP_BASE_URL_OUT
import com.calvonex.smart.gk.m.base.HTTP_PATH
import com.calvonex.smart.gk.m.base.SSID
import com.calvonex.smart.gk.m.base.language
import com.calvonex.smart.gk.m.base.language_name
import com.calvonex.smart.gk.m.lan.AppLanguageUtils

import org.jetbrains.anko.startActivity

class LanguageActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key holding an int. Any nonzero value marks the screen as opened from
         * within the app.
         */
        val FROM = "LanguageActivity:LanguageActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolBar()
        initView()
        setHttp()
    }

    // Picks the API host depending on the connected Wi-Fi network
    private fun setHttp() {
        val wifiManager: WifiManager = application?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // The platform reports the SSID wrapped in double quotes, so they are stripped before the
        // comparison. Any other network name, or no Wi-Fi at all, falls to the else branch.
        val ssid = wifiInfo.ssid.replace("\"", "")
        if (ssid == SSID) {
            HTTP_PATH = HTTP_BASE_URL_IN
        } else {
            HTTP_PATH = HTTP_BASE_URL_OUT
        }
        // The JVM system property museum.api.url, when set, points the app at another server.
        System.getProperty("museum.api.url")?.let { HTTP_PATH = it }
    }

    private fun initView() {
        if (intent.getIntExtra(FROM, 0) != 0) {
            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.language_select)
        findViewById<TextView>(R.id.tv_ch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The string code goes to locale switching and the number to the shared language
                // field. MainActivity maps 1 to 4 back to a locale when it starts.
                setLanguage("zh", 1)
            }
        })
        findViewById<TextView>(R.id.tv_en).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setLanguage("en", 2)
            }
        })
        findViewById<TextView>(R.id.tv_ja).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setLanguage("ja", 3)
            }
        })
        findViewById<TextView>(R.id.tv_ko).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setLanguage("ko", 4)
            }
        })
    }

    private fun setLanguage(languageCode: String, type: Int) {
        language_name = languageCode
        language = type
        AppLanguageUtils.changeAppLanguage(this, languageCode)
        // Also applied to the application object, so contexts other than this activity pick up the
        // same locale.
        AppLanguageUtils.changeAppLanguage(BaseApp.instance, languageCode)
        goHome()
    }

    private fun goHome() {
        if (intent.getIntExtra(FROM, 0) == 0) {
            startActivity<MainActivity>()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task drops the existing MainActivity and back stack. The new
            // MainActivity is then created fresh and reads language again.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }
}
