/*
 * Base fragment that receives options menu callbacks and shares the loading dialog contract with
 * activities.
 */
package com.calvonex.smart.gk.m.base

import android.os.Bundle
import com.calvonex.smart.gk.m.widget.loading.LoadingDialog
import com.calvonex.smart.gk.m.widget.loading.LoadingDialogManager
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : SupportFragment(), LoadingDialogManager, AnkoLogger {

    /**
     * Lazy, so the dialog is built on first use, once _mActivity is set.
     */
    override val loadingDialog by lazy { LoadingDialog(_mActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }
}
