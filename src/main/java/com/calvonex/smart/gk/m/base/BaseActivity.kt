/*
 * Gives every activity a shared shell. activity_root with its toolbar is set first, the screen is
 * locked to portrait, and the subclass layout from getLayoutId is inflated into rootContainer; the
 * loading dialog is built only on first use.
 */
package com.calvonex.smart.gk.m.base

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.extend.setPortrait
import com.calvonex.smart.gk.m.lan.AppLanguageUtils
import com.calvonex.smart.gk.m.widget.loading.LoadingDialog
import com.calvonex.smart.gk.m.widget.loading.LoadingDialogManager
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : SupportActivity(), LoadingDialogManager, AnkoLogger {

    override val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)
        setPortrait()
        // Must follow setContentView, since rootContainer only exists once activity_root is set.
        initRootContainer()
    }

    private fun initRootContainer() {
        val rootContainer = findViewById<FrameLayout>(R.id.rootContainer)
        // Inflating with a null parent means the layout_ attributes on the child's root element
        // are not applied.
        rootContainer.addView(LayoutInflater.from(this).inflate(getLayoutId(), null))
    }

    abstract fun getLayoutId(): Int

    protected fun hideToolBar() {
        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
    }

    protected fun setToolbar(title: String) {
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = title
            isSelected = true
        }
        findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                finish()
            }
        }
    }

    protected fun getToolBar() = findViewById<Toolbar>(R.id.toolbar)

    override fun attachBaseContext(newBase: Context) {
        // language_name is read from preferences through BaseApp.instance, which the Application
        // onCreate has already set before any activity attaches.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, language_name))
    }
}
