package org.selnelix.aiBlocks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {
    String TAG = "iArduinoTerminal.MyWebView";

    private Context _context;

    private WebView mWebView;

    public MyWebView(Context _context){
        super(_context);
        this._context = _context;

        // Zoom, JavaScript and the user agent are set only by this constructor.
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setJavaScriptEnabled(true);
        
        // A plain WebViewClient makes links load in this view instead of being handed to another
        // app.
        this.setWebViewClient(new WebViewClient());
        
        // Appends a token to the default user agent, so served pages can match on it.
        String ua = this.getSettings().getUserAgentString();
        this.getSettings().setUserAgentString(ua + " iArduinoTerminal");
    }

    /**
     * Only the context is taken; none of the settings from the other constructor are applied.
     */
    public MyWebView(MyWebView webView){
    	super(webView._context);
    }
    
    public void Print(){
    	doWebViewPrint(this.getUrl());
    }
    
    /**
     *  Loads a test page into a separate WebView and prints it once loaded
    */
    @SuppressLint("NewApi")
	@TargetApi (Build.VERSION_CODES.KITKAT)
    private void doWebViewPrint(String URL) {
        // Create a WebView object specifically for printing
        WebView webView = new MyWebView(this);
        // The print job is created only in onPageFinished, because the adapter prints what has
        // loaded.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets this view load the URL itself.
                return false;
            }

            @SuppressLint("NewApi") @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);
                createWebPrintJob(view);
                // The held reference is released once the job has been handed to PrintManager.
                mWebView = null;
            }
        });

        // Generate an HTML document on the fly:
        String htmlDocument = "<html><body>"+
        					  "<h1>Test Content</h1>"+
        					  "<p>Testing, testing, testing..."+
        					  "</p></body></html>";
        		
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }
    
    /**
     * Creating print job with PrintManager and PrintDocumentAdapter.
     */
    @SuppressLint("NewApi")
    @TargetApi (Build.VERSION_CODES.KITKAT)
    private void createWebPrintJob(WebView webView) {
    
    	// Get a PrintManager instance
        PrintManager printManager = (PrintManager) _context
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = _context.getString(R.string.app_name) + " Document";
        // PrintManager exists only from KitKat; the annotations silence lint and do not guard the
        // call on older versions.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
                .build());
    }
    
}
