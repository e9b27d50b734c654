/*
 * Shows an HTML document from the app's assets in a WebView, with back, forward, done and cancel
 * buttons. startDocView launches it with a file name. onCreate resolves that name to an asset URL,
 * or finishes if none is found. The resolved URL is saved and restored when the activity is
 * recreated. Done returns RESULT_OK, and cancel keeps the RESULT_CANCELED set at creation.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.IOException;

public class HTMLView extends Activity implements View.OnClickListener {

    ImageButton backButton;
    ImageButton forwardButton;
	private ImageButton doneButton;
    WebView webView;

    private String currentUrl;

    private String findDocUrl(String folder, String name) {
        String url = null;
        AssetManager assets = getResources().getAssets();
        try {
            if (Utils.indexOfString(name, assets.list(folder)) != -1)
                url = "file:///android_asset/" + folder + "/" + name;

            else if (Utils.indexOfString(name, assets.list("")) != -1)
                url = "file:///android_asset/" + name;

        } catch (IOException ex) {
            AppLog.logThrowable("HTMLView", "checkShowDoc", ex);
        }

        return url;
    }

    /**
     * Mode 0 opens HTMLView and any other mode opens HTMLDialog; both get the file name as "url"
     * and the mode as "style".
     */
    public static void startDocView(Activity activity, String filename, int requestCode, int mode) {

        activity.startActivityForResult(
                new Intent(activity, mode == 0 ? HTMLView.class : HTMLDialog.class).putExtra("url", filename).putExtra("style", mode),
                requestCode
        );
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, leaving this WebView unchanged.
     */
    final void openUrl(String url) {
        Uri u = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, u));
    }

    private String englishDocUrl(String filename) {
        return findDocUrl("en", filename);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_done:
                // Done falls through to cancel's finish after setting RESULT_OK.
                setResult(RESULT_OK, null);
                // drop through
            case R.id.button_cancel:
                finish();
                break;

            case R.id.button_back:
                webView.goBack();
                break;

            case R.id.button_forward:
                webView.goForward();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setResult(RESULT_CANCELED, null);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        String filename = intent.getStringExtra("url");

        setContentView(R.layout.html);

        backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        forwardButton = (ImageButton) findViewById(R.id.button_forward);
        forwardButton.setOnClickListener(this);

        doneButton = (ImageButton) findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new HtmlViewClient(this, this));

        // On recreation the saved URL is reused as is. Otherwise the intent's file name is looked
        // up in the English assets.
        if (bundle != null)
            currentUrl = bundle.getString("url");
        else
            currentUrl = englishDocUrl(filename);

        Window window = getWindow();

        if (currentUrl == null)
            finish();
        else {

            // Shrinks the window to compact when it is collapsed.
            if (!Utils.isWindowNotCollapsed(window))
                Utils.setWindowCompact(window, true);

            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("url", currentUrl);
    }
}
