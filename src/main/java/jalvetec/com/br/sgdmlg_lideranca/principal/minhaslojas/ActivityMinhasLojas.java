/*
 * Shows a remote web page inside a WebView, built from a URL resource plus the logged-in user's
 * credentials as query parameters. Setup configures the toolbar, the refresh button and the
 * WebView. It finds the user first through Login.init and then through the local login table. It
 * stores the finished address in url_final so the refresh button can reload it. The nested web
 * client shows and hides the loading indicator around each page load; on an error it shows the
 * refresh button and may swap in a bundled error page. The hardware back key is swallowed, so
 * leaving the screen goes through the menu item.
 */
package jalvetec.com.br.sgdmlg_lideranca.principal.minhaslojas;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.URLEncoder;

import jalvetec.com.br.sgdmlg_lideranca.R;
import jalvetec.com.br.sgdmlg_lideranca.dao.LoginDAOHelper;
import jalvetec.com.br.sgdmlg_lideranca.principal.ActivityPrincipal;
import jalvetec.com.br.sgdmlg_lideranca.regras.model.Login;
import jalvetec.com.br.sgdmlg_lideranca.util.LogTrace;
import jalvetec.com.br.sgdmlg_lideranca.util.SendIntent;
import jalvetec.com.br.sgdmlg_lideranca.util.sqlite.SqliteDataBaseHelper;

public class ActivityMinhasLojas extends AppCompatActivity implements View.OnClickListener {

	private ProgressWheel loading;
	private FloatingActionButton fabRefresh;
	private WebView web;
	/**
	 * Set once at the end of iniciaControles and reused by onClick for every reload.
	 */
	private String url_final = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_minhas_lojas);

		// Any setup failure is logged instead of crashing, so the screen keeps whatever controls
		// were set up before the exception.
		try {
			iniciaControles();

		} catch (Exception e) {
			LogTrace.logCatch(ActivityMinhasLojas.this, getClass(), e, true);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void iniciaControles() throws Exception {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getResources().getString(R.string.nome_app));
		mToolbar.setSubtitle(getResources().getString(R.string.minhas_lojas));
		setSupportActionBar(mToolbar);

		loading = (ProgressWheel) findViewById(R.id.loading);
		fabRefresh = (FloatingActionButton) findViewById(R.id.fabrefresh);
		fabRefresh.setOnClickListener(this);

		web = (WebView) findViewById(R.id.web);

		// Remote debugging of page contents is enabled only for debuggable builds on API 19 and
		// later, where this static method exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// The client is installed before any load, so even the first page drives the loading
		// indicator.
		web.setWebViewClient(new myWebClient());
		WebSettings webSet = web.getSettings();
		// Wide viewport together with overview mode makes pages fit the screen width when first
		// shown.
		webSet.setUseWideViewPort(true);
		webSet.setLoadWithOverviewMode(true);
		webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSet.setDomStorageEnabled(true);
		webSet.setAllowFileAccess(true);
		webSet.setJavaScriptEnabled(true);
		web.setVerticalScrollBarEnabled(true);
		web.setHorizontalScrollBarEnabled(true);

		// The database and the DAO are used only as a fallback when Login.init returns null.
		SQLiteDatabase mDataBase = SqliteDataBaseHelper.openDB(ActivityMinhasLojas.this);
		LoginDAOHelper login = new LoginDAOHelper(mDataBase);

		Login logado = new Login().init(ActivityMinhasLojas.this);

		if (logado == null) {
			logado = login.select();
		}

		// Parameters are appended to this text as-is, so the resource must end where a query
		// parameter can start. For example, a resource ending in '?' with user "user1" and
		// password "a b" gives "...?login=user1&senha=a+b&".
		String url_minhas_lojas = getResources().getString(R.string.url_minhas_lojas);

		// With no login found, the bare resource URL is loaded without parameters.
		if (logado != null) {
			StringBuilder sbUrl = new StringBuilder();

			// String.valueOf turns a null value into the text "null" instead of throwing, and
			// URLEncoder escapes characters such as '&' and turns spaces into '+'.
			sbUrl.append(String.format("login=%1$s&", URLEncoder.encode(String.valueOf(logado.getUsuarioMobile()), "UTF-8")));
			sbUrl.append(String.format("senha=%1$s&", URLEncoder.encode(String.valueOf(logado.getSenhaMobile()), "UTF-8")));

			url_minhas_lojas += sbUrl.toString();
		}

		url_final = url_minhas_lojas;

		// Posted to the view so the load runs on the UI thread once the view is attached, after
		// onCreate has finished.
		web.post(new Runnable() {
			@Override
			public void run() {
				try {
					web.loadUrl(url_final);
				} catch (Exception e) {
					LogTrace.logCatch(ActivityMinhasLojas.this, getClass(), e, false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {

			// The button hides itself on click; onReceivedError shows it again if the next load
			// fails.
			v.setVisibility(View.GONE);

			if (web != null) {
				web.loadUrl(url_final);
			}

		} catch (Exception e) {
			LogTrace.logCatch(ActivityMinhasLojas.this, getClass(), e, false);
		}
	}

	/**
	 * Keeps navigation inside this WebView and ties the loading indicator and the refresh button
	 * to page events.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Every link opens in this same WebView rather than in another app; returning true tells
		 * the WebView the app handled it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (loading != null) {
				loading.setVisibility(View.GONE);
			}

		}

		/**
		 * This overload is called by the WebView only on API 23 and later.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);

			try {
				if (view != null) {//verifica se existe algum erro e exibe em um html

					String erroDetails = error.getDescription().toString();
					// The bundled error page is loaded only when the description contains
					// "INTERNET"; other errors only hide the indicator and show the refresh
					// button.
					boolean hasError = erroDetails.contains("INTERNET");

					if (hasError) {
						view.loadUrl("file:///android_asset/web/android_webview_error.html?errorDescription="
								+ (hasError ? "VOCÊ NÃO ESTA CONECTADO A INTERNET" : "NÃO FOI POSSÍVEL CARREGAR A PAGINA, TENTE NOVAMENTE!!!"));
					}
				}

				// Runs for every error, whether or not the error page was loaded, so the user can
				// always retry.
				loading.setVisibility(View.GONE);
				fabRefresh.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				LogTrace.logCatch(ActivityMinhasLojas.this, getClass(), e, true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflar o xml para o menu
		getMenuInflater().inflate(R.menu.menu_voltar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The "voltar" item returns to the main activity with a slide-from-left transition.
		if (item.getItemId() == R.id.voltar) {
			SendIntent.with()
					.mClassFrom(ActivityMinhasLojas.this)
					.mClassTo(ActivityPrincipal.class)
					.mType(R.integer.slide_from_left)
					.go();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK skips the superclass handling, so default back navigation is not started here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the reference is cleared, the null check in onClick skips reloads after the
		// activity is destroyed.
		web = null;
	}

}
