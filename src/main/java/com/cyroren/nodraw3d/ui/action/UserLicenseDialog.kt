/*
 * Shows a bundled HTML page from the app's assets in a WebView inside an untitled, full-screen
 * dialog fragment, titled privacy policy or terms of service by the asset name. The companion
 * functions are the entry points: they store the asset name in the fragment arguments and then
 * show the dialog. Nothing is shown if a fragment tagged "UserLicenseDialog" already exists. The
 * style is applied in onCreate, and the window is sized in onStart.
 */
package com.cyroren.nodraw3d.ui.action

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import com.cyroren.nodraw3d.R

class UserLicenseDialog : DialogFragment() {

    // Kept in the arguments, so a dialog that the framework recreates shows the same page.
    private val htmlAsset: String?
        get() = arguments?.getString("htmlAsset")
    private fun setHtmlAsset(assetHtmlPath: String?) {
        arguments = Bundle().apply { putString("htmlAsset", assetHtmlPath) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dlg_user_license, parent, false)

        // A property with a custom getter cannot be smart-cast, so it is copied into a local
        // before the null check.
        val htmlAsset = htmlAsset
        if (htmlAsset != null) {
            view.findViewById<WebView>(R.id.html_web_view).loadUrl("file:///android_asset/" + htmlAsset)
        }

        view.findViewById<AppCompatImageView>(R.id.dlg_close).setOnClickListener {
            dismiss()
        }

        // Any other asset, null included, gets the terms-of-service title.
        if (this.htmlAsset == "privacypolicy.html") {
            view.findViewById<TextView>(R.id.dlg_title).setText(R.string.privacy_policy)
        } else {
            view.findViewById<TextView>(R.id.dlg_title).setText(R.string.term_of_service)
        }

        // A dim amount of zero leaves the content behind the dialog undarkened.
        dialog.window?.setDimAmount(0f)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.RateDialog)
    }

    override fun onStart() {
        super.onStart()
        // Matching the parent in both directions and setting FLAG_FULLSCREEN makes the dialog
        // cover the whole screen.
        dialog.window?.run {
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun showPrivacyPolicy(activity: AppCompatActivity) {
            showDialog(activity, "privacypolicy.html")
        }

        fun showTermsOfService(activity: AppCompatActivity) {
            showDialog(activity, "termsofservice.html")
        }

        private fun showDialog(activity: AppCompatActivity, htmlAsset: String) {
            val ft: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
            // Both pages share one tag, so while either page is showing, a request for the other
            // is ignored.
            val existing = activity.supportFragmentManager.findFragmentByTag("UserLicenseDialog")
            if (existing == null) {
                val dialog = UserLicenseDialog()
                dialog.setHtmlAsset(htmlAsset)
                dialog.show(ft, "UserLicenseDialog")
            }
        }
    }
}
