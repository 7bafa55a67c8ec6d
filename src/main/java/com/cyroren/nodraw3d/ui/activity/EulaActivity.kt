/*
 * Full-screen activity that shows one of two bundled HTML pages in a WebView, chosen by the path
 * of the launching intent's data URI, with a matching title and a close button that acts like
 * Back.
 */
package com.cyroren.nodraw3d.ui.activity

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView

import com.cyroren.nodraw3d.R

class EulaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.dlg_user_license)

        val uri: Uri = intent.data
        // Only the exact path /eula selects the terms of service; any other path, such as one with
        // a trailing slash, shows the privacy policy.
        if (uri.path == "/eula") {
            findViewById<WebView>(R.id.html_web_view).loadUrl("file:///android_asset/termsofservice.html")
            findViewById<TextView>(R.id.dlg_title).setText(R.string.term_of_service)
        } else {
            findViewById<WebView>(R.id.html_web_view).loadUrl("file:///android_asset/privacypolicy.html")
            findViewById<TextView>(R.id.dlg_title).setText(R.string.privacy_policy)
        }
        findViewById<AppCompatImageView>(R.id.dlg_close).setOnClickListener { onBackPressed() }
    }
}
