/*
 * Displays a remote page in a WebView, opened with a Base64 token built from the logged-in mobile
 * user and a string resource, appended to a configured URL. onCreate sets the layout, installs the
 * toolbar as the action bar, then loads the page, and LogTrace records any exception from those
 * steps. The menu's back item and the device back button both go to ActivityPrincipal with a
 * slide-from-left transition instead of the default back behaviour.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.webviewcli

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient

import jalvetec.com.br.sgdmlg_lideranca.R
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper

class ActivityWebViewCLI : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_webview_cli)

        try {
            setUpToolbar()

            loadWebView()
        } catch (e: Exception) {
            LogTrace.logCatch(this, this.javaClass, e, true)
        }

    }

    private fun setUpToolbar() {
        // The cast throws if the layout lacks this Toolbar, and that exception reaches the catch
        // in onCreate.
        this.setSupportActionBar(findViewById(R.id.toolbar_cli) as Toolbar)
    }

    private fun loadWebView() {

        // When Login().init gives null (a session from another day), the stored login row is used,
        // as the Java screens do.
        val login = Login().init(this) ?: SqliteDataBaseHelper.openDB(this).let { db ->
            try { LoginDAOHelper(db).select() } finally { SqliteDataBaseHelper.closeDB(db) }
        }

        // The token is the trimmed mobile user, a slash, then a string resource; failures here
        // reach the catch in onCreate.
        val user = "${login.usuarioMobile.trim()}/${getString(R.string.senha_cli)}"

        try {
            // Base64.DEFAULT may wrap long output and ends it with a newline, and those characters
            // become part of the URL.
            val userEncoder = Base64.encodeToString(user.toByteArray(charset("UTF-8")), Base64.DEFAULT)

            val myWebView = findViewById(R.id.wvCLI) as WebView
            val url = "${getString(R.string.url_cli)}$userEncoder"
            myWebView.settings.javaScriptEnabled = true
            myWebView.settings.builtInZoomControls = true
            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // it to an external browser.
            myWebView.webViewClient = WebViewClient()
            myWebView.loadUrl(url)
        } catch (e: Exception) {
            // Only encoding and loading failures land here, and they are just logged, so the
            // screen stays open with an empty WebView.
            Log.e("erro webview", e.message)
        }

    }

    // region // CULTURA DO MENU


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_voltar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.voltar) {
            // The menu item reuses the overridden back navigation.
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        SendIntent.with().mClassFrom(this).
                mClassTo(ActivityPrincipal::class.java).
                mType(R.integer.slide_from_left).
                go()
    }

    // endregion


}
