/*
 * Shows one web address in a zoomable WebView with pull-to-refresh, back and home buttons, and a
 * progress bar. newInstance stores the address in the arguments. onCreateView reads it, configures
 * the WebView, attaches the navigation clients and button listeners, and then loads it. The
 * progress bar and the swipe spinner share the loading state: the bar appears only while no swipe
 * refresh is running, and both clear when progress reaches 100. Link and button navigation first
 * check connectivity through Utilidades, and onPause and onResume pause and resume the WebView.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class VisorWebEspecialFragment extends Fragment implements OnRefreshListener {

	static String TAG="VisorWebFragment";
	/**
	 * Start address taken from the arguments. The home button reloads it, and it is compared with
	 * the current URL so the home button does nothing on the home page.
	 */
	String url_home="";
	/**
	 * Root of the inflated layout. Reinicia and toggleWebViewState find the WebView through it, so
	 * both depend on onCreateView having run.
	 */
	View view;
	SwipeRefreshLayout swipe_refresca;
	/**
	 * Cast in onCreateView, so hosting this fragment in any activity other than VisorWebActivity
	 * throws ClassCastException.
	 */
	VisorWebActivity fragmentactivity;
	private WebChromeClient mWebChromeClient;
	
	
	@Override
	public void onRefresh() {
		this.Reinicia();
		
	}
	
	/**
	 * Pull-to-refresh reloads the current page, not the home address. The spinner is switched off
	 * later by onProgressChanged when progress reaches 100.
	 */
	void Reinicia(){
		WebView webVisor = (WebView) view.findViewById(R.id.webVisor);
		webVisor.reload();
		
	}
	public static VisorWebEspecialFragment newInstance(String url) {
		VisorWebEspecialFragment fragmentfirst = new VisorWebEspecialFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragmentfirst.setArguments(args);
		return fragmentfirst;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// Needs arguments set through newInstance. An absent "url" key yields an empty home
		// address.
		url_home = getArguments().getString("url", "");
		fragmentactivity = (VisorWebActivity)super.getActivity();
		view = inflater.inflate(R.layout.visorweb, container, false);
		
		
		
		final WebView webVisor = (WebView) view.findViewById(R.id.webVisor);
		webVisor.clearHistory();		
		
		webVisor.getSettings().setJavaScriptEnabled(true);
		webVisor.getSettings().setPluginState(WebSettings.PluginState.ON);
		webVisor.getSettings().setSupportZoom(true);
		webVisor.getSettings().setBuiltInZoomControls(true);
		webVisor.getSettings().setDisplayZoomControls(false);
		webVisor.getSettings().setLoadWithOverviewMode(true);
		webVisor.getSettings().setUseWideViewPort(true);
		webVisor.setInitialScale(1);
		
		
		final ProgressBar progressweb = (ProgressBar)view.findViewById(R.id.progressweb);
		progressweb.setVisibility(ProgressBar.VISIBLE);
		
		webVisor.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(  WebView view, String url) {
				
				// With no connection the dialog is shown and false is returned, so the WebView
				// still loads the URL itself.
				if (Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET){
					Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.sininternet));
					return false;
				}
				else{
					// The local asset address and about:blank fall through to return true without
					// loading, so they are dropped.
					if ((!url.equals("file:///android_asset/webkit/"))&&(!url.contentEquals("about:blank"))){
						Log.d(TAG,url);
						// Any URL containing an rtsp scheme goes to Utilidades.LanzaExterna
						// instead of the WebView.
						if (url.contains("rtsp://"))
							Utilidades.LanzaExterna(url,"",getActivity(),false,true);
						else {
							view.loadUrl(url);
							// The empty branch avoids showing the bar over a running swipe
							// refresh.
							if (swipe_refresca.isRefreshing())
								;
							else
								progressweb.setVisibility(ProgressBar.VISIBLE);
						}
					};
					
				}
				// True tells the WebView the request was handled here, whether it was loaded,
				// passed on or dropped.
				return true;
			}

		});
		
		webVisor.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) { 
            	// At 100 the page is done: the bar hides and any swipe refresh spinner is stopped.
            	if (progress == 100) {
            		progressweb.setVisibility(ProgressBar.GONE);
            		if (swipe_refresca.isRefreshing())
                        swipe_refresca.setRefreshing(false);
            	}
                else{
	            	// Below 100 the bar reappears only if it is hidden and no swipe refresh is
	            	// running.
	            	if ((!progressweb.isShown()) && (!swipe_refresca.isRefreshing()))
	                    progressweb.setVisibility(ProgressBar.VISIBLE);
                }
            }
        });
		
		
		
		
		
		webVisor.getSettings().setDomStorageEnabled(true);
		
		ImageView botonatras = (ImageView) view.findViewById(R.id.imagen_nav_atras);
		botonatras.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET)
						Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.sininternet));
					else{
						if (webVisor.canGoBack()){
							WebBackForwardList history = webVisor.copyBackForwardList();
							// canGoBack guarantees the current index is at least 1, so the entry
							// one step back exists.
							int posicio = 1;
							// Going back is skipped when the previous entry is about:blank, so the
							// user never lands on an empty page.
							if (!history.getItemAtIndex(history.getCurrentIndex()-posicio).getUrl().contentEquals("about:blank")){
								webVisor.goBack();
								
								if (swipe_refresca.isRefreshing())
									;
								else
									progressweb.setVisibility(ProgressBar.VISIBLE);
								
							}
							
						}
					}
				}
				catch(Exception e)	{
				   e.printStackTrace();		
				}
				
			}
		});
		ImageView botonhome = (ImageView) view.findViewById(R.id.imagen_nav_home);
		botonhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET)
						Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.sininternet));
					else{
						// Does nothing when already home. A null getUrl throws here and the catch
						// below only prints it.
						if (!webVisor.getUrl().contentEquals(url_home)){
							webVisor.clearHistory();
							webVisor.loadUrl(url_home);
							
							if (swipe_refresca.isRefreshing())
								;
							else
								progressweb.setVisibility(ProgressBar.VISIBLE);
						}
					}
				}
				catch(Exception e)	{ e.printStackTrace();		}
			}
		});
		
		   String sUserAgent = "Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
		   webVisor.getSettings().setUserAgentString(sUserAgent);

		   
		   // For addresses containing that host, the scale from getScale replaces the scale of 1
		   // set earlier.
		   if (url_home.contains("tinyurl.com"))
			   webVisor.setInitialScale(this.getScale());
		   
		   webVisor.loadUrl(url_home);
		   webVisor.reload();
	       // Assigned after the listeners that read it are created. Those listeners read it only
	       // when callbacks fire after onCreateView has returned.
	       swipe_refresca = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);
	       swipe_refresca.setOnRefreshListener(this);
	       
	       
	       
		return view;
	}
	// Initial zoom in percent, based on a 420 px layout on a 1080 px reference width
	private int getScale(){
	    Display display = ((WindowManager)fragmentactivity
	                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    // For a width of 1080: 1080*420/1080 = 420, and 1080/420 ≈ 2.571, times 100 gives 257.
	    // Integer division in the divisor keeps the result near 257 for other widths too.
	    Double val = new Double(display.getWidth())/new Double(display.getWidth()*420/1080);
	    val = val * 100d;
	    return val.intValue();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"Resume");
		// Resumes the WebView paused in onPause.
		toggleWebViewState(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		toggleWebViewState(true);
		Log.d(TAG,"Pause");
	}
	
	// Pauses or resumes the WebView through reflection
	private void toggleWebViewState(boolean pausa) {
		WebView webview = (WebView) view.findViewById(R.id.webVisor);
	    try {
	        Class<?> webviewClass = Class.forName("android.webkit.WebView");

	        // onPause and onResume are public WebView methods, looked up by name. Any failure is
	        // swallowed and the WebView stays in its current state.
	        Method method = pausa ? webviewClass.getMethod("onPause") : webviewClass.getMethod("onResume");
	        method.invoke(webview, (Object[]) null);
	     } catch (Exception e) {
	    }
	}
	
	
	/**
	 * Pauses the WebView when a call rings and resumes it when the line goes idle. An answered
	 * call only logs.
	 */
	class TeleListener extends PhoneStateListener{
		public void onCallStateChanged(int estado, String numeroEntrante)  {
			super.onCallStateChanged(estado, numeroEntrante);  
	        switch ( estado ){  
	        case TelephonyManager.CALL_STATE_IDLE:  
	        	Log.d(TAG,"ESPERA"); 
	        	toggleWebViewState(false);
	            break; 
	        case TelephonyManager.CALL_STATE_OFFHOOK:  
	        	Log.d(TAG,"DESCOLGADO");
	            break;  
	        case TelephonyManager.CALL_STATE_RINGING:
	        	Log.d(TAG,"SONANDO");
	        	toggleWebViewState(true);
	            break;
	        }  
		} 
	}

	
}
