/*
 * Hosts five bottom-tab fragments and a player connection, and applies the language number stored
 * by LanguageActivity before any tab text is set. onCreate builds the player delegate, then the
 * fragments, then the navigation listener, and fetches a device number if none is stored yet. Tab
 * taps only switch which preloaded fragment is visible, so the fragments are never recreated.
 * search is public so other screens can call it, and back presses need two taps within two seconds
 * to quit.
 */
package com.calvonex.smart.gk.m.ui.activity

import android.os.Bundle
import android.widget.Toast

import com.calvonex.frame.hdplayer.IPlayerConnection
import com.calvonex.frame.hdplayer.PlayerConnectionDelegate
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.base.BaseActivity
import com.calvonex.smart.gk.m.base.device_num
import com.calvonex.smart.gk.m.base.language
import com.calvonex.smart.gk.m.bean.SearchResultBean
import com.calvonex.smart.gk.m.extend.centerCustomToast
import com.calvonex.smart.gk.m.repository.HttpManager
import com.calvonex.smart.gk.m.repository.callback.OnResultCallBack
import com.calvonex.smart.gk.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.gk.m.ui.fragment.CultureFragment
import com.calvonex.smart.gk.m.ui.fragment.ExhibitionFragment
import com.calvonex.smart.gk.m.ui.fragment.GuideFragment
import com.calvonex.smart.gk.m.ui.fragment.HomeFragment
import com.calvonex.smart.gk.m.ui.fragment.MineFragment
import com.calvonex.smart.gk.m.widget.BottomNavigationViewHelper
import com.calvonex.smart.jsyz.m.tools.LanguageTool

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.ISupportFragment

import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(), IPlayerConnection {

    /**
     * Created in onCreate and handed out through getPlayerDelegate. Because it is lateinit,
     * reading it before onCreate throws.
     */
    private lateinit var mDelegate: PlayerConnectionDelegate

    companion object {
        private const val HOME = 0
        private const val GUIDE = 1
        private const val EXHIBITION = 2
        private const val WENCHUANG = 3
        private const val MINE = 4
    }

    /**
     * Indexed by the constants above. The slot order must match the order passed to
     * loadMultipleRootFragment, where index 0 picks the tab shown first.
     */
    private val mainFragments = arrayOfNulls<ISupportFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any value outside 1 to 4 leaves the current locale untouched.
        when (language) {
            1 -> LanguageTool.configLanguage(this, LanguageTool.Chinese)
            2 -> LanguageTool.configLanguage(this, LanguageTool.English)
            3 -> LanguageTool.configLanguage(this, LanguageTool.Japanese)
            4 -> LanguageTool.configLanguage(this, LanguageTool.Korean)
        }
        mDelegate = PlayerConnectionDelegate(this)
        mDelegate.onCreate(savedInstanceState)
        hideToolBar()
        initFragments()
        initBottomNavigationView()
        loadDeviceNumber()
        // Titles are read from string resources after the locale is configured above, so the tab
        // labels use the chosen language.
        bottomNavigationView.menu.getItem(0).title = getString(R.string.tab_home)
        bottomNavigationView.menu.getItem(1).title = getString(R.string.tab_guide)
        bottomNavigationView.menu.getItem(2).title = getString(R.string.tab_exhibition)
        bottomNavigationView.menu.getItem(3).title = getString(R.string.tab_wenchuang)
        bottomNavigationView.menu.getItem(4).title = getString(R.string.tab_mine)
    }

    /**
     * After a recreation the fragment manager already holds the tabs, so those are taken again
     * rather than loaded a second time.
     */
    private fun initFragments() {
        val restoredHome = findFragment(HomeFragment::class.java)
        mainFragments[HOME] = restoredHome ?: HomeFragment.newInstance()
        mainFragments[GUIDE] = findFragment(GuideFragment::class.java) ?: GuideFragment.newInstance()
        mainFragments[EXHIBITION] = findFragment(ExhibitionFragment::class.java) ?: ExhibitionFragment.newInstance()
        mainFragments[WENCHUANG] = findFragment(CultureFragment::class.java) ?: CultureFragment.newInstance()
        mainFragments[MINE] = findFragment(MineFragment::class.java) ?: MineFragment.newInstance()
        if (restoredHome == null) loadMultipleRootFragment(R.id.container, 0, mainFragments[HOME], mainFragments[GUIDE], mainFragments[EXHIBITION], mainFragments[WENCHUANG], mainFragments[MINE])
    }

    private fun initBottomNavigationView() {
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                // Returning true lets the view mark the tapped item as selected. An unknown id
                // returns false and leaves the selection unchanged.
                R.id.navigation_home -> {
                    showHideFragment(mainFragments[HOME])
                    true
                }
                R.id.navigation_guide -> {
                    showHideFragment(mainFragments[GUIDE])
                    true
                }
                R.id.navigation_exhibition -> {
                    showHideFragment(mainFragments[EXHIBITION])
                    true
                }
                R.id.navigation_wenchuang -> {
                    showHideFragment(mainFragments[WENCHUANG])
                    true
                }
                R.id.navigation_mine -> {
                    showHideFragment(mainFragments[MINE])
                    true
                }
                else -> false
            }
        }
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView)
    }

    /**
     * type defaults to 2 and is passed unchanged to HttpManager.search. For example, zero or three
     * matches both end in the unknown-exhibit toast, while exactly one match opens PlayerActivity
     * with that entry's exhibit_id.
     */
    fun search(keyword: String, type: Int = 2) {
        val callback = object : OnResultCallBack<List<SearchResultBean>> {
            override fun onSuccess(t: List<SearchResultBean>) {
                hideLoadingDialog()
                // Only a single match opens the player directly
                if (t.isNotEmpty() && t.size == 1) {
                    startActivity<PlayerActivity>(PlayerActivity.ID to t[0].exhibit_id)
                } else {
                    centerCustomToast(getString(R.string.unknown_exhibit))
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                centerCustomToast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(callback, lifecycle)
        // The dialog is shown before the request starts, and both callback paths hide it, so it
        // closes on success and on error.
        showLoadingDialog(this)
        HttpManager.search(subscriber, type, keyword)
    }

    override fun getPlayerDelegate(): PlayerConnectionDelegate {
        return mDelegate
    }

    private fun loadDeviceNumber() {
        // Fetched only while the shared device_num is empty. A failed request is ignored and
        // leaves it empty, so the next creation of this activity tries again.
        if (device_num.isEmpty()) {
            HttpManager.loadDeviceNumber(HttpSubscriber(object : OnResultCallBack<String> {
                override fun onSuccess(t: String) {
                    device_num = t
                }

                override fun onError(code: Int, errorMsg: String) {

                }
            }, lifecycle))
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0

    override fun onBackPressedSupport() {
        exitBy2Click()
    }

    private fun exitBy2Click() {
        // Example: a press at 10000 ms stores 10000. A second press at 11500 gives 1500, which is
        // not over 2000, so the app exits; a press at 12500 would show the toast again instead.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT)
                    .show()
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
            // After finish, System.exit ends the whole process, not just this activity.
            System.exit(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player connection that mDelegate.onCreate set up in onCreate.
        mDelegate.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
