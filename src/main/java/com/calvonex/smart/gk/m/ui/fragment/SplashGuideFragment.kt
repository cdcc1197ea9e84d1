/*
 * Shows one page of a splash guide from a serializable bean passed in the fragment arguments.
 * newInstance stores the bean in a Bundle, onCreate reads it back, and onViewCreated fills the
 * title, image and start button from it. When the bean asks for the button, tapping it opens
 * LanguageActivity and ends the host activity.
 */
package com.calvonex.smart.gk.m.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.gk.m.R
import com.calvonex.smart.gk.m.bean.SplashGuideBean
import com.calvonex.smart.gk.m.ui.activity.LanguageActivity
import org.jetbrains.anko.startActivity

class SplashGuideFragment : Fragment() {

    private var splashGuideBean: SplashGuideBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If arguments exist but hold nothing under BEAN, the non-null cast throws; with no
            // arguments at all the bean stays null and onViewCreated leaves the layout unfilled.
            splashGuideBean = it.getSerializable(BEAN) as SplashGuideBean
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        splashGuideBean?.let {
            requireView().findViewById<TextView>(R.id.tv_title).text = it.title
            requireView().findViewById<ImageView>(R.id.iv_img).setImageResource(it.img)
            if (it.show_btn) {
                requireView().findViewById<Button>(R.id.btn_start).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
                    activity?.run {
                        // Opens LanguageActivity with FROM set to 0, then finishes the host
                        // activity so pressing back does not return to the guide.
                        startActivity<LanguageActivity>(LanguageActivity.FROM to 0)
                        finish()
                    }
                }
            } else {
                // INVISIBLE, unlike GONE, keeps the button's space, so pages with and without it
                // lay out alike.
                requireView().findViewById<Button>(R.id.btn_start).visibility = View.INVISIBLE
            }
        }
    }


    companion object {
        private const val BEAN = "SplashGuideFragment:BEAN"
        /**
         * @param bean content of the guide page.
         * @return A new instance of fragment SplashGuideFragment.
         */
        fun newInstance(bean: SplashGuideBean) =
            SplashGuideFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BEAN, bean)
                }
            }
    }
}
