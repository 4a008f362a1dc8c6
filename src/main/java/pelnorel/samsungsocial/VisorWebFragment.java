/*
 * Shows one web address in a WebView with pull-to-refresh, back and home buttons, and a progress
 * bar, inside MainActivity. newInstance stores the address in the arguments, and onCreateView
 * reads it, sets up the WebView, clients and buttons, and loads it. The progress bar and swipe
 * spinner share the loading state: the bar shows only when no swipe refresh runs, and both clear
 * at progress 100. A call-state listener is registered in onCreateView and removed in
 * onDestroyView. The same WebView pause and resume is also driven by onPause and onResume.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class VisorWebFragment extends Fragment implements OnRefreshListener {

	static String TAG="VisorWebFragment";
	/**
	 * Start address from the arguments. It is reloaded by the home button and compared with the
	 * current URL there.
	 */
	String url_home="";
	/**
	 * Root of the inflated layout. Reinicia, toggleWebViewState and the call listener find the
	 * WebView through it.
	 */
	View view;
	SwipeRefreshLayout swipe_refresca;
	/**
	 * Cast in onCreateView, so this fragment must be hosted by MainActivity or a
	 * ClassCastException is thrown.
	 */
	MainActivity fragmentactivity;
	TeleListener telelistener;
	@Override
	public void onRefresh() {
		Reinicia();
		
	}
	public static VisorWebFragment newInstance(String url) {
		VisorWebFragment fragmentfirst = new VisorWebFragment();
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
		fragmentactivity = (MainActivity)super.getActivity();
		TelephonyManager telefonia =(TelephonyManager)fragmentactivity.getSystemService(Context.TELEPHONY_SERVICE);
		// On call-state changes, TeleListener pauses the WebView while ringing and resumes it when
		// the line goes idle. It is unregistered with the view in onDestroyView.
		telelistener=new TeleListener();
		telefonia.listen(telelistener,PhoneStateListener.LISTEN_CALL_STATE);
		view = inflater.inflate(R.layout.visorweb, container, false);
		
		
		final WebView webVisor = (WebView) view.findViewById(R.id.webVisor);
		webVisor.clearHistory();		
		
		webVisor.getSettings().setJavaScriptEnabled(true);
		webVisor.getSettings().setPluginState(WebSettings.PluginState.ON);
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
				
					// The local asset address and about:blank reach return true without loading,
					// so they are dropped.
					if ((!url.equals("file:///android_asset/webkit/"))&&(!url.contentEquals("about:blank"))){
						// URLs containing an rtsp scheme go to Utilidades.LanzaExterna instead of
						// the WebView.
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
		webVisor.loadUrl(url_home);
		// Assigned after the listeners that read it are created. Those listeners read it only when
		// callbacks fire after onCreateView has returned.
		swipe_refresca = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);
        swipe_refresca.setOnRefreshListener(this);
	       
	       
		return(view);
	}
	
	/**
	 * Pull-to-refresh reloads the current page, not the home address. onProgressChanged stops the
	 * spinner at 100.
	 */
	void Reinicia(){
		WebView webVisor = (WebView) view.findViewById(R.id.webVisor);
		webVisor.reload();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"Resume");
		// Resumes the WebView paused in onPause or by a ringing call.
		toggleWebViewState(false);
	}
	@Override
	public void onPause() {
		super.onPause();
		toggleWebViewState(true);
		Log.d(TAG,"Pause");
	}
	@Override
	public void onDestroyView() {
		// Stops call-state updates, so the listener no longer touches the WebView of a destroyed
		// view.
		super.onDestroyView();
		((TelephonyManager)fragmentactivity.getSystemService(Context.TELEPHONY_SERVICE)).listen(telelistener,PhoneStateListener.LISTEN_NONE);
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
	 * OFFHOOK only logs, so an answered call keeps the WebView paused until the line is idle
	 * again. An idle line resumes it only while the fragment is resumed; otherwise onResume does.
	 */
	class TeleListener extends PhoneStateListener{
		public void onCallStateChanged(int estado, String numeroEntrante)  {
			super.onCallStateChanged(estado, numeroEntrante);  
	        switch ( estado ){  
	        case TelephonyManager.CALL_STATE_IDLE:  
	        	Log.d(TAG,"ESPERA"); 
	        	if (isResumed())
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
