/*
 * About screen whose image buttons go back or open social profiles through ACTION_VIEW intents.
 * The Facebook link chooses its URI by the installed app's version code and uses a web address
 * when the app is absent. The Instagram link targets the app's package and retries as a plain web
 * intent if launching throws.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R

import me.solvino.common.base.BasePresenter
import me.solvino.common.base.navigator

class AboutFragment : BaseFragment<BasePresenter<*, *>>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base call registers this fragment with the navigator; its return value is dropped
        // because the layout is inflated here.
        super.onCreateView(inflater, container, savedInstanceState)
        val parent = inflater.inflate(R.layout.fragment_about, container, false)
        parent.findViewById<AppCompatImageView>(R.id.go_back).setOnClickListener(GoBackListener)
        parent.findViewById<AppCompatImageView>(R.id.aboutFb).setOnClickListener {
            openFacebook()
        }

        parent.findViewById<AppCompatImageView>(R.id.aboutIns).setOnClickListener {
            openInstagram("sample.profile")
        }
        return parent
    }

    private fun buildFacebookUrl(userID: String): String {
        val packageManager = App.appInstance.packageManager
        return try {
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) { //newer versions of fb app
                "fb://facewebmodal/f?href=https://www.facebook.com/$userID"
            } else { //older versions of fb app
                "fb://page/$userID"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Facebook app not installed: open the page in a browser
            "https://www.facebook.com/$userID"
        }
    }

    private fun openFacebook() {
        val facebookIntent = Intent(Intent.ACTION_VIEW)
        facebookIntent.data = Uri.parse(buildFacebookUrl("SamplePage"))
        // context is null once the fragment is detached, and then the click does nothing.
        context?.startActivity(facebookIntent)
    }

    private fun openInstagram(instagramUserName: String) {
        val uri = Uri.parse("http://instagram.com/_u/$instagramUserName")
        val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
        // Pinning the package makes startActivity throw when no matching activity is installed;
        // the catch then opens the profile URL without the /_u/ segment and with no package, so
        // any handler can take it.
        instagramIntent.`package` = "com.instagram.android"

        try {
            context?.startActivity(instagramIntent)
        } catch (e: Exception) {
            context?.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/$instagramUserName")))
        }
    }

    companion object Factory {
        fun create(): AboutFragment {
            return AboutFragment()
        }
    }

    /**
     * Holds no fragment reference; it finds the navigator through the clicked view's context.
     */
    private object GoBackListener : View.OnClickListener {
        override fun onClick(v: View) {
            v.context.navigator().goBack()
        }
    }
}
