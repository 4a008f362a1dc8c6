/*
 * Builds a scrolling home page of content modules for one group. TaskIniciaHome loads the module
 * list in the background, using a fresh parse first and cached copies after it. ReordenaModulos
 * puts mandatory, preferred and unseen modules first, FiltraCategoria can narrow the list to one
 * category, and TaskCreaModulos attaches a RecyclerAdapter whose row layouts RecursoTipoModulo
 * picks from each module's submodule types. Rows with a Facebook or Twitter tile are kept in
 * viewfacebook and viewtwitter, and a Timer runs SocialTask every five seconds so RefrescaSocial
 * can load both feeds once and rotate one entry at a time into those rows. Share, like and click
 * handlers copy the chosen item into fields of the host MainActivity, which its dialogs and
 * screens then read; like states come from the server and are stored locally through Utilidades.
 */
package pelnorel.samsungsocial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	static String TAG = "HomeFragment";

	/**
	 * Host activity, cast in onCreateView, so the fragment must live in a MainActivity or the cast
	 * throws ClassCastException. It is also the shared state this fragment writes to: the
	 * compartir* share fields, the *seleccionado fields, imageLoader, colectivo, categorias and
	 * fragSocial.
	 */
	MainActivity fragmentactivity;

	View view;

	/**
	 * Starts true. RefrescaSocial changes the social tiles only while this is true and the
	 * activity's numpaginavertical is 1.
	 */
	boolean paginadorhomeparado = true;

	/**
	 * Group id from the arguments. TaskIniciaHome turns -1 into 1 and sets escategoria. Group 1
	 * hides the group logo and is the only group for which TaskPull runs.
	 */
	int colectivo = 1;
	/**
	 * Index into fragmentactivity.categorias. -1 means no category filter, and it also enables the
	 * empty-list error messages in TaskIniciaHome.
	 */
	int poscategoria = -1;
	
	boolean haysocial = false;
	
	/**
	 * The three colour strings come from the arguments and are parsed once in onCreateView. color0
	 * tints share buttons, like backgrounds and interest labels. color_colectivo, color_ini and
	 * color_fin are also passed as strings to Utilidades.ProcesarSubmodulo.
	 */
	String color_colectivo;
	String color_ini;
	String color_fin;
	int color0;
	int color1;
	int color2;
	/**
	 * Base text size in dip that every tile size is derived from. With 16, a lone submodule gets a
	 * 20 title and a 16 description, and a row of several submodules gets 16 and 14.
	 */
	int tamfuentemodulo = 16;

	/**
	 * Created off the UI thread by TaskCreaModulos and attached in its onPostExecute.
	 * TaskRecuperaMegustaServer calls notifyDataSetChanged on it so hearts are drawn again after
	 * like states load.
	 */
	RecyclerAdapter adapterRec;

	/**
	 * Recomputed for every row in onBindViewHolder: 90, 45 or 22 for one, two or three submodules,
	 * 30 for T4_SP5 or T4_SP6 on a phone, and doubled on any other screen type.
	 */
	int TAM_MAX_DESC = 40;
	
	/**
	 * Footer view attached below the last row in onCreateViewHolder. alturapielogo is its measured
	 * height, written by a pre-draw listener, and the scroll listener uses both to squash the
	 * footer near the end of the list.
	 */
	View pie_logo = null;
	int alturapielogo = 0;

	/**
	 * Set once the RecyclerView has its adapter and layout manager.
	 */
	boolean hometerminado = false;

	/**
	 * While either flag is true, RefrescaSocial loads feeds if needed but leaves the tiles
	 * untouched.
	 */
	boolean scrollactivo = false;
	boolean enmovimiento = false;

	//variables para las redes sociales
	View viewtwitter;
	/**
	 * Row views that contain the Facebook and Twitter tiles, captured in onCreateViewHolder.
	 * RefrescaSocial finds its text views inside them, so they stay null until such a row has been
	 * created.
	 */
	View viewfacebook;
	
	/**
	 * Rotation positions in listatweets and listafb. RefrescaSocial advances them by one per tick
	 * and resets them to 0 at the list size.
	 */
	int cuentatw = 0;
	int cuentafb = 0;

	/**
	 * Id of the tweet the ticker showed last. It is used to build the status URLs for opening and
	 * sharing that tweet.
	 */
	String tweetdestino_id = null;

	List<Tweet> listatweets;
	List<FacebookFeed> listafb;

	/**
	 * The feed entries the ticker currently shows. The share helpers and the social share buttons
	 * read them at click time.
	 */
	Tweet twcompartido;
	FacebookFeed fbcompartido;
	
	/**
	 * Link of the Facebook post the ticker shows. It is shared as the post URL and is the browser
	 * fallback in LanzaExternoFB.
	 */
	String linkfbcompartido = "";

	/**
	 * Id of the Facebook post the ticker shows. The share code keeps only the part after the first
	 * underscore.
	 */
	String fbpostid = "";

	/**
	 * Copies of the text the ticker last put on each social tile.
	 */
	String compartirsocialfb;
	String compartirsocialtw;
	
	/**
	 * Guards that make each feed load start once. RefrescaSocial sets them before starting the
	 * load, so ticks that arrive while the load is still running don't start another.
	 */
	boolean twiniciado = false;
	boolean fbiniciado = false;
	
	/**
	 * Text and like count of the Facebook post shown last. nummegusta is reset to "0" in
	 * onCreateView.
	 */
	String msgfb = new String();
	
	String nummegusta = new String();

	/**
	 * One Timer per fragment instance. Its single background thread runs SocialTask until
	 * onDestroy cancels it.
	 */
	Timer temporizador = new Timer();
	SocialTask socialTask = new SocialTask();
	boolean tickerprogramado = false;
	
	/**
	 * Module list shown by the page. TaskIniciaHome replaces it, and it can become null when
	 * reordering leaves nothing. TaskCreaModulos hands this same list object to the adapter.
	 */
	List<Modulo> listamodulos = new ArrayList<>();

	/**
	 * False while TaskIniciaHome runs. onRefresh polls it to know when to stop the refresh
	 * spinner.
	 */
	boolean inicializacion_terminada = true;
	/**
	 * True when the fragment was created for colectivo -1. It stops TaskPull from running and from
	 * showing its screen.
	 */
	boolean escategoria = false;

	/**
	 * Passed to Utilidades.CargaUIL for every image. RefrescaMeGusta clears it and
	 * TaskRecuperaMegustaServer sets it again 2 s after rebinding.
	 */
	boolean fade = true;

	/**
	 * Set in TaskIniciaHome when any submodule of the list is a Facebook or Twitter tile. They
	 * decide whether the ticker is scheduled and whether RefrescaSocial updates each tile. Only
	 * code that sets them to true is shown here.
	 */
	boolean haysubmodtw = false;
	boolean haysubmodfb = false;
	
   /**
    * Stores the arguments that onCreateView reads back by the same keys. The colour strings must
    * be in a format Color.parseColor accepts, or onCreateView throws IllegalArgumentException.
    */
   public static HomeFragment newInstance(int id, String color_colectivo, String color_ini, String color_fin, int posicion) {
	   HomeFragment frag = new HomeFragment();
	   Bundle args = new Bundle();
	   args.putInt("colectivo", id);
	   args.putString("color_colectivo", color_colectivo);
	   args.putString("color_ini", color_ini);
	   args.putString("color_fin", color_fin);
	   args.putInt("poscategoria", posicion);
	   frag.setArguments(args);
	   return frag;
	   }
	
	
	/**
	 * Builds the adapter asynchronously over the current listamodulos object, so later changes to
	 * that list are seen by the adapter.
	 */
	void CreacionModulos(){
		new TaskCreaModulos(listamodulos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null); 
	}
	

	/**
	 * Reads the arguments, hides the list until modules are ready, wires pull-to-refresh and
	 * starts TaskIniciaHome. The view is returned before any module has loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every task and handler below reaches shared state through this reference.
		fragmentactivity = (MainActivity) super.getActivity();

		view = inflater.inflate(R.layout.inicial, container, false);

        Bundle b = getArguments();
        // A missing key gives 0 for colectivo and -1 for poscategoria, which means no category
        // filter.
        colectivo = b.getInt("colectivo", 0);
        poscategoria = b.getInt("poscategoria", -1);
        
        color_colectivo = b.getString("color_colectivo");
        color_ini = b.getString("color_ini");
        color_fin = b.getString("color_fin");

        // Parsed once here so later binds use ints. A null or badly formed colour string throws
        // and the view is never created.
        color0 = Color.parseColor(color_colectivo);
        color1 = Color.parseColor(color_ini);
        color2 = Color.parseColor(color_fin);
        
        RecyclerView lista = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Invisible at first; TaskCreaModulos fades it to full opacity over 1000 ms once the
        // adapter is set.
        lista.setAlpha((float) 0.0);
        
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);

        // A pull-down gesture calls onRefresh, which reloads the modules through Reinicia.
        swipeLayout.setOnRefreshListener(this);
        
		nummegusta ="0";

		// The social ticker's task; onDestroyView cancels it, so each new view gets a new one,
		// scheduled by TaskIniciaHome once the page is known to have a social tile.
		socialTask = new SocialTask();
		tickerprogramado = false;

		// Runs on the thread pool so it doesn't wait behind tasks on AsyncTask's default serial
		// executor.
		new TaskIniciaHome().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
		
		return view;

	}


	/**
	 * Runs the whole load and build sequence again. It does not reset the ticker flags, so a
	 * ticker that is already scheduled keeps running.
	 */
	void Reinicia(){

		new TaskIniciaHome().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

	}


	@Override
	public void onViewCreated(View v, Bundle b){

		super.onViewCreated(v, b);

	}


	/**
	 * Chooses a row layout from the number of submodules and their id_tipo_submodulo values, and
	 * returns -1 when no pattern matches; onCreateViewHolder then uses the empty layout. SP and TB
	 * variants of a type map to the same layout, so T2_SP3 and T2_TB3 both give fila_modulo2.
	 */
	int RecursoTipoModulo(Modulo modulo) {

		if (modulo.submodulos.size() == 1) {

			// One submodule: type T2 gives fila_modulo2, and each T4 variant gives its own
			// fila_modulo6_x layout, for example T4_SP8 gives fila_modulo6_3.
			if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T2_SP3)
				return R.layout.fila_modulo2;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T2_TB3)
				return R.layout.fila_modulo2;
			
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5)
				return R.layout.fila_modulo6_1;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6)
				return R.layout.fila_modulo6_2;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP8)
				return R.layout.fila_modulo6_3;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP7)
				return R.layout.fila_modulo6_4;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP10)
				return R.layout.fila_modulo6_5;
			
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_TB5)
				return R.layout.fila_modulo6_1;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_TB6)
				return R.layout.fila_modulo6_2;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_TB8)
				return R.layout.fila_modulo6_3;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_TB7)
				return R.layout.fila_modulo6_4;
			else if (modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_TB10)
				return R.layout.fila_modulo6_5;
			
			else
				return -1;
		}

		// Two submodules: the position of the T5 type decides the layout. T5_SP9 followed by
		// T1_SP1 gives fila_modulo3, T1_SP1 followed by T5_SP9 gives fila_modulo4, and two T3_SP4
		// give fila_modulo5. Any other pair falls through to the final -1.
		if (modulo.submodulos.size() == 2) {

			// Each test requires both submodules to come from the same family, SP or TB. T5_SP9
			// followed by T1_TB1 matches nothing.
			if(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T5_SP9 &&
					(modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_SP1 || 
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_SP2))
				return R.layout.fila_modulo3;
			else if(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T5_TB9 &&
					(modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_TB1 || 
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_TB2))
				return R.layout.fila_modulo3;
			
			else if(modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T5_SP9 &&
					(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_SP1 || 
					modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_SP2))
				return R.layout.fila_modulo4;
			else if (modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T5_TB9 &&
					(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_TB1 || 
					modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_TB2))
				return R.layout.fila_modulo4;

			else if(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T3_SP4 &&
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T3_SP4)
				return R.layout.fila_modulo5;
			else if(modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T3_TB4 &&
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T3_TB4)
				return R.layout.fila_modulo5;
			
		}

		// Three submodules must all be T1 types of one family. Three SP types or three TB types
		// give fila_modulo1, and a mix such as SP1, TB1, SP2 gives -1.
		if (modulo.submodulos.size() == 3) {

			if((modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_SP1 || 
					modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_SP2) &&
				(modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_SP1 || 
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_SP2) &&
				(modulo.submodulos.get(2).id_tipo_submodulo==Utilidades.T1_SP1 || 
					modulo.submodulos.get(2).id_tipo_submodulo==Utilidades.T1_SP2))
				return R.layout.fila_modulo1;
			else if(((modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_TB1 || 
					modulo.submodulos.get(0).id_tipo_submodulo==Utilidades.T1_TB2) &&
				(modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_TB1 || 
					modulo.submodulos.get(1).id_tipo_submodulo==Utilidades.T1_TB2) &&
				(modulo.submodulos.get(2).id_tipo_submodulo==Utilidades.T1_TB1 || 
					modulo.submodulos.get(2).id_tipo_submodulo==Utilidades.T1_TB2)))
			return R.layout.fila_modulo1;

			else
				return -1;

		}

		// Reached for counts other than 1, 2 and 3 and for unmatched pairs.
		return -1;

	}

	
	//Opens the current tweet in an external viewer
	void LanzaExternoTW() {

		// Opens only when fragSocial has Twitter data and the ticker has shown a tweet.
		// tweetdestino_id is the tweet the ticker showed last. Any failure to start the activity
		// shows a toast.
		if(fragmentactivity.fragSocial.ListaTwitterData!=null && tweetdestino_id!=null){

			// The status URL is opened with ACTION_VIEW, so any installed app that handles this
			// https link, or a browser, can show the tweet.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/AcmeBrand/status/"+tweetdestino_id));
			try{
				startActivity(intent);
			}catch(Exception e){
				Toast.makeText(fragmentactivity, "Hay un problema para lanzar el visor", Toast.LENGTH_LONG).show();}

		}

	}

	//Opens the current Facebook post in the app, or in the browser if the app is missing
	void LanzaExternoFB() {

		try {

			Log.d("FB -------->", "Esta FB instalado");

			// Needs fragSocial Facebook data and a post shown by the ticker. fbpostid is the post
			// the ticker read last.
			if(fragmentactivity.fragSocial.ListaFacebook!=null && Utilidades.CadenaValida(fbpostid)){

				String link = "fb://post/" + fbpostid;

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

			}

		} catch (ActivityNotFoundException e) {

			Log.d("FB -------->", "No esta FB instalado");
			// Falls back to the link of the post that the ticker read last, opened by whatever app
			// handles that URL.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkfbcompartido)));

		}

	}
	
	/**
	 * Sends a click statistic without blocking the tap. TaskEstadisticasClick sends it only for
	 * submodules with valid texto_seg_nivel.
	 */
	void EnvioEstadisticasHome(Submodulo submodulo) {

		new TaskEstadisticasClick(submodulo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

	}

	/**
	 * Restarts the load and stops the spinner only after TaskIniciaHome has finished.
	 */
	@Override
	public void onRefresh() {

		Log.d(TAG, "onRefresh - Actualiza datos");
		
		Reinicia();

		// The first check runs after 2000 ms and later checks every 1000 ms. Example: a 3.5 s load
		// is checked at 2 s and 3 s and the spinner stops at 4 s; a load that ends within 2 s
		// stops it at 2 s. TaskIniciaHome sets the flag before any of its early returns, so the
		// polling also ends on error paths.
		final Handler handlerespera = new Handler();
		handlerespera.postDelayed(new Runnable(){
		  @Override
		  public void run() {
			  if(!inicializacion_terminada)
				  handlerespera.postDelayed(this, 1000);
			  else{
					SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);
			        swipeLayout.setRefreshing(false);
			  }
		  }
		 }, 2000);  

		
	}

	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        Log.d(TAG, "onActivityCreated");

	}

	
	/**
	 * compartirtexto is this module's descripcion or, failing that, its texto_seg_nivel, and empty
	 * when neither is valid. The promotion line and url_android are then appended to it.
	 */
	void AsignaDatosCompartir(Submodulo module){

		// The subject is always replaced. compartirurl is not touched here and keeps whatever an
		// earlier share set.
		fragmentactivity.compartirasunto = module.titulo;

		if(Utilidades.CadenaValida(module.descripcion))
			fragmentactivity.compartirtexto = module.descripcion;
		else if(Utilidades.CadenaValida(module.texto_seg_nivel))
				fragmentactivity.compartirtexto = module.texto_seg_nivel;
		else
			fragmentactivity.compartirtexto = "";

		if(Utilidades.CadenaValida(module.id_promocion))
			fragmentactivity.compartirtexto += " <center></center> Descubre la promoción en Acme Rewards.";

		// The image is the submodule's ruta, taken as it is, without the f_act query that the tile
		// images add.
		fragmentactivity.compartirimagen = module.ruta;

		// Example: descripcion "Hola", a valid id_promocion and url_android "u" give "Hola", then
		// the promotion line, then "u", each appended after a " <center></center> " separator.
		if(Utilidades.CadenaValida(module.url_android))
			fragmentactivity.compartirtexto += " <center></center> " + module.url_android;

	}

	
	/**
	 * Copies the Facebook post shown by the ticker into the activity's share fields. fbcompartido
	 * must already be set by RefrescaSocial, since its fields are read without a null check.
	 */
	void AsignaDatosCompartirFB() {

		fragmentactivity.compartirasunto = "";
		fragmentactivity.compartirtexto = fbcompartido.titulo;
		fragmentactivity.compartirimagen = fbcompartido.urlimagen;
		fragmentactivity.compartirurl = linkfbcompartido;

	}

	
	/**
	 * The text is left empty when no tweet has been shown. The URL is always built from
	 * tweetdestino_id.
	 */
	void AsignaDatosCompartirTW() {

		fragmentactivity.compartirasunto = "";
		fragmentactivity.compartirtexto = "";
		if(twcompartido != null)
			fragmentactivity.compartirtexto = twcompartido.text;
		fragmentactivity.compartirimagen = "";
		fragmentactivity.compartirurl = "https://twitter.com/AcmeBrand/status/"+tweetdestino_id;

	}

	
	/**
	 * Checks the connection, then after 100 ms builds a Twitter intent URL and hands it to the
	 * activity's DialogTwitter. With social set it shares the ticker's current tweet or Facebook
	 * post; otherwise it shares what AsignaDatosCompartir or another helper has already put in the
	 * activity's fields.
	 */
	void ComparteTW(final Context context, final boolean social) {

		//verifico conexion       
		if (Utilidades.checkConex(fragmentactivity) == Utilidades.NOINTERNET) {
			Utilidades.DialogoInfo(fragmentactivity, getResources().getString(R.string.aviso), getResources().getString(R.string.sininternet));
			return;
		}     
		
		// The 100 ms delay runs the rest on the UI thread after the current event has finished.
		final Handler handlerDialog = new Handler();
		handlerDialog.postDelayed(new Runnable() {
			@Override
			public void run() {

				// compartirasunto selects the feed. "Tweet" shares the tweet, and any other value
				// shares the Facebook post. A null subject throws inside the try, and the
				// exception is only logged.
				if(social){

					try{

						if (fragmentactivity.compartirasunto.contentEquals("Tweet")) {

							Log.d("TW -------->", "tweetdestino_id: " + tweetdestino_id);

							String url = "https://twitter.com/AcmeBrand/status/" + tweetdestino_id;
							String msg = getResources().getString(R.string.desdesamsung) + twcompartido.text;
							// Messages longer than 110 characters are cut to 106 and get "..." and
							// a newline, which gives exactly 110. Example: 150 characters become
							// 106 + 3 + 1 = 110; a message of 80 characters only gets the newline.
							if(msg.length() > 110)
								msg = msg.substring(0,106) + "..." + "\n";
							else
								msg = msg + "\n";

							// Text and link are sent as separate text and url parameters, each
							// URL-encoded. The one-argument encode uses the platform's default
							// charset.
							fragmentactivity.DialogTwitter(context, "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(msg) +
									"&url=" + URLEncoder.encode(url));

						}
						else {

							// Post ids have the form page_post, so the text after the first
							// underscore is the post id. Example: "123_456" gives "456". Without
							// an underscore, indexOf returns -1 and substring(0) keeps the whole
							// id.
							int posguion = fbpostid.indexOf("_");

							String url = "https://www.facebook.com/AcmeBrand/posts/" + fbpostid.substring(posguion+1);
							String msg = getResources().getString(R.string.desdesamsung) + fbcompartido.titulo;

							if(msg.length() > 110)
								msg = msg.substring(0,106) + "..." + "\n";
							else
								msg = msg + "\n";
							
							url = "http://twitter.com/intent/tweet?text=" + URLEncoder.encode(msg) + "&url=" + URLEncoder.encode(url, "utf-8");

							Log.d("FB -------->", "enlace facebook de un twitter: " + url);

							fragmentactivity.DialogTwitter(context, url);

						}

					} catch (Exception e) {

						e.printStackTrace();

					}

				}

				else {

					try{

						// Builds "<desde> <app name>: <subject> - <text>", leaves out the " -
						// <text>" part when compartirtexto is null, and then applies the same
						// 110-character limit.
						String text = getResources().getString(R.string.desde) + " " + getString(R.string.app_name) + ": " + fragmentactivity.compartirasunto;

						if(fragmentactivity.compartirtexto != null)
							text += " - " + fragmentactivity.compartirtexto;

						if(text.length() > 110)
							text = text.substring(0,106) + "..." + "\n";
						else
							text = text + "\n";

						text = "http://twitter.com/intent/tweet?text=" + URLEncoder.encode(text);

						// The link is added only when the activity holds one, so a module without
						// a URL is shared as text only.
						if(fragmentactivity.compartirurl != null)
							text += "&url=" + URLEncoder.encode(fragmentactivity.compartirurl, "utf-8");

						fragmentactivity.DialogTwitter(context, text);

					} catch (Exception e) {

						e.printStackTrace();

						// On any failure the dialog opens the account's profile page, so the user
						// still gets a Twitter screen.
						fragmentactivity.DialogTwitter(context,  "https://twitter.com/AcmeBrand");

					}

				}

			};
		}, 100);

	}

	
	/**
	 * Checks the connection and, for social shares, refuses when the Facebook tile shows no text.
	 * After 1000 ms it updates the share fields when needed and always opens the activity's
	 * Facebook share dialog.
	 */
	void ComparteFB(final boolean social) {
		
		if (Utilidades.checkConex(fragmentactivity) == Utilidades.NOINTERNET) {
			Utilidades.DialogoInfo(fragmentactivity, getResources().getString(R.string.aviso), getResources().getString(R.string.sininternet));
			return;
		}     
		
		if(social){
			try{
				// An empty tile means the ticker has shown no post yet, so there is nothing to
				// share. If viewfacebook is null the lookup throws, the exception is only logged,
				// and the share goes on.
				TextView textoentrada = (TextView)viewfacebook.findViewById(R.id.textoentradafb);
				if(textoentrada.getText().toString().trim().isEmpty())
					return;			
			}catch(Exception e){e.printStackTrace();}
		}
		
		final Handler handlerDialog = new Handler();
		handlerDialog.postDelayed(new Runnable() {
			@Override
			public void run() {

				try{

					if(social){				

						// A "Facebook" subject shares the current post with its page URL. Any
						// other subject shares the current tweet. The share fields are overwritten
						// only when the matching entry exists.
						if(fragmentactivity.compartirasunto.contentEquals("Facebook")){

							if(fbcompartido!=null){
								// Keeps the part after the first underscore, as in ComparteTW.
								// Example: "123_456" gives the post id "456".
								int posguion = fbpostid.indexOf("_");
								String id_post = fbpostid.substring(posguion+1);
								fragmentactivity.compartirurl = "https://www.facebook.com/acmebrand/posts/" + id_post;
								fragmentactivity.compartirasunto = getResources().getString(R.string.desdefacebook);
								fragmentactivity.compartirtexto = fbcompartido.titulo;
								fragmentactivity.compartirimagen = "";
							}

						} else {

							if(twcompartido!=null){
								fragmentactivity.compartirasunto = getResources().getString(R.string.desdetwitter);
								fragmentactivity.compartirtexto = twcompartido.text;
								fragmentactivity.compartirimagen = twcompartido.source;
								fragmentactivity.compartirurl = "https://twitter.com/AcmeBrand/status/"+tweetdestino_id;
							}

						}

						Log.d("FB", "antes compartir");

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/acmebrand")));
				}
				
				// Runs after the try/catch as well, so the dialog opens even after the fallback
				// page was launched. For non-social shares the fields set earlier by the caller
				// are used unchanged.
				fragmentactivity.DialogoCompartirFB();
				
			};
		}, 1000);
		
		
	}
	
	
	/**
	 * Loads the account's timeline into listatweets. Twitter Kit is set up with the app's consumer
	 * key and secret and a debug logger before the timeline is built.
	 */
	void GeneraTW(){

        // Set up Twitter
        Twitter.initialize(new TwitterConfig.Builder(fragmentactivity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(Utilidades.TWITTER_CONSUMER_KEY, Utilidades.TWITTER_CONSUMER_SECRET))
                .debug(true)
                .build());

        // A new list is assigned before the request, so the ticker sees an empty list, and skips
        // Twitter, until the callback fills it.
        listatweets = new ArrayList<>();

        // Requests up to 200 tweets from one screen name, leaving out retweets and replies.
        // next(null) asks for the newest page.
        final UserTimeline userTimeline = new UserTimeline.Builder()
                .screenName("AcmeBrand")
                .includeRetweets(false)
                .includeReplies(false)
                .maxItemsPerRequest(200)
                .build();

        userTimeline.next(null, new Callback<TimelineResult<Tweet>>() {

            @Override
            public void success(com.twitter.sdk.android.core.Result<TimelineResult<Tweet>> result) {

                for (Tweet tweet : result.data.items) {
                    listatweets.add(tweet);
                    Log.d(TAG, "Tweet - mensaje: " + tweet.text + " - soource: " + tweet.source);
                }

                // A non-empty result is cached through GrabaTW. An empty result swaps in the
                // cached list from an earlier successful load.
                if(listatweets!=null && listatweets.size()>0)
                    Utilidades.GrabaTW(fragmentactivity, listatweets);
                else
                    listatweets = Utilidades.RecuperaTWCache(fragmentactivity);

            }

            // On failure the empty list stays. twiniciado is already true, so later ticks don't
            // start another load.
            @Override
            public void failure(TwitterException exception) {
            }

        });

    }

	/**
	 * TimerTask run on temporizador's thread every 5 s. View updates must happen on the UI thread,
	 * so each tick posts RefrescaSocial(true) to the activity's UI thread.
	 */
	private class SocialTask extends TimerTask
	{
		@Override
		public void run() {

			fragmentactivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					RefrescaSocial(true);

				}
			});
		}


	}

	
	/**
	 * Starts the Facebook and Twitter loads the first time they are needed, then, when the page is
	 * idle and showing, writes the current tweet and post into their tiles. With avanza true the
	 * counters move to the next entry for the following tick; with false the same entry is shown
	 * again. Each feed has its own try, so a failure in one doesn't stop the other.
	 */
	void RefrescaSocial(boolean avanza) {
		
		try {

			// GeneraFacebook runs on AsyncTask's default serial executor, unlike the other tasks
			// here, which use the thread pool.
			if(!fbiniciado && (listafb==null || (listafb!=null && listafb.size()==0))){
				fbiniciado = true;
				new GeneraFacebook().execute((String[]) null);
			}
			
			if(!twiniciado && (listatweets==null || (listatweets!=null && listatweets.size()==0))){
				twiniciado = true;
				GeneraTW();
			}
			
			// Scrolling or motion only delays an update; the next tick tries again.
			if(scrollactivo)
				return;
			
			if(enmovimiento)
				return;
			
			// Tiles change only on vertical page 1 of the activity and while paginadorhomeparado
			// is true.
			if(paginadorhomeparado && fragmentactivity.numpaginavertical==1){

				try{
					
					Log.d("Social Task", "Social Task - Entra");

					// Needs a captured row view, a Twitter tile on the page and a loaded non-empty
					// list.
					if(viewtwitter!=null && haysubmodtw && listatweets!=null && listatweets.size()>0){	

						Log.d(TAG, "Social Task - TW");
						
						TextView texto = (TextView) viewtwitter.findViewById(R.id.textotweet);

						// cuentatw is always inside the list, because the wrap below runs in the
						// same step as each advance.
						String msgtwitter = listatweets.get(cuentatw).text;

						texto.setText(msgtwitter);

						TextView numtweets = (TextView) viewtwitter.findViewById(R.id.textonumtweets);

						// The count shown next to the tweet is its favoriteCount.
						numtweets.setText(""+listatweets.get(cuentatw).favoriteCount);

						compartirsocialtw = listatweets.get(cuentatw).text;

						tweetdestino_id = String.valueOf(listatweets.get(cuentatw).id);

						twcompartido = listatweets.get(cuentatw);

						// Example with 3 tweets: cuentatw 2 shows the third tweet, becomes 3 and
						// is reset to 0, so the next tick starts over at the first.
						if(avanza)
							cuentatw += 1;

						if (cuentatw>=listatweets.size()) {
							Log.d("TW -------->", "Renueva entradas TW");
							cuentatw = 0;
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Same rotation for Facebook, except that posts with a null or empty titulo are
				// skipped.
				try{
					
					if(viewfacebook!=null && haysubmodfb && listafb!=null && listafb.size()>0){

						Log.d(TAG, "Social Task - FB");
						
						TextView text = (TextView) viewfacebook.findViewById(R.id.textoentradafb);

						// This local TextView hides the String field of the same name, so the
						// field is written below through this.nummegusta.
						TextView nummegusta = (TextView) viewfacebook.findViewById(R.id.textonummegusta);

						String msg;
												
						// Get the message from the list, skipping entries without text. 
						do{
							// The entry's id, link and share copies are recorded on every pass, so
							// after the loop they belong to the post whose text was shown.
							msg = listafb.get(cuentafb).titulo;
							int numlikes = listafb.get(cuentafb).megusta;
	
							fbpostid = listafb.get(cuentafb).idpost;
	
							compartirsocialfb = msg;
	
							linkfbcompartido = listafb.get(cuentafb).enlace;

							fbcompartido = listafb.get(cuentafb);
	
							// Example: list [A, "", B] with cuentafb 1 reads "", moves to 2, reads
							// B, moves to 3 and wraps to 0. B is shown and A is next.
							if(avanza)
								cuentafb += 1;
	
							if (cuentafb>=listafb.size())
								cuentafb = 0;
							
							// Only a non-empty title reaches the tile, and the like count is
							// stored as text both in the field and in the view.
							if(msg!=null && !msg.isEmpty()){
								
								this.msgfb = msg;
	
								text.setText(msg);
	
								this.nummegusta = String.valueOf(numlikes);
								nummegusta.setText(String.valueOf(numlikes));
								
							}

						}while(msg==null || (msg!=null && msg.isEmpty()));

						Log.d(TAG, "cuentaFB: " + cuentafb + " -  tam listafb: " + listafb.size());
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * Fetches like states again and rebinds the list. fade is cleared first so the images drawn
	 * again by the rebind load without the fade effect.
	 */
	void RefrescaMeGusta() {
		
		Log.d(TAG, "RefrescaMeGusta");

		fade = false;

		new TaskRecuperaMegustaServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

	}
	
	
    /**
     * Loads, orders and filters the modules off the UI thread, then on the UI thread shows the
     * logo and empty state, builds the list and starts the ticker and the like refresh.
     */
    private class TaskIniciaHome extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // Cleared before the background work. onRefresh keeps its spinner until onPostExecute
            // sets it again.
            inicializacion_terminada = false;

        }

        @Override
        protected String doInBackground(String... params) {

            // -1 means the page is a category view. It loads group 1's content and records
            // escategoria, which turns off TaskPull.
            if(colectivo == -1){

                colectivo = 1;
                escategoria = true;

            }

            // Fresh content is tried first. A null result uses the group's stored modules, and a
            // null or empty one then uses the modules stored under -1.
            List<Modulo> listacargada = Utilidades.ParseaContenido(fragmentactivity, colectivo);

            if (listacargada == null)
                listacargada = Utilidades.RecuperaModulos(fragmentactivity, colectivo);
            if (listacargada == null || (listacargada != null && listacargada.size() == 0))
                listacargada = Utilidades.RecuperaModulos(fragmentactivity, -1);

            // When every source gives null, listamodulos keeps its earlier value, so a refresh
            // that fails keeps the modules already shown.
            if (listacargada != null)
                listamodulos = ReordenaModulos(listacargada);

            // Runs after the reordering, so filtering keeps the priority order.
            if (poscategoria != -1)
                FiltraCategoria();

            return null;

        }

        @Override
        protected void onPostExecute(String res) {

            // Set before any early return, so onRefresh's polling always ends.
            inicializacion_terminada = true;

            // Without a connection, error "100" is shown and the list is not built, even when
            // cached modules were loaded.
            if(Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET){

                Utilidades.GestionMensajesError(fragmentactivity, "100", true);

                return;

            }

            // Group 1 has no logo. Other groups show the activity's group logo or hide the view
            // when the logo URL is invalid.
            ImageView vistalogocolectivo = (ImageView) view.findViewById(R.id.imagenlogo);
            if (colectivo==1)
                vistalogocolectivo.setVisibility(View.GONE);
            else{

                vistalogocolectivo.setVisibility(View.VISIBLE);

                // When online, the logo's disk-cache file is deleted first, so displayImage
                // fetches the current logo instead of an old copy.
                if(Utilidades.checkConex(fragmentactivity)!=Utilidades.NOINTERNET){

                    //Proceso para evitar imagen en UIL cache antigua
                    File filelogo = fragmentactivity.imageLoader.getDiskCache().get(fragmentactivity.colectivo.logo);
                    if(filelogo.exists()){
                        Log.d(TAG, "Borro imagen logo cache");
                        filelogo.delete();
                    }

                }

                if(Utilidades.CadenaValida(fragmentactivity.colectivo.logo)){
                    fragmentactivity.imageLoader.displayImage(fragmentactivity.colectivo.logo, vistalogocolectivo);
                }
                else
                    vistalogocolectivo.setVisibility(View.GONE);	          
            }

            // The empty layout is hidden only when listamodulos is non-null and has items; a null
            // or empty list shows it.
            LinearLayout LayoutVacio = (LinearLayout) view.findViewById(R.id.LayoutVacio);
            if (listamodulos!=null && (listamodulos == null || (listamodulos!=null && listamodulos.size() != 0)))
                LayoutVacio.setVisibility(View.GONE);
            else
                LayoutVacio.setVisibility(View.VISIBLE);

            // Without a category filter, an empty result shows error "0" when the activity has no
            // group object or when the group is 1. A category filter that removes every module
            // shows only the empty layout.
            if (poscategoria==-1 && fragmentactivity.colectivo==null && (listamodulos == null || (listamodulos!=null && listamodulos.size() == 0))){

                Log.d(TAG, "TaskIniciaHome - if(listamodulos==null || (listamodulos!=null && listamodulos.size()==0))");
                Utilidades.GestionMensajesError(fragmentactivity, "0", true);
                return;

            } else if (poscategoria==-1 && colectivo==1 && (listamodulos == null || (listamodulos!=null && listamodulos.size() == 0))) {

                Log.d(TAG, "if(colectivo==1 && (listamodulos==null || (listamodulos!=null && listamodulos.size()==0))");
                Utilidades.GestionMensajesError(fragmentactivity, "0", true);
                return;

            }

            // Runs for an empty list too, which gives an adapter with no rows.
            if (listamodulos!=null)
                CreacionModulos();

            try{    

                if(listamodulos!=null && listamodulos.size()>0){

                    // Scans every submodule of every module, so a social tile anywhere on the page
                    // sets the flags that the ticker and RefrescaSocial check.
                    for(int i=0; i<listamodulos.size(); i++){

                        for(int j=0; j<listamodulos.get(i).submodulos.size(); j++){


                            if(!Utilidades.NoEsSocialFB(listamodulos.get(i).submodulos.get(j)))
                                haysubmodfb = true;

                            if(!Utilidades.NoEsSocialTW(listamodulos.get(i).submodulos.get(j)))
                                haysubmodtw = true;

                        }

                    }

                    // Only pages with a social tile run the ticker that loads and rotates them.
                    if((haysubmodfb || haysubmodtw) && !tickerprogramado){
                        // First tick after 1000 ms, then every 5000 ms, so at 1 s, 6 s, 11 s and
                        // so on. tickerprogramado stops a refresh from scheduling the same task
                        // again, which Timer rejects with IllegalStateException.
                        tickerprogramado = true;
                        temporizador.schedule(socialTask, 1000, 5000);
                    }

                    // Brings local like states up to date with the server for the modules just
                    // loaded.
                    new TaskRecuperaMegustaServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

	
	/**
	 * True when the user's stored interests include a favourite whose id_interes is in
	 * interesesmodulo. No stored interests, or a submodule without interests, gives false. The
	 * interests are reloaded on every call, once per submodule checked.
	 */
	boolean EsPreferida(List <Integer> interesesmodulo) {

		// Loaded from Utilidades on every call, so a change to the user's interests counts from
		// the next call.
		List<Interes> listaintereses = Utilidades.RecuperaIntereses(fragmentactivity);

		if (listaintereses==null || listaintereses.size()==0 || interesesmodulo==null)
			return false;

		for (int i = 0; i < listaintereses.size(); i++){

			// One favourite interest shared with the submodule is enough.
			if (listaintereses.get(i).favorita && interesesmodulo.contains(listaintereses.get(i).id_interes)) {
				return true;

			}

		}

		return false;
	}
	
	
	/**
	 * Returns the label for a submodule's interest tag. It prefers the first of the user's stored
	 * interests, in stored order, that is both a favourite and in interesesmodulo; otherwise it
	 * gives the name of the submodule's first interest id. Example: stored favourites 3 "Cine"
	 * then 7 "Música", module ids [7, 3] gives "Cine".
	 */
	String ObtieneInteres(List <Integer> interesesmodulo) {
		
		try{
		
			List<Interes> listaintereses = Utilidades.RecuperaIntereses(fragmentactivity);
	
			// No stored interests gives an empty label, even when the module has interests.
			if (listaintereses==null || (listaintereses!=null && listaintereses.size()==0))
				return "";
	
			for (int i = 0; i < listaintereses.size(); i++){
	
				if (interesesmodulo.contains(listaintereses.get(i).id_interes) && listaintereses.get(i).favorita) {
	
					return listaintereses.get(i).interes;	
	
				}
	
			}
	
			// Falls back to a name looked up for interesesmodulo.get(0). An exception here, such
			// as one from an empty list, is logged and gives "".
			String interes = Utilidades.getNombreInteres(fragmentactivity, interesesmodulo.get(0));
	
			Log.d(TAG, "NO Entra - interes no esta en preferidas: " + interes);
	
			return interes;
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
		
	}

	
	/**
	 * Orders modules as: mandatory ones, then the other preferred ones, then the other
	 * non-preferred ones, each group led by unseen modules. Example: [A mandatory, B, C mandatory
	 * and preferred, D preferred and seen, E preferred] gives [C, A, E, D, B]. Returns null for an
	 * empty result, which TaskIniciaHome stores as listamodulos.
	 */
	List<Modulo> ReordenaModulos(List<Modulo> listamod) {

		List<Modulo> listaordenadamandatorio = new ArrayList<Modulo>();

		//coloco los mandatorios
		for (int i = listamod.size()-1; i >= 0; i--) {

			if (listamod.get(i).mandatory){

				// Walking from the end and inserting at index 0 keeps the mandatory modules in
				// their original order. Removing them from listamod changes the caller's list, so
				// only the non-mandatory ones stay in it.
				listaordenadamandatorio.add(0,listamod.get(i));
				listamod.remove(i);

			}

		}

		List<Modulo> listamodpreferidos = new ArrayList<Modulo>();
		List<Modulo> listamodnopreferidos = new ArrayList<Modulo>();

		// Each call classifies the whole group again and reloads the seen list and interests; one
		// returns the preferred half and the other the rest.
		listamodpreferidos = ReordenaPreferidos(listaordenadamandatorio, true);
		listamodnopreferidos = ReordenaPreferidos(listaordenadamandatorio, false);

		listaordenadamandatorio.clear();

		// addAll and then addAll at 0 put the preferred modules ahead of the non-preferred ones.
		listaordenadamandatorio.addAll(listamodnopreferidos);
		listaordenadamandatorio.addAll(0, listamodpreferidos);

		listamodpreferidos = ReordenaPreferidos(listamod, true);
		listamodnopreferidos = ReordenaPreferidos(listamod, false);

		// A new list is built here, so the caller's list ends up holding only the non-mandatory
		// modules and never the final order.
		listamod = new ArrayList<Modulo>();

		listamod.addAll(listamodnopreferidos);
		listamod.addAll(0, listamodpreferidos);
		listamod.addAll(0, listaordenadamandatorio);

		// The ordered list is serialised only for the log.
		String listaordenada = new Gson().toJson(listamod);
				
		Log.d(TAG, "Lista modulos ordenados: "+listaordenada);

		// An empty result gives null.
		if (listamod.size() > 0)
			return listamod;
		else
			return null;

	}


	/**
	 * Splits modules into preferred or not, then seen or not, and returns unseen followed by seen
	 * for the requested side. Modules keep their input order inside each bucket. Every module
	 * needs at least one submodule, since get(0) is read without a size check.
	 */
	List<Modulo> ReordenaPreferidos(List<Modulo> listamod, boolean preferidas) {

		//Modulos preferidos no leidos
		List<Modulo> listamodpreferidosnoleidos = new ArrayList<>();
		//Modulos preferidos leidos
		List<Modulo> listamodpreferidosleidos = new ArrayList<>();
		//Modulos no preferidos no leidos
		List<Modulo> listamodnopreferidosnoleidos = new ArrayList<>();
		//Modulos no preferidos leidos
		List<Modulo> listamodnopreferidosleidos = new ArrayList<>();

		//Identificador de los modulos leidos
		List<Integer> listamodvistos = Utilidades.RecuperaModulosVistos(fragmentactivity);
		// A null seen list counts as nothing seen, so every module goes to an unseen bucket.
		if(listamodvistos==null)
			listamodvistos = new ArrayList<>();

		//Clasifico los modulos
		for (int i = 0; i < listamod.size(); i++){

			// Only the first three submodules are checked, and any one with a favourite interest
			// makes the whole module preferred.
			if( (listamod.get(i).submodulos.get(0) != null && EsPreferida(listamod.get(i).submodulos.get(0).id_interes)) ||
					(listamod.get(i).submodulos.size() > 1 && (listamod.get(i).submodulos.get(1) != null && EsPreferida(listamod.get(i).submodulos.get(1).id_interes)) ||
							(listamod.get(i).submodulos.size() > 2 && (listamod.get(i).submodulos.get(2) != null && EsPreferida(listamod.get(i).submodulos.get(2).id_interes))))){
				//Modulo preferido

				if(listamodvistos.contains(listamod.get(i).id_modulo)){
					//Modulo leido
					listamodpreferidosleidos.add(listamod.get(i));
					Log.d(TAG, "Modulo Preferido: " + listamod.get(i).id_modulo + " - visto");
				}
				else{
					//Modulo no leido
					listamodpreferidosnoleidos.add(listamod.get(i));
					Log.d(TAG, "Modulo Preferido: " + listamod.get(i).id_modulo + " - no visto");
				}

			}
			else{
				//Modulo no preferido

				if(listamodvistos.contains(listamod.get(i).id_modulo)){
					//Modulo leido
					listamodnopreferidosleidos.add(listamod.get(i));
					Log.d(TAG, "Modulo NO Preferido: " + listamod.get(i).id_modulo + " - visto");
				}
				else{
					//Modulo no leido
					listamodnopreferidosnoleidos.add(listamod.get(i));
					Log.d(TAG, "Modulo NO Preferido: " + listamod.get(i).id_modulo + " - no visto");
				}

			}

		}

		// Example for the preferred side: unseen [E] and seen [D] give [E, D].
		if(preferidas){

			listamodpreferidosnoleidos.addAll(listamodpreferidosleidos);

			return listamodpreferidosnoleidos;
		}
		else{

			listamodnopreferidosnoleidos.addAll(listamodnopreferidosleidos);

			return listamodnopreferidosnoleidos;
		}

	}

	/**
	 * Keeps only modules in which some submodule has an interest id listed in the selected
	 * category's id_interes. Example: category [2, 5]; a module whose submodules have [1] and [5]
	 * stays, and one whose submodules have no interests is removed.
	 */
	void FiltraCategoria(){

		// Nothing to filter when the list is null or empty.
		if (listamodulos == null || (listamodulos != null && listamodulos.size() == 0))
			return;

		try{
			
			// An index that doesn't exist in categorias throws here. The catch below only logs it
			// and the list stays unfiltered.
			List<Integer> intereses_categoria =  fragmentactivity.categorias.get(poscategoria).id_interes;

			// Walking from the end lets remove(i) run without shifting the modules that are still
			// to be checked.
			for(int i=listamodulos.size()-1; i>=0; i--){

				boolean valido = false;			

				for(int j=0; j<listamodulos.get(i).submodulos.size(); j++){

					// A submodule without interests matches no category.
					for(int k=0; listamodulos.get(i).submodulos.get(j).id_interes!=null && k<listamodulos.get(i).submodulos.get(j).id_interes.size(); k++){

						Integer id_interes = listamodulos.get(i).submodulos.get(j).id_interes.get(k);

						// The first matching interest settles the module. The break ends the
						// interest loop and the check below ends the submodule loop.
						if(intereses_categoria.contains(id_interes)){

							valido = true;

							break;

						}

					}

					if(valido)
						break;

				}


				// A module with no match in any submodule is dropped.
				if(!valido)
					listamodulos.remove(i);			

			}
			
		}catch(Exception e){e.printStackTrace();}

		Log.d(TAG, "Modulos de esta categoria: "+listamodulos.size());

	}
	
	
	/**
	 * Runs when the fragment itself ends, after onDestroyView.
	 */
	@Override
    public void onDestroy() {

        super.onDestroy();

        // The fragment is done with its ticker, so the Timer's thread ends too.
        temporizador.cancel();

    }

	/**
	 * Runs each time the view is torn down, while the fragment may stay alive.
	 */
	@Override
    public void onDestroyView() {

        super.onDestroyView();

        Log.d(TAG, "onDestroyView");

        // Only the task is cancelled, so temporizador can still take the new SocialTask that the
        // next onCreateView creates.
        socialTask.cancel();

    }

	
    /**
     * For every submodule of every shown module, asks the server whether it is liked and stores
     * true states locally, then rebinds the list so the hearts reflect them.
     */
    private class TaskRecuperaMegustaServer extends AsyncTask<String, Void, String> {

        TaskRecuperaMegustaServer(){

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            if(listamodulos!=null && listamodulos.size()>0){

                for(int i=0; i<listamodulos.size(); i++){

                    for(int j=0; j<listamodulos.get(i).submodulos.size(); j++){

                        // Modules with id -1 are skipped. The check sits inside the submodule
                        // loop, so it runs once for each submodule.
                        if(listamodulos.get(i).id_modulo != -1){

                            String megusta = Utilidades.getMeGusta(fragmentactivity, listamodulos.get(i).submodulos.get(j).titulo_estadistico, colectivo);
                            // Only a "true" answer, in any letter case, is stored. Other answers
                            // leave the local state as it was.
                            if(Utilidades.CadenaValida(megusta) && megusta.toLowerCase().contentEquals("true"))
                                Utilidades.MeGusta(fragmentactivity, listamodulos.get(i).submodulos.get(j).titulo_estadistico, true);

                        }

                    }

                }

            }

            return null;

        }

        @Override
        protected void onPostExecute(String res) {

            // Rebinding picks up the stored states, because onBindViewHolder reads them through
            // EstadoMeGusta.
            if(adapterRec!=null)
                adapterRec.notifyDataSetChanged();

            // fade is turned back on 2 s later, after the rebind's images have started loading
            // without it.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    fade = true;

                }
            }, 2000);
        }

    }
	
	
	/**
	 * Loads the Facebook entries through Utilidades.RecuperaFB off the UI thread. Any exception,
	 * including one from logging the size of a null list, is logged, and listafb keeps whatever
	 * was assigned.
	 */
	public class GeneraFacebook extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				
				listafb = Utilidades.RecuperaFB(fragmentactivity);
				Log.d(TAG, "lista facebook = " + listafb.size());
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String res) {
			

		}

	}

	/**
	 * Parses the pull content into the activity off the UI thread and, for the group-1 home page
	 * only, shows it once when the home screen is in front.
	 */
	private class TaskPull extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			Log.d(TAG, "ParseaPull - antes");

			fragmentactivity.pull = Utilidades.ParseaPull(fragmentactivity);

			Log.d(TAG, "ParseaPull - despues");

			return null;

		}

		@Override
		protected void onPostExecute(String res) {

			Log.d(TAG, "TaskPull - onPostExecute");

			try {

				final FrameLayout fragmentLayout = (FrameLayout) fragmentactivity.findViewById(R.id.fragmentLayout);

				// Runs only when there is content, the group is 1, it has not been shown yet and
				// the page is not a category view.
				if (fragmentactivity.pull != null && colectivo==1 && !fragmentactivity.pull_ya_mostrado && !escategoria) {

					// Checks after 100 ms and then every second until the activity has window
					// focus, the activity's paginator is on item 1 and fragmentLayout is not
					// shown. Polling goes on until then.
					final Handler handlerEsperaPull = new Handler();
					handlerEsperaPull.postDelayed(new Runnable() {
						@Override
						public void run() {

							// Check for activity focus before launching pull.
							if (fragmentactivity.hasWindowFocus() && fragmentactivity.PaginadorPortada.getCurrentItem() == 1 && !fragmentLayout.isShown()) {

								Log.d(TAG, "Llama a Pull en 5 segundos");

								// Sets pull_ya_mostrado so this shows once; the 5000 value is
								// passed on to MuestraPull.
								fragmentactivity.MuestraPull(5000);

								fragmentactivity.pull_ya_mostrado = true;

							}
							else
								handlerEsperaPull.postDelayed(this, 1000); // Check again in one second
						}
					}, 100);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the adapter in doInBackground and attaches it in onPostExecute. The list it receives
	 * is the fragment's listamodulos object itself, not a copy.
	 */
	private class TaskCreaModulos extends AsyncTask<String, Void, String> {

		List<Modulo> filasmodulos = new ArrayList<Modulo>();
		
		TaskCreaModulos(List<Modulo> filasmodulos){
			
			this.filasmodulos = filasmodulos;
			
		}
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			
			Log.d(TAG, "Antes adapter");

			// The constructor only stores references and fetches an inflater; rows are inflated
			// later by the RecyclerView on the UI thread.
			adapterRec = new RecyclerAdapter(fragmentactivity, filasmodulos);
			
			Log.d(TAG, "Despues adapter");
			
			return null;
		}

		@Override
		protected void onPostExecute(String res) {

			Log.d("TaskCreaModulos", "onPostExecute");

			try{
				
				RecyclerView lista = (RecyclerView) view.findViewById(R.id.recycler_view);

				// setHasFixedSize lets the list skip measuring itself again when its content
				// changes.
				lista.setHasFixedSize(true);
				LinearLayoutManager llm = new LinearLayoutManager(fragmentactivity);
				llm.setOrientation(LinearLayoutManager.VERTICAL);
				lista.setLayoutManager(llm);
	
				lista.setAdapter(adapterRec);
	
				// Fades in the list that onCreateView hid.
				lista.animate().setDuration(1000).alpha(1);
	
				hometerminado = true;
				Log.d(TAG, "hometerminado");
	
				// TaskPull starts only after the list is shown, and only for group 1 outside
				// category views.
				if (colectivo == 1 && !escategoria)
					new TaskPull().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

				// Squashes the footer logo as the list nears its end. desplazado is the bottom of
				// the visible area in scroll units. Example: range 3000, offset 2200, extent 760
				// gives 2960; with a 200 footer and no bar the threshold is 2800, so espacio is
				// 40, comprimir 0.2 and scaleY 0.8. At the threshold the scale is 0 and at the
				// very end it is 1.
				lista.setOnScrollListener(new RecyclerView.OnScrollListener() {

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					    
						int computeVerticalScrollRange = recyclerView.computeVerticalScrollRange();

						// With a navigation bar the threshold starts 50 dp earlier, to match the
						// bar spacer in the footer.
						int BarraNavegacion = 0;
						if (Utilidades.LlevaBarraNavegacion(fragmentactivity))
							BarraNavegacion = Utilidades.convertDpToPixel(fragmentactivity,50);

						int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
						int computeVerticalScrollExtent = recyclerView.computeVerticalScrollExtent();

						int desplazado = computeVerticalScrollOffset + computeVerticalScrollExtent;
					    					    
						// getAlpha() is 1 only after the footer's pre-draw listener has measured
						// alturapielogo.
						if (pie_logo!=null && pie_logo.getAlpha()==1 && desplazado > computeVerticalScrollRange-(alturapielogo+BarraNavegacion)){
							
					        //Pivot at the bottom of the footer
							float pivotY = 0;

							// The pivot is the footer's bottom edge, so the scaling keeps that
							// edge in place. Before a height is known it falls back to 65 dp on
							// phones and 130 dp on other screens.
							if(alturapielogo==0){
								if(fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
									pivotY = Utilidades.convertDpToPixel(fragmentactivity,65);
								else
									pivotY = Utilidades.convertDpToPixel(fragmentactivity,130);
							}
							else 
								pivotY = alturapielogo;

							pie_logo.setPivotY(pivotY);

							//Espacio disponible para el footer
							float espacio =  (float)(computeVerticalScrollRange - desplazado);

							// The share of the footer's height still left to scroll; for example
							// 40 of 200 gives 0.2.
							float comprimir = espacio / (float)alturapielogo;

							Log.d(TAG, "espacio disponible = "+espacio + " - altura scale: "+comprimir);

					        //Scale the y axis.
					        pie_logo.setScaleY(1 - comprimir);
					    }			    
						
					}
					
					
				});

			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}

	/**
	 * Adapter over the module list. Every position has its own view type, so each row is built
	 * once for its module and only bound again at the same position.
	 */
	public class RecyclerAdapter
	extends RecyclerView.Adapter<RecyclerAdapter.ModuloViewHolder> {

		private Context context;

		LayoutInflater inflater;

		/**
		 * The row bound last. The click handlers don't use it; they capture their own row index.
		 */
		int pos=0;

		List<Modulo> listamods;

		/**
		 * listamods must not be null, because getItemCount reads its size. TaskIniciaHome starts
		 * the build only when listamodulos is non-null.
		 */
		public RecyclerAdapter(Context context, List<Modulo> listamods) {

			this.context = context;

			this.listamods = listamods;

			inflater = (LayoutInflater) fragmentactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.pos = 0;

		}


		@Override
		public int getItemCount() {
			return listamods.size();
		}


		/**
		 * Holds every view id that any row layout may contain. findViewById gives null for ids
		 * that the inflated layout lacks, so each row fills only the fields of its own layout.
		 */
		public class ModuloViewHolder extends RecyclerView.ViewHolder {

			//Modulo1
			ImageView bCompartir3_2;

			ImageView imagenmenusocial2;
			ImageView imagenmenusocial3;

			RelativeLayout submodulo1;
			ImageView imagensubmodulo1;
			TextView textotitulosubmodulo1;
			TextView textosubmodulo1;
			ProgressBar progressimagen1;
			LinearLayout LayoutIntereses1;

			LinearLayout LayoutMeGusta1;
			ImageView bCompartir1;
			ImageView bCompartir1_2;
			ImageView imagenmegusta1;
			TextView textomegusta1;

			ImageView imagenmegusta1_2;
			TextView textomegusta1_2;
			LinearLayout LayoutMeGusta1_2;

			ImageView imagenplay1;

			//Modulo2
			RelativeLayout submodulo2;
			ImageView imagensubmodulo2;
			TextView textotitulosubmodulo2;
			TextView textosubmodulo2;
			ProgressBar progressimagen2;
			LinearLayout LayoutIntereses2;

			LinearLayout LayoutMeGusta2;
			ImageView bCompartir2;
			ImageView bCompartir2_2;
			ImageView imagenmegusta2;
			TextView textomegusta2;
			ImageView imagenplay2;

			ImageView imagenmegusta2_2;
			TextView textomegusta2_2;
			LinearLayout LayoutMeGusta2_2;

			//Modulo3
			RelativeLayout submodulo3;
			ImageView imagensubmodulo3;
			TextView textotitulosubmodulo3;
			TextView textosubmodulo3;
			ProgressBar progressimagen3;
			LinearLayout LayoutIntereses3;

			LinearLayout LayoutMeGusta3;
			ImageView bCompartir3;
			ImageView imagenmegusta3;
			TextView textomegusta3;
			ImageView imagenplay3;


			ImageView bCompartirFB;
			ImageView bCompartirTW;

			public ModuloViewHolder(View itemView) {

				super(itemView);

				try{

					//Modulo1
					submodulo1 = (RelativeLayout) itemView.findViewById(R.id.submodulo1);
					imagensubmodulo1 = (ImageView) itemView.findViewById(R.id.imagensubmodulo1);
					textotitulosubmodulo1 = (TextView) itemView.findViewById(R.id.textotitulosubmodulo1);
					textosubmodulo1 = (TextView) itemView.findViewById(R.id.textosubmodulo1);
					progressimagen1 = (ProgressBar) itemView.findViewById(R.id.progressimagen1);
					LayoutIntereses1 = (LinearLayout) itemView.findViewById(R.id.LayoutIntereses1);

					LayoutMeGusta1 = (LinearLayout) itemView.findViewById(R.id.LayoutMeGusta1);
					bCompartir1 = (ImageView) itemView.findViewById(R.id.bCompartir1);
					bCompartir1_2 = (ImageView) itemView.findViewById(R.id.bCompartir1_2);
					imagenmegusta1 = (ImageView) itemView.findViewById(R.id.imagenmegusta1);
					textomegusta1 = (TextView) itemView.findViewById(R.id.textomegusta1);

					imagenmegusta1_2 = (ImageView) itemView.findViewById(R.id.imagenmegusta1_2);
					textomegusta1_2 = (TextView) itemView.findViewById(R.id.textomegusta1_2);
					LayoutMeGusta1_2 = (LinearLayout) itemView.findViewById(R.id.LayoutMeGusta1_2);

					imagenplay1 = (ImageView) itemView.findViewById(R.id.imagenplay1);

					//Modulo2
					submodulo2 = (RelativeLayout) itemView.findViewById(R.id.submodulo2);
					imagensubmodulo2 = (ImageView) itemView.findViewById(R.id.imagensubmodulo2);
					textotitulosubmodulo2 = (TextView) itemView.findViewById(R.id.textotitulosubmodulo2);
					textosubmodulo2 = (TextView) itemView.findViewById(R.id.textosubmodulo2);
					progressimagen2 = (ProgressBar) itemView.findViewById(R.id.progressimagen2);
					LayoutIntereses2 = (LinearLayout) itemView.findViewById(R.id.LayoutIntereses2);

					LayoutMeGusta2 = (LinearLayout) itemView.findViewById(R.id.LayoutMeGusta2);
					bCompartir2 = (ImageView) itemView.findViewById(R.id.bCompartir2);
					bCompartir2_2 = (ImageView) itemView.findViewById(R.id.bCompartir2_2);
					imagenmegusta2 = (ImageView) itemView.findViewById(R.id.imagenmegusta2);
					textomegusta2 = (TextView) itemView.findViewById(R.id.textomegusta2);
					imagenplay2 = (ImageView) itemView.findViewById(R.id.imagenplay2);

					imagenmegusta2_2 = (ImageView) itemView.findViewById(R.id.imagenmegusta2_2);
					textomegusta2_2 = (TextView) itemView.findViewById(R.id.textomegusta2_2);
					LayoutMeGusta2_2 = (LinearLayout) itemView.findViewById(R.id.LayoutMeGusta2_2);

					//Modulo3
					submodulo3 = (RelativeLayout) itemView.findViewById(R.id.submodulo3);
					imagensubmodulo3 = (ImageView) itemView.findViewById(R.id.imagensubmodulo3);
					textotitulosubmodulo3 = (TextView) itemView.findViewById(R.id.textotitulosubmodulo3);
					textosubmodulo3 = (TextView) itemView.findViewById(R.id.textosubmodulo3);
					progressimagen3 = (ProgressBar) itemView.findViewById(R.id.progressimagen3);
					LayoutIntereses3 = (LinearLayout) itemView.findViewById(R.id.LayoutIntereses3);

					LayoutMeGusta3 = (LinearLayout) itemView.findViewById(R.id.LayoutMeGusta3);
					bCompartir3 = (ImageView) itemView.findViewById(R.id.bCompartir3);
					imagenmegusta3 = (ImageView) itemView.findViewById(R.id.imagenmegusta3);
					textomegusta3 = (TextView) itemView.findViewById(R.id.textomegusta3);
					imagenplay3 = (ImageView) itemView.findViewById(R.id.imagenplay3);

				}catch (Exception e) {e.printStackTrace();}

				// The social share buttons exist only in the social tile layouts. Each lookup has
				// its own try, so one failure doesn't skip the other.
				try{
					
					bCompartirFB = (ImageView) itemView.findViewById(R.id.bCompartirFB);

				}catch (Exception e) {e.printStackTrace();}


				try{
					
					bCompartirTW = (ImageView) itemView.findViewById(R.id.bCompartirTW);

				}catch (Exception e) {e.printStackTrace();}

			}
		}

		/**
		 * tipovista is the row position, because getItemViewType returns the position. The layout
		 * comes from RecursoTipoModulo, with the empty layout for -1. The last row gets the
		 * footer, a row followed by a fila_modulo2 row gets no separator, and every other row gets
		 * a separator below it.
		 */
		@Override
		public ModuloViewHolder onCreateViewHolder(ViewGroup viewGroup,
				final int tipovista) {

			Log.d(TAG, "Recycler - onCreateViewHolder - pos: "+this.pos+" - tipovista: "+tipovista);

			int recurso = RecursoTipoModulo(listamods.get(tipovista));

			if(recurso==-1)
				recurso = R.layout.vacia;

			View viewtipo = null;
			// Last row: the module and the footer logo are stacked in a vertical LinearLayout.
			if(tipovista==(listamods.size()-1)){

				viewtipo = new LinearLayout(fragmentactivity);

				//Loading Layout Logo Inferior
				pie_logo = inflater.inflate(R.layout.layout_logo_inferior, null);

				// Invisible until the pre-draw listener has a measured height, and that is also
				// what enables squashing in the scroll listener.
				pie_logo.setAlpha((float) 0.0);

				ViewTreeObserver vto = pie_logo.getViewTreeObserver(); 
				// Runs before every draw and measures the height again each time. Returning true
				// lets the draw go ahead.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						alturapielogo = pie_logo.getMeasuredHeight();

						pie_logo.setAlpha((float) 1.0);

						return true;
					}
				});


		        LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Without a navigation bar, the footer's bar spacer is removed.
				if (!Utilidades.LlevaBarraNavegacion(fragmentactivity)){
					LinearLayout layoutbar = (LinearLayout) pie_logo.findViewById(R.id.layoutBarraInferior);
					layoutbar.setVisibility(View.GONE);
				}

		        View viewmodulo = inflater.inflate(recurso, null);

		        ((LinearLayout) viewtipo).setOrientation(LinearLayout.VERTICAL);
		        (((LinearLayout) viewtipo)).addView(viewmodulo);
		        (((LinearLayout) viewtipo)).addView(pie_logo, linearparams);

			}
				else if(tipovista+1 < listamods.size() && (RecursoTipoModulo(listamods.get(tipovista + 1)) == R.layout.fila_modulo2)
						&& !(recurso==R.layout.fila_modulo6_1 || recurso==R.layout.fila_modulo6_2 || recurso==R.layout.fila_modulo6_3 
						|| recurso==R.layout.fila_modulo6_4 || recurso==R.layout.fila_modulo6_5)){
					
					// Bare layout for a row followed by a fila_modulo2 row, unless this row is
					// itself a fila_modulo6_x layout. Example: rows fila_modulo5, fila_modulo2,
					// fila_modulo1 give row 0 no separator, row 1 a separator and row 2 the
					// footer.
					viewtipo = inflater.inflate(recurso, null);
					
				} else{
					
					// Default: the module with a separator below it.
					viewtipo = new LinearLayout(fragmentactivity);
					
					View sparatormodulos = inflater.inflate(R.layout.separador_modulos, null);
					LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					View viewmodulo = inflater.inflate(recurso, null);
			        ((LinearLayout) viewtipo).setOrientation(LinearLayout.VERTICAL);
			        (((LinearLayout) viewtipo)).addView(viewmodulo);
			        (((LinearLayout) viewtipo)).addView(sparatormodulos, linearparams);
				
			}
			
			// Only the first two submodules are checked for social tiles. If several rows have
			// one, the row created last is the one the ticker updates.
			if(!Utilidades.NoEsSocialFB(listamods.get(tipovista).submodulos.get(0)))
				viewfacebook = viewtipo;
			
			if(listamods.get(tipovista).submodulos.size()>1 && !Utilidades.NoEsSocialFB(listamods.get(tipovista).submodulos.get(1)))
				viewfacebook = viewtipo;

			if(!Utilidades.NoEsSocialTW(listamods.get(tipovista).submodulos.get(0)))
				viewtwitter = viewtipo;
			
			if(listamods.get(tipovista).submodulos.size()>1 && !Utilidades.NoEsSocialTW(listamods.get(tipovista).submodulos.get(1)))
				viewtwitter = viewtipo;
			
			// The holder looks up every id in the built view, whichever wrapper was used.
			return new ModuloViewHolder(viewtipo);
		}



		/**
		 * A separate type for each position makes onCreateViewHolder receive the index it needs
		 * for listamods, and stops rows from reusing each other's holders.
		 */
		@Override
		public int getItemViewType(int position){
			
			return position;
			
		}

		/**
		 * Binds up to three submodule tiles: regular tiles get images, texts, like and share
		 * controls, social tiles get share and open handlers, and the accessibility module gets
		 * three fixed profiles. Any exception is logged at the end, and the row stays partly
		 * bound.
		 */
		@Override
		public void onBindViewHolder(final ModuloViewHolder holdermodulo, final int i) {

			// pos is a single adapter field, the last row bound. The click handlers keep their own
			// row, i.
			this.pos = i;

			Log.d(TAG, "Recycler - onBindViewHolder - i: "+i);

			// The module is captured by the click handlers, which read its submodules at click
			// time.
			final Modulo modulo = listamods.get(i);
			
			Log.d(TAG, "TAM Modulos: "+listamods.size()+" - datos: "+modulo.submodulos.get(0).titulo);

			// A module without submodules is left unbound.
			if (modulo.submodulos == null || (modulo.submodulos != null && modulo.submodulos.size() == 0)){
				return;
			}

			// Example: two submodules on a tablet give 45 × 2 = 90, and T4_SP5 alone on a phone
			// gives 30.
			switch(modulo.submodulos.size()){
				case 1:

					TAM_MAX_DESC = 90;

					if(modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
							modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6){

						if(fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
							TAM_MAX_DESC = 30;

					}


					break;     	

				case 2:

					TAM_MAX_DESC = 45;
					break;

				case 3:

					TAM_MAX_DESC = 22;
					break;

			}

			if(!fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
				TAM_MAX_DESC = 2*TAM_MAX_DESC;

			try{

				//margen imagen icono
				final int margenimagenicono = (int) fragmentactivity.getResources().getDimension(R.dimen.margenimagenicono);

				// Submodule 0 is either a regular tile or a social tile; social tiles are handled
				// in the else branch further down.
				if(Utilidades.NoEsSocial(modulo.submodulos.get(0))){

					// A submodule id of "-1" marks the accessibility module. It needs three
					// submodules and fills the three tiles with fixed profiles, each opening
					// SegundoNivelAccesibilidadActivity with tipo 1, 2 or 3.
					if (modulo.submodulos.get(0).id_submodulo.contentEquals("-1")){

						//Modulo de accesibilidad: tres perfiles fijos
						holdermodulo.submodulo1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d(TAG, "Modulo accesibilidad");

								Intent intent = new Intent();
								intent.setClass(fragmentactivity, SegundoNivelAccesibilidadActivity.class);						
								intent.putExtra("tipo", 1);
								fragmentactivity.startActivity(intent);

							}

						});

						// Fixed drawables replace network images, so play icons, progress bars,
						// share buttons and likes are hidden.
						holdermodulo.imagenplay1.setVisibility(View.GONE);

						holdermodulo.imagensubmodulo1.setImageResource(R.drawable.vision);
						holdermodulo.progressimagen1.setVisibility(View.GONE);

						holdermodulo.bCompartir1.setVisibility(View.GONE);
						
						holdermodulo.LayoutMeGusta1.setVisibility(View.GONE);
						
						// The title is 20 for a single submodule and 16 otherwise, so with three
						// submodules all three titles are 16.
						int tamfuente = tamfuentemodulo+4;
						if(modulo.submodulos.size()>1)
							tamfuente = tamfuentemodulo;
						if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
								modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
							tamfuente = tamfuentemodulo;

						holdermodulo.textotitulosubmodulo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);
						
						holdermodulo.textotitulosubmodulo1.setText("Perfil\nVisión");

						// The descriptions are sized and filled but then hidden, so only the
						// profile titles show.
						int tamdesc = tamfuentemodulo;
						if(modulo.submodulos.size()>1)
							tamdesc = tamfuentemodulo-2;
						if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
								modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
							tamdesc = tamfuentemodulo-2;
						
						holdermodulo.textosubmodulo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamdesc);
						holdermodulo.textosubmodulo1.setLines(3);
						holdermodulo.textosubmodulo1.setText(modulo.submodulos.get(0).descripcion);
						holdermodulo.textosubmodulo1.setVisibility(View.GONE);

						
						holdermodulo.submodulo2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d(TAG, "Modulo accesibilidad2");

								Intent intent = new Intent();
								intent.setClass(fragmentactivity, SegundoNivelAccesibilidadActivity.class);						
								intent.putExtra("tipo", 2);
								fragmentactivity.startActivity(intent);

							}

						});


						holdermodulo.imagenplay2.setVisibility(View.GONE);
						
						holdermodulo.imagensubmodulo2.setImageResource(R.drawable.audicion);
						holdermodulo.progressimagen2.setVisibility(View.GONE);

						holdermodulo.bCompartir2.setVisibility(View.GONE);
						
						holdermodulo.LayoutMeGusta2.setVisibility(View.GONE);
						
						holdermodulo.textotitulosubmodulo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);
						holdermodulo.textotitulosubmodulo2.setText("Perfil\nAudición");

						holdermodulo.textosubmodulo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamdesc);
						holdermodulo.textosubmodulo2.setLines(3);
						holdermodulo.textosubmodulo2.setText(modulo.submodulos.get(1).descripcion);
						holdermodulo.textosubmodulo2.setVisibility(View.GONE);

						
						holdermodulo.submodulo3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d(TAG, "Modulo accesibilidad3");

								Intent intent = new Intent();
								intent.setClass(fragmentactivity, SegundoNivelAccesibilidadActivity.class);						
								intent.putExtra("tipo", 3);
								fragmentactivity.startActivity(intent);

							}

						});


						holdermodulo.imagenplay3.setVisibility(View.GONE);
						
						holdermodulo.imagensubmodulo3.setImageResource(R.drawable.destreza);
						holdermodulo.progressimagen3.setVisibility(View.GONE);

						holdermodulo.bCompartir3.setVisibility(View.GONE);
						
						holdermodulo.LayoutMeGusta3.setVisibility(View.GONE);

						holdermodulo.textotitulosubmodulo3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);
						holdermodulo.textotitulosubmodulo3.setText("Perfil\nDestreza");

						holdermodulo.textosubmodulo3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamdesc);
						holdermodulo.textosubmodulo3.setLines(3);
						holdermodulo.textosubmodulo3.setText(modulo.submodulos.get(2).descripcion);
						holdermodulo.textosubmodulo3.setVisibility(View.GONE);


						// All three interest areas are cleared and get the same fixed
						// "Accesibilidad" label in color0.
						try{

							holdermodulo.LayoutIntereses1.removeAllViews();
							holdermodulo.LayoutIntereses2.removeAllViews();
							holdermodulo.LayoutIntereses3.removeAllViews();

							int tam_fuente = tamfuentemodulo;
							if(modulo.submodulos.size()>1)
								tam_fuente = tamfuentemodulo-2;
							if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
									modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
								tam_fuente = tamfuentemodulo-2;

							TextViewSamsung textointeres1 = new TextViewSamsung(fragmentactivity);

							textointeres1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tam_fuente);
							textointeres1.setSingleLine();
							textointeres1.setEllipsize(TextUtils.TruncateAt.END);
							textointeres1.setTextColor(color0);
							textointeres1.setText("Accesibilidad");
							holdermodulo.LayoutIntereses1.addView(textointeres1);


							TextViewSamsung textointeres2 = new TextViewSamsung(fragmentactivity);

							textointeres2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tam_fuente);
							textointeres2.setSingleLine();
							textointeres2.setEllipsize(TextUtils.TruncateAt.END);
							textointeres2.setTextColor(color0);
							textointeres2.setText("Accesibilidad");
							holdermodulo.LayoutIntereses2.addView(textointeres2);

							TextViewSamsung textointeres3 = new TextViewSamsung(fragmentactivity);

							textointeres3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tam_fuente);
							textointeres3.setSingleLine();
							textointeres3.setEllipsize(TextUtils.TruncateAt.END);
							textointeres3.setTextColor(color0);
							textointeres3.setText("Accesibilidad");
							holdermodulo.LayoutIntereses3.addView(textointeres3);

							RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

							// Makes each title's parent span the tile width. It needs that parent
							// to be a LinearLayout inside a RelativeLayout, and a cast failure is
							// only logged.
							try{
								 
							LinearLayout linearLayout1 = ((LinearLayout)holdermodulo.textotitulosubmodulo1.getParent());
							linearLayout1.setLayoutParams(relativeParams);

							LinearLayout linearLayout2 = ((LinearLayout)holdermodulo.textotitulosubmodulo2.getParent());
							linearLayout2.setLayoutParams(relativeParams);

							LinearLayout linearLayout3 = ((LinearLayout)holdermodulo.textotitulosubmodulo3.getParent());
							linearLayout3.setLayoutParams(relativeParams);
						
							}catch (Exception e) {e.printStackTrace();}

						} catch(Exception e) {
							e.printStackTrace();
						}

						// Returns early because all three tiles are bound; the submodule 1 and 2
						// branches below would overwrite them.
						return;
						
					} else {
						
						// A tap copies share data, opens the content, marks the module as seen,
						// sends a statistic and records this tile's like views and position in the
						// activity.
						holdermodulo.submodulo1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "Modulo: " + modulo.submodulos.get(0).id_submodulo);

								// The share data is set before the content opens, so a share
								// started from the opened screen uses this submodule.
								AsignaDatosCompartir(modulo.submodulos.get(0));

								Utilidades.ProcesarSubmodulo(fragmentactivity, modulo.submodulos.get(0), holdermodulo.imagensubmodulo1, colectivo,
										color_colectivo,color_ini, color_fin);

								//Marcado el modulo como leido
								Utilidades.ModuloVisto(fragmentactivity, modulo.id_modulo);

								//Envio a estadisticas
								EnvioEstadisticasHome(modulo.submodulos.get(0));

								// Marking the module as seen moves it below unseen modules in its
								// group the next time ReordenaModulos runs.
								fragmentactivity.colectivoseleccionado = colectivo;
								fragmentactivity.textomegustaseleccionado = holdermodulo.textomegusta1;
								fragmentactivity.imagenmegustaseleccionada = holdermodulo.imagenmegusta1;
								fragmentactivity.tituloestadisticoseleccionado = modulo.submodulos.get(0).titulo_estadistico;
								fragmentactivity.posicion_modulo_seleccionado = i;

							}

						});

						// The play icon shows when ruta_segundo contains "mp4" in any letter case.
						if (Utilidades.CadenaValida(modulo.submodulos.get(0).ruta_segundo)
								&& modulo.submodulos.get(0).ruta_segundo.toLowerCase().contains("mp4")){

							if(holdermodulo.imagenplay1!=null)
								holdermodulo.imagenplay1.setVisibility(View.VISIBLE);

						} else 
							if(holdermodulo.imagenplay1!=null)
								holdermodulo.imagenplay1.setVisibility(View.GONE);

						// A single wide submodule, neither square nor icon, gets a full-width text
						// block with 16 dp margins on both sides.
						if (modulo.submodulos.size()==1 && 
								!Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(0)) &&
								!Utilidades.EsSubModuloIcono(modulo.submodulos.get(0))){

							RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

							try {

								if(holdermodulo.textotitulosubmodulo1 != null){

									LinearLayout linearLayout1 = ((LinearLayout)holdermodulo.textotitulosubmodulo1.getParent());
									if(linearLayout1 != null){
										linearLayout1.setLayoutParams(relativeParams);

										ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout1.getLayoutParams();
										layoutParams.setMargins(Utilidades.convertDpToPixel(fragmentactivity, 16), 0,
												Utilidades.convertDpToPixel(fragmentactivity, 16), 0);
										linearLayout1.setLayoutParams(layoutParams);
									}

								}

							}catch (Exception e) {e.printStackTrace();}

						}

						// Placeholder size: 500x240 by default and 144x144 for icons and square
						// resources. Icons also get margenimagenicono of padding around the image,
						// and esIcono goes to CargaUIL.
						int rec_modulo = R.drawable.foto_500x240;
						boolean esIcono = false;
						
						if (Utilidades.EsSubModuloIcono(modulo.submodulos.get(0))){

							((RelativeLayout)(holdermodulo.imagensubmodulo1.getParent())).setPadding(margenimagenicono, margenimagenicono, 
									margenimagenicono, margenimagenicono);

							rec_modulo = R.drawable.foto_144x144;

							esIcono = true;

						} 

						if (Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(0))){

							rec_modulo = R.drawable.foto_144x144;

						}

						// The route "modulo_vacio" shows a local drawable and loads nothing from
						// the network.
						if (Utilidades.CadenaValida(modulo.submodulos.get(0).ruta) && modulo.submodulos.get(0).ruta.contentEquals("modulo_vacio")){

							holdermodulo.imagensubmodulo1.setImageResource(R.drawable.seccion_vacia);
							holdermodulo.progressimagen1.setVisibility(View.GONE);

						} else {							

							// Appends the content's fecha_act as the f_act query, so a new date
							// gives a new URL and the image is fetched again instead of coming
							// from the cache.
							String ruta = modulo.submodulos.get(0).ruta + "?f_act=" + modulo.submodulos.get(0).fecha_act;
							
							Utilidades.CargaUIL(fragmentactivity.imageLoader, rec_modulo, holdermodulo.imagensubmodulo1, holdermodulo.progressimagen1, ruta, fade, esIcono);
							
						}

						// Banners get only their image. Share, like, title, description and
						// interest are bound only for non-banners.
						if (Utilidades.NoEsBanner(modulo.submodulos.get(0))){

							if(!modulo.submodulos.get(0).compartir) {
								
								if(holdermodulo.bCompartir1!=null)
									holdermodulo.bCompartir1.setVisibility(View.GONE);
								
							}
							else{
								
								if(holdermodulo.bCompartir1!=null)
									holdermodulo.bCompartir1.setVisibility(View.VISIBLE);
								
							}
							
							// A tag on the share view, set by the layout, marks a button-style
							// view whose background gets tinted.
							if(holdermodulo.bCompartir1!=null && holdermodulo.bCompartir1.getTag()!=null)
								 holdermodulo.bCompartir1.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);
							
							
							// Rows with several submodules use the _2 share and like views when
							// the layout has them, and hide the primary ones.
							if(modulo.submodulos.size()>1){
								
								if(holdermodulo.bCompartir1_2!=null){
									
									holdermodulo.bCompartir1.setVisibility(View.GONE);
									
									holdermodulo.LayoutMeGusta1.setVisibility(View.GONE);
									
									if(!modulo.submodulos.get(0).compartir) {
										
										holdermodulo.bCompartir1_2.setVisibility(View.GONE);
										
									}
									else{
										
										holdermodulo.bCompartir1_2.setVisibility(View.VISIBLE);
										
									}

									holdermodulo.LayoutMeGusta1_2.setVisibility(View.VISIBLE);

									if(holdermodulo.LayoutMeGusta1_2!=null){

										holdermodulo.LayoutMeGusta1_2.setVisibility(View.VISIBLE);

										holdermodulo.LayoutMeGusta1_2.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												Log.d(TAG, "Boton LayoutMeGusta1_2");

												new TaskputMegusta(modulo.submodulos.get(0).titulo_estadistico, holdermodulo.imagenmegusta1_2, holdermodulo.textomegusta1_2,false)
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

											}
										});

									}

									holdermodulo.bCompartir1_2.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											Log.d(HomeFragment.TAG, "Boton compartir 2");

											AsignaDatosCompartir(modulo.submodulos.get(0));

											Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, modulo.submodulos.get(0));

										}
									});

								}
								
								
							}
							else{
								
								// A single submodule hides the _2 share button and, when the _2
								// like layout exists, hides it and adds 30 dp of padding below the
								// text.
								if(holdermodulo.bCompartir1_2!=null)
									holdermodulo.bCompartir1_2.setVisibility(View.GONE);
								
								if(holdermodulo.textotitulosubmodulo1!=null){
									
									LinearLayout layout = ((LinearLayout)holdermodulo.textotitulosubmodulo1.getParent());
									
									if(holdermodulo.LayoutMeGusta1_2!=null){
										
										holdermodulo.LayoutMeGusta1_2.setVisibility(View.GONE);
										
										layout.setPadding(0, 0, 0, Utilidades.convertDpToPixel(fragmentactivity, 30));
										
									}	
									
								}
								
							}
							
							
							if(holdermodulo.bCompartir1!=null){

								holdermodulo.bCompartir1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d(TAG, "Boton compartir");

										AsignaDatosCompartir(modulo.submodulos.get(0));

										Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, modulo.submodulos.get(0));

									}
								});

							}

							// Like text is 14 for a single submodule and 13 otherwise, and also 13
							// for T4_SP5 or T4_SP6 on a phone.
							int tammegusta = 14;
							if (modulo.submodulos.size()>1)
								tammegusta = 13;
							if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
									modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
								tammegusta = 13;

							if (holdermodulo.textomegusta1!=null)
								holdermodulo.textomegusta1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tammegusta);

							int corazon_boton;
							
							// The stored local state chooses the heart. A single non-square tile
							// uses white hearts on a color0 background; other tiles use the plain
							// drawables.
							boolean estadomegusta = Utilidades.EstadoMeGusta(fragmentactivity, modulo.submodulos.get(0).titulo_estadistico);

							if(estadomegusta){
								
								corazon_boton = R.drawable.corazon;
								
								if(modulo.submodulos.size()==1 && !Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(0))){
									
									holdermodulo.imagenmegusta1.setImageResource(R.drawable.corazon_blanco);
									holdermodulo.imagenmegusta1.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);
									
								}
								else
									holdermodulo.imagenmegusta1.setImageResource(corazon_boton);
								
								holdermodulo.textomegusta1.setTextColor(Color.parseColor(color_colectivo));
								
							}								
							else{
								
								corazon_boton = R.drawable.corazon_contorno;
								
								if(holdermodulo.imagenmegusta1!=null){
									
									if(modulo.submodulos.size()==1 && !Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(0))){
										
										holdermodulo.imagenmegusta1.setImageResource(R.drawable.corazon_contorno_blanco);
										holdermodulo.imagenmegusta1.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);
										
									}
									else
										holdermodulo.imagenmegusta1.setImageResource(corazon_boton);
									
								}

							}

							if(holdermodulo.LayoutMeGusta1!=null){

								holdermodulo.LayoutMeGusta1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d(TAG, "Boton megusta1");

										// The heart view's tag decides, at click time, whether
										// TaskputMegusta draws the white-on-tint button style or
										// the plain icon.
										boolean esboton = holdermodulo.imagenmegusta1.getTag()!=null;

										new TaskputMegusta(modulo.submodulos.get(0).titulo_estadistico, holdermodulo.imagenmegusta1, holdermodulo.textomegusta1,esboton)
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

									}
								});

							}

							// An invalid title hides the title view.
							if(!Utilidades.CadenaValida(modulo.submodulos.get(0).titulo)){

								holdermodulo.textotitulosubmodulo1.setVisibility(View.GONE);
							} else {

								int tam = tamfuentemodulo+4;
								if(modulo.submodulos.size()>1)
									tam = tamfuentemodulo;
								if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
										modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString(R.string.screen_type).contentEquals("phone"))
									tam = tamfuentemodulo;

								if (holdermodulo.textotitulosubmodulo1!=null)
									holdermodulo.textotitulosubmodulo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tam);		             

								// Square brackets become braces, the first brace group is removed
								// and the rest is trimmed. Example: "[Nuevo] Oferta [x]" becomes
								// "{Nuevo} Oferta {x}", then " Oferta {x}", then "Oferta {x}".
								String titulo = modulo.submodulos.get(0).titulo.replace("[", "{");
								titulo = titulo.replace("]", "}");

								// The lazy .*? stops at the first closing brace, so only one group
								// is removed and later groups stay.
								titulo = titulo.replaceFirst("[{].*?[}]", "");
								titulo = titulo.trim();

								if (holdermodulo.textotitulosubmodulo1!=null)
									holdermodulo.textotitulosubmodulo1.setText(titulo);

							}

							// A missing description hides the view for a single submodule. In
							// multi-submodule rows the view stays visible and empty.
							if(!Utilidades.CadenaValida(modulo.submodulos.get(0).descripcion)) {

								if(modulo.submodulos.size()==1)
									holdermodulo.textosubmodulo1.setVisibility(View.GONE);
								else
									holdermodulo.textosubmodulo1.setVisibility(View.VISIBLE);
								holdermodulo.textosubmodulo1.setText("");

							}
							else{

								int tamfuente = tamfuentemodulo;
								if(modulo.submodulos.size()>1)
									tamfuente = tamfuentemodulo-2;
								if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
										modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString( R.string.screen_type).contentEquals("phone"))
									tamfuente = tamfuentemodulo-2;
								holdermodulo.textosubmodulo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);

								// The three-line limit is set only for single submodules.
								if(modulo.submodulos.size()==1)
									holdermodulo.textosubmodulo1.setMaxLines(3);

								holdermodulo.textosubmodulo1.setEllipsize(TextUtils.TruncateAt.END);					
								holdermodulo.textosubmodulo1.setText(modulo.submodulos.get(0).descripcion);

							}


							// No interests: multi-submodule rows keep the interest area visible;
							// single ones hide it.
							if(modulo.submodulos.get(0).id_interes==null || (modulo.submodulos.get(0).id_interes!=null && modulo.submodulos.get(0).id_interes.size()==0)){

								if(modulo.submodulos.size()>1)
									holdermodulo.LayoutIntereses1.setVisibility(View.VISIBLE);
								else
									holdermodulo.LayoutIntereses1.setVisibility(View.GONE);

							} else {

								// The interest area is cleared first, so binding again doesn't add
								// a second label.
								try{

									holdermodulo.LayoutIntereses1.removeAllViews();

									int tamfuente = tamfuentemodulo;
									if(modulo.submodulos.size()>1)
										tamfuente = tamfuentemodulo-2;
									if((modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP5 || 
											modulo.submodulos.get(0).id_tipo_submodulo == Utilidades.T4_SP6) && fragmentactivity.getString( R.string.screen_type).contentEquals("phone"))
										tamfuente = tamfuentemodulo-2;

									TextViewSamsung textointeres = new TextViewSamsung(fragmentactivity);

									textointeres.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tamfuente);
									textointeres.setSingleLine();
									textointeres.setEllipsize(TextUtils.TruncateAt.END);
									textointeres.setTextColor(color0);
									textointeres.setText(ObtieneInteres(modulo.submodulos.get(0).id_interes));

									holdermodulo.LayoutIntereses1.addView(textointeres);

								} catch(Exception e) {
									e.printStackTrace();
								}

							}
						}

					}

				} else {

					// Social submodule: one that is not Twitter is Facebook. The share button
					// shares the post the ticker shows, and a tap on the tile opens it and sends a
					// statistic.
					if (Utilidades.NoEsSocialTW(modulo.submodulos.get(0))) {

						if(!modulo.submodulos.get(0).compartir) {
							
							holdermodulo.bCompartirFB.setVisibility(View.GONE);
							
						}
						else{
							
							holdermodulo.bCompartirFB.setVisibility(View.VISIBLE);
							
						}
						
						holdermodulo.bCompartirFB.setColorFilter(color0);

						holdermodulo.bCompartirFB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "menu Facebook");


								AsignaDatosCompartirFB();

								// A temporary Submodulo carries the current post's text, image and
								// link into Utilidades.Compartir. The fields are read at click
								// time, so the share follows whatever the ticker shows then.
								Submodulo submodulo = new Submodulo();
								submodulo.titulo = fbcompartido.titulo;
								submodulo.ruta = fbcompartido.urlimagen;
								submodulo.url_android = linkfbcompartido;

								Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

							}
						});

						holdermodulo.submodulo1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "Modulo Social");

								LanzaExternoFB();

								//Envio a estadisticas
								EnvioEstadisticasHome(modulo.submodulos.get(0));

							}
						});

					} else {

						// Twitter tile: same wiring, using the current tweet's text and a status
						// URL with no image.
						if(!modulo.submodulos.get(0).compartir) {
							
							holdermodulo.bCompartirTW.setVisibility(View.GONE);
							
						}
						else{
							
							holdermodulo.bCompartirTW.setVisibility(View.VISIBLE);
							
						}
						
						holdermodulo.bCompartirTW.setColorFilter(color0);
						
						holdermodulo.bCompartirTW.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "menu Twitter");


								AsignaDatosCompartirTW();
								
								Submodulo submodulo = new Submodulo();
								submodulo.titulo = twcompartido.text;
								submodulo.ruta = "";
								submodulo.url_android = "https://twitter.com/AcmeBrand/status/"+tweetdestino_id;

								Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

							}
						});

						holdermodulo.submodulo1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "Modulo Social");

								LanzaExternoTW();

								//Envio a estadisticas
								EnvioEstadisticasHome(modulo.submodulos.get(0));

							}
						});
					}

				}

				// Submodule 1 gets the same treatment as submodule 0. Size is at least 2 inside
				// this block, so every size>1 test below holds: title 16, description 14, like
				// text 13, and the _2 views are used when the layout has them.
				if (modulo.submodulos.size()>1) {

					// Unlike submodule 0, there is no accessibility, banner or "modulo_vacio"
					// check here.
					if(Utilidades.NoEsSocial(modulo.submodulos.get(1))){

						holdermodulo.submodulo2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d("Modulo", "Modulo");

								AsignaDatosCompartir(modulo.submodulos.get(1));

								Utilidades.ProcesarSubmodulo(fragmentactivity, modulo.submodulos.get(1), holdermodulo.imagensubmodulo2, colectivo,
										color_colectivo,color_ini, color_fin);

								//Marcado el modulo como leido
								Utilidades.ModuloVisto(fragmentactivity, modulo.id_modulo);

								//Envio a estadisticas
								EnvioEstadisticasHome(modulo.submodulos.get(1));

								fragmentactivity.colectivoseleccionado = colectivo;
								fragmentactivity.textomegustaseleccionado = holdermodulo.textomegusta2;
								fragmentactivity.imagenmegustaseleccionada = holdermodulo.imagenmegusta2;
								fragmentactivity.tituloestadisticoseleccionado = modulo.submodulos.get(1).titulo_estadistico;
								fragmentactivity.posicion_modulo_seleccionado = i;

							}

						});

						// Same mp4 test as the first tile, applied to ruta_segundo of submodule 1.
						if (Utilidades.CadenaValida(modulo.submodulos.get(1).ruta_segundo)
								&& modulo.submodulos.get(1).ruta_segundo.toLowerCase().contains("mp4"))
							{

							if(holdermodulo.imagenplay2!=null)
								holdermodulo.imagenplay2.setVisibility(View.VISIBLE);

						} else 
							if(holdermodulo.imagenplay2!=null)
								holdermodulo.imagenplay2.setVisibility(View.GONE);

						// Same placeholder and icon-padding rules as the first tile.
						int rec_modulo = R.drawable.foto_500x240;
						boolean esIcono = false;
						
						if (Utilidades.EsSubModuloIcono(modulo.submodulos.get(1))){

							((RelativeLayout)(holdermodulo.imagensubmodulo2.getParent())).setPadding(margenimagenicono, margenimagenicono, 
									margenimagenicono, margenimagenicono);

							Log.d(TAG, "Es submodulo con icono");

							rec_modulo = R.drawable.foto_144x144;

							esIcono = true;

						} 

						if (Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(1))){

							rec_modulo = R.drawable.foto_144x144;

						}


						// Same f_act query as the first tile, so new content dates fetch a new
						// image.
						String ruta = modulo.submodulos.get(1).ruta + "?f_act=" + modulo.submodulos.get(1).fecha_act;
						
						Utilidades.CargaUIL(fragmentactivity.imageLoader, rec_modulo, holdermodulo.imagensubmodulo2, holdermodulo.progressimagen2,  ruta, fade, esIcono);

						if(!modulo.submodulos.get(1).compartir) {
							
							holdermodulo.bCompartir2.setVisibility(View.GONE);
							
						}
						else{
							
							holdermodulo.bCompartir2.setVisibility(View.VISIBLE);
							
						}
						
						
						// Without a tag, the image itself is tinted and the share drawable is set;
						// a tagged view gets its background tinted instead.
						if (holdermodulo.bCompartir2.getTag()!=null)
							holdermodulo.bCompartir2.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);
						
						else{
							holdermodulo.bCompartir2.setColorFilter(Color.parseColor(color_colectivo), PorterDuff.Mode.SRC_ATOP);
							holdermodulo.bCompartir2.setImageResource(R.drawable.compartir);
							
						}
						
						
						// The _2 variants replace the primary share button and like layout when
						// they exist.
						if(modulo.submodulos.size()>1){
							
							if(holdermodulo.bCompartir2_2!=null){
								
								holdermodulo.bCompartir2.setVisibility(View.GONE);
								
								holdermodulo.LayoutMeGusta2.setVisibility(View.GONE);
								
								if(!modulo.submodulos.get(1).compartir) {
									
									holdermodulo.bCompartir2_2.setVisibility(View.GONE);
									
								}
								else{
									
									holdermodulo.bCompartir2_2.setVisibility(View.VISIBLE);
									
								}
								
								holdermodulo.LayoutMeGusta2_2.setVisibility(View.VISIBLE);
								
								
								if(holdermodulo.LayoutMeGusta2_2!=null){
									
									holdermodulo.LayoutMeGusta2_2.setVisibility(View.VISIBLE);
									
									holdermodulo.LayoutMeGusta2_2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											Log.d(TAG, "Boton LayoutMeGusta2_2");
											
											new TaskputMegusta(modulo.submodulos.get(1).titulo_estadistico, holdermodulo.imagenmegusta2_2, holdermodulo.textomegusta2_2,false)
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
											
										}
									});
									
								}
								
								holdermodulo.bCompartir2_2.setImageResource(R.drawable.compartir);

								holdermodulo.bCompartir2_2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d(HomeFragment.TAG, "Boton compartir 2");

										AsignaDatosCompartir(modulo.submodulos.get(1));

										Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, modulo.submodulos.get(1));

									}
								});
								
							}
							
							
						}

						
						
						holdermodulo.bCompartir2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d(TAG, "compartir modulo2");

								AsignaDatosCompartir(modulo.submodulos.get(1));

								Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, modulo.submodulos.get(1));

							}
						});

						int tammegusta = 14;
						if (modulo.submodulos.size()>1)
							tammegusta = 13;

						holdermodulo.textomegusta2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tammegusta);
						
						// The heart reflects the local like state, always with the plain drawables
						// on this tile.
						int corazon_boton = R.drawable.corazon_contorno;

						boolean estadomegusta = Utilidades.EstadoMeGusta(fragmentactivity, modulo.submodulos.get(1).titulo_estadistico);

						if(estadomegusta)
							corazon_boton = R.drawable.corazon;
						
						holdermodulo.imagenmegusta2.setImageResource(corazon_boton);
							
						holdermodulo.LayoutMeGusta2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Log.d(TAG, "Boton megusta2");

								new TaskputMegusta(modulo.submodulos.get(1).titulo_estadistico, holdermodulo.imagenmegusta2, holdermodulo.textomegusta2,false)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

							}
						});

						// Titles get the same bracket cleanup as on the first tile.
						if(!Utilidades.CadenaValida(modulo.submodulos.get(1).titulo)){

							holdermodulo.textotitulosubmodulo2.setVisibility(View.GONE);

						} else {

							int tam = tamfuentemodulo+4;
							if (modulo.submodulos.size()>1)
								tam = tamfuentemodulo;

							holdermodulo.textotitulosubmodulo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tam);

							String titulo = modulo.submodulos.get(1).titulo.replace("[", "{");
							titulo = titulo.replace("]", "}");

							titulo = titulo.replaceFirst("[{].*?[}]", "");
							titulo = titulo.trim();

							holdermodulo.textotitulosubmodulo2.setText(titulo);

						}

						// A missing description leaves the view visible and empty, because this
						// block only runs for rows of two or more submodules.
						if(!Utilidades.CadenaValida(modulo.submodulos.get(1).descripcion)) {

							if(modulo.submodulos.size()==1)
								holdermodulo.textosubmodulo2.setVisibility(View.GONE);
							else
								holdermodulo.textosubmodulo2.setVisibility(View.VISIBLE);
							holdermodulo.textosubmodulo2.setText("");

						} else {

							int tamfuente = tamfuentemodulo;
							if (modulo.submodulos.size()>1)
								tamfuente = tamfuentemodulo-2;
							holdermodulo.textosubmodulo2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);

							holdermodulo.textosubmodulo2.setMaxLines(3);
							holdermodulo.textosubmodulo2.setEllipsize(TextUtils.TruncateAt.END);					
							holdermodulo.textosubmodulo2.setText(modulo.submodulos.get(1).descripcion);

						}


						// No interests: the area stays visible.
						if(modulo.submodulos.get(1).id_interes==null || (modulo.submodulos.get(1).id_interes!=null && modulo.submodulos.get(1).id_interes.size()==0)){

							holdermodulo.LayoutIntereses2.setVisibility(View.VISIBLE);

						} else {

							try{

								holdermodulo.LayoutIntereses2.removeAllViews();
								
								int tamfuente = tamfuentemodulo;
								if (modulo.submodulos.size()>1)
									tamfuente = tamfuentemodulo-2;

								TextViewSamsung textointeres = new TextViewSamsung(fragmentactivity);

								textointeres.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tamfuente);
								textointeres.setSingleLine();
								textointeres.setEllipsize(TextUtils.TruncateAt.END);

								textointeres.setText(ObtieneInteres(modulo.submodulos.get(1).id_interes));
								textointeres.setTextColor(color0);

								holdermodulo.LayoutIntereses2.addView(textointeres);

							}catch(Exception e) {
								e.printStackTrace();
							}

						}

					} else {

						// Social submodule 1 gets the same Facebook or Twitter wiring as submodule
						// 0.
						if (Utilidades.NoEsSocialTW(modulo.submodulos.get(1))) {

							if(!modulo.submodulos.get(1).compartir) {
								
								holdermodulo.bCompartirFB.setVisibility(View.GONE);
								
							}
							else{
								
								holdermodulo.bCompartirFB.setVisibility(View.VISIBLE);
								
							}
							
							holdermodulo.bCompartirFB.setColorFilter(color0);
							holdermodulo.bCompartirFB.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d("Modulo", "menu Facebook");


									AsignaDatosCompartirFB();

									Submodulo submodulo = new Submodulo();
									submodulo.titulo = fbcompartido.titulo;
									submodulo.ruta = fbcompartido.urlimagen;
									submodulo.url_android = linkfbcompartido;

									Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

								}
							});

							holdermodulo.submodulo2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d("Modulo", "Modulo Social");

									LanzaExternoFB();

									//Envio a estadisticas
									EnvioEstadisticasHome(modulo.submodulos.get(1));

								}
							});

						} else {

							if(!modulo.submodulos.get(1).compartir) {
								
								holdermodulo.bCompartirTW.setVisibility(View.GONE);
								
							}
							else{
								
								holdermodulo.bCompartirTW.setVisibility(View.VISIBLE);
								
							}
							
							holdermodulo.bCompartirTW.setColorFilter(color0);
							holdermodulo.bCompartirTW.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d("Modulo", "menu Twitter");


									AsignaDatosCompartirTW();
									
									Submodulo submodulo = new Submodulo();
									submodulo.titulo = twcompartido.text;
									submodulo.ruta = "";
									submodulo.url_android = "https://twitter.com/AcmeBrand/status/"+tweetdestino_id;

									Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

								}
							});

							holdermodulo.submodulo2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d("Modulo", "Modulo Social");

									LanzaExternoTW();

									//Envio a estadisticas
									EnvioEstadisticasHome(modulo.submodulos.get(1));

								}
							});
						}

					}

					// Submodule 2 gets the same treatment, with descriptions limited to two lines.
					if (modulo.submodulos.size() > 2) {

						// As for submodule 1, only regular or social is checked here.
						if (Utilidades.NoEsSocial(modulo.submodulos.get(2))) {

							holdermodulo.submodulo3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d("Modulo", "Modulo");


									AsignaDatosCompartir(modulo.submodulos.get(2));

									Utilidades.ProcesarSubmodulo(fragmentactivity, modulo.submodulos.get(2), holdermodulo.imagensubmodulo3, colectivo, 
											color_colectivo, color_ini, color_fin);

									//Marcado el modulo como leido
									Utilidades.ModuloVisto(fragmentactivity, modulo.id_modulo);

									//Envio a estadisticas
									EnvioEstadisticasHome(modulo.submodulos.get(2));

									fragmentactivity.colectivoseleccionado = colectivo;
									fragmentactivity.textomegustaseleccionado = holdermodulo.textomegusta3;
									fragmentactivity.imagenmegustaseleccionada = holdermodulo.imagenmegusta3;
									fragmentactivity.tituloestadisticoseleccionado = modulo.submodulos.get(2).titulo_estadistico;
									fragmentactivity.posicion_modulo_seleccionado = i;

								}

							});


							if (Utilidades.CadenaValida(modulo.submodulos.get(2).ruta_segundo)
									&& modulo.submodulos.get(2).ruta_segundo.toLowerCase().contains("mp4"))
							{
								if(holdermodulo.imagenplay3!=null)
									holdermodulo.imagenplay3.setVisibility(View.VISIBLE);
							} else 
								if(holdermodulo.imagenplay3!=null)
									holdermodulo.imagenplay3.setVisibility(View.GONE);

							int rec_modulo = R.drawable.foto_500x240;
							boolean esIcono = false;
							
							if (Utilidades.EsSubModuloIcono(modulo.submodulos.get(2))){

								((RelativeLayout)(holdermodulo.imagensubmodulo3.getParent())).setPadding(margenimagenicono, margenimagenicono, 
										margenimagenicono, margenimagenicono);

								Log.d(TAG, "Es submodulo con icono");

								rec_modulo = R.drawable.foto_144x144;

								esIcono = true;

							} 

							if (Utilidades.EsSubModuloRecursoCuadrado(modulo.submodulos.get(2))){

								rec_modulo = R.drawable.foto_144x144;

							}


							String ruta = modulo.submodulos.get(2).ruta + "?f_act=" + modulo.submodulos.get(2).fecha_act;
							
							Utilidades.CargaUIL(fragmentactivity.imageLoader, rec_modulo, holdermodulo.imagensubmodulo3, holdermodulo.progressimagen3,  ruta, fade, esIcono);

							if(!modulo.submodulos.get(2).compartir) {
								
								holdermodulo.bCompartir3.setVisibility(View.GONE);
								
							}
							else{
														
								holdermodulo.bCompartir3.setVisibility(View.VISIBLE);
								
							}
							
							// A tagged share view gets its background tinted; otherwise only the
							// drawable is set, without a tint.
							if (holdermodulo.bCompartir3.getTag()!=null)
								holdermodulo.bCompartir3.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);
							
							else{
								holdermodulo.bCompartir3.setImageResource(R.drawable.compartir);
								
							}
							
							holdermodulo.bCompartir3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d(TAG, "compartir modulo 3");

									AsignaDatosCompartir(modulo.submodulos.get(2));

									Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, modulo.submodulos.get(2));

								}
							});

							// Size is 3 here, so the like text is always 13.
							int tammegusta = 14;
							if (modulo.submodulos.size()>1)
								tammegusta = 13;

							holdermodulo.textomegusta3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tammegusta);

							boolean estadomegusta = Utilidades.EstadoMeGusta(fragmentactivity, modulo.submodulos.get(2).titulo_estadistico);

							int corazon_boton = R.drawable.corazon_contorno;

							if(estadomegusta)
								corazon_boton = R.drawable.corazon;							

							holdermodulo.imagenmegusta3.setImageResource(corazon_boton);

							// In three-submodule rows the like-count texts of all three tiles are
							// hidden, so only the hearts show.
							holdermodulo.textomegusta1.setVisibility(View.GONE);
							holdermodulo.textomegusta2.setVisibility(View.GONE);
							holdermodulo.textomegusta3.setVisibility(View.GONE);

							
							holdermodulo.LayoutMeGusta3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Log.d(TAG, "Boton megusta3");

									new TaskputMegusta(modulo.submodulos.get(2).titulo_estadistico, holdermodulo.imagenmegusta3, holdermodulo.textomegusta3,false)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
								}
							});

							if(!Utilidades.CadenaValida(modulo.submodulos.get(2).titulo)){

								holdermodulo.textotitulosubmodulo3.setVisibility(View.GONE);

							} else {

								int tam = tamfuentemodulo+4;
								if (modulo.submodulos.size()>1)
									tam = tamfuentemodulo;

								holdermodulo.textotitulosubmodulo3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tam);

								String titulo = modulo.submodulos.get(2).titulo.replace("[", "{");
								titulo = titulo.replace("]", "}");

								titulo = titulo.replaceFirst("[{].*?[}]", "");
								titulo = titulo.trim();

								holdermodulo.textotitulosubmodulo3.setText(titulo);

							}

							// A missing description keeps the view visible and empty.
							if(!Utilidades.CadenaValida(modulo.submodulos.get(2).descripcion)) {

								holdermodulo.textosubmodulo3.setVisibility(View.VISIBLE);
								holdermodulo.textosubmodulo3.setText("");

							} else {

								int tamfuente = tamfuentemodulo;
								if (modulo.submodulos.size()>1)
									tamfuente = tamfuentemodulo-2;
								holdermodulo.textosubmodulo3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamfuente);

								// Two lines at most, against three on the other tiles.
								holdermodulo.textosubmodulo3.setMaxLines(2);
								holdermodulo.textosubmodulo3.setEllipsize(TextUtils.TruncateAt.END);					
								holdermodulo.textosubmodulo3.setText(modulo.submodulos.get(2).descripcion);

							}


							// No interests: the area stays visible.
							if(modulo.submodulos.get(2).id_interes==null || (modulo.submodulos.get(2).id_interes!=null && modulo.submodulos.get(2).id_interes.size()==0)){

								holdermodulo.LayoutIntereses3.setVisibility(View.VISIBLE);

							} else {

								try{

									holdermodulo.LayoutIntereses3.removeAllViews();
									
									int tamfuente = tamfuentemodulo;
									if (modulo.submodulos.size()>1)
										tamfuente = tamfuentemodulo-2;

									TextViewSamsung textointeres = new TextViewSamsung(fragmentactivity);

									textointeres.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)tamfuente);
									textointeres.setSingleLine();
									textointeres.setEllipsize(TextUtils.TruncateAt.END);

									textointeres.setTextColor(color0);

									textointeres.setText(ObtieneInteres(modulo.submodulos.get(2).id_interes));

									holdermodulo.LayoutIntereses3.addView(textointeres);

								}catch(Exception e) {
									e.printStackTrace();
								}

							}

						} else {

							// Social submodule 2 gets the same Facebook or Twitter wiring as the
							// other tiles.
							if (Utilidades.NoEsSocialTW(modulo.submodulos.get(2))) {

								if(!modulo.submodulos.get(2).compartir) {
									
									holdermodulo.bCompartirFB.setVisibility(View.GONE);
									
								}
								else{
									
									holdermodulo.bCompartirFB.setVisibility(View.VISIBLE);
									
								}
								
								holdermodulo.bCompartirFB.setColorFilter(color0);

								holdermodulo.bCompartirFB.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d("Modulo", "menu Facebook");


										AsignaDatosCompartirFB();

										Submodulo submodulo = new Submodulo();
										submodulo.titulo = fbcompartido.titulo;
										submodulo.ruta = fbcompartido.urlimagen;
										submodulo.url_android = linkfbcompartido;

										Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

									}
								});

								holdermodulo.submodulo3.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d("Modulo", "Modulo Social");

										LanzaExternoFB();

										//Envio a estadisticas
										EnvioEstadisticasHome(modulo.submodulos.get(2));

									}
								});

							} else {

								if(!modulo.submodulos.get(2).compartir) {
									
									holdermodulo.bCompartirTW.setVisibility(View.GONE);
									
								}
								else{
									
									holdermodulo.bCompartirTW.setVisibility(View.VISIBLE);
									
								}
								
								holdermodulo.bCompartirTW.setColorFilter(color0);
								holdermodulo.bCompartirTW.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d("Modulo", "menu Twitter");


										AsignaDatosCompartirTW();

										Submodulo submodulo = new Submodulo();
										submodulo.titulo = twcompartido.text;
										submodulo.ruta = "";
										submodulo.url_android = "https://twitter.com/AcmeBrand/status/"+tweetdestino_id;

										Utilidades.Compartir(fragmentactivity, fragmentactivity.imageLoader, submodulo);

									}
								});

								holdermodulo.submodulo3.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										Log.d("Modulo", "Modulo Social");

										LanzaExternoTW();

										//Envio a estadisticas
										EnvioEstadisticasHome(modulo.submodulos.get(2));

									}
								});

							}

						}

					}

				}

			}catch (Exception e) {
				// A failure anywhere in the bind is logged and ends binding for this row, so its
				// later tiles may be left unbound.
				e.printStackTrace();
			}

		}
	}


	/**
	 * Sends one click statistic for a submodule off the UI thread.
	 */
	private class TaskEstadisticasClick extends AsyncTask<String, Void, String> {

		Submodulo submodulo;

		TaskEstadisticasClick(Submodulo submodulo){
			this.submodulo = submodulo;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// Only submodules with valid texto_seg_nivel produce a statistic.
			if(Utilidades.CadenaValida(submodulo.texto_seg_nivel)){

				Utilidades.Estadisticas_Click click = new Utilidades.Estadisticas_Click(fragmentactivity,colectivo, submodulo.titulo_estadistico);

				// clickNivel2 prepares the click object before Gson turns it into the JSON body
				// that putEstadisticasClick sends.
				click.clickNivel2();

				String send = new Gson().toJson(click);

				Log.d(TAG, "Envio estadisticas click home: "+send);

				Utilidades.putEstadisticasClick(send);

			}

			return null;

		}

		@Override
		protected void onPostExecute(String res) {


		}

	}

	
	/**
	 * Handles a like tap. It shows a filled heart at once, asks the server, likes the item only
	 * when the server reports it as not liked, then draws the final heart and stores the state
	 * locally. A tap never un-likes: an item already liked stays liked.
	 */
	private class TaskputMegusta extends AsyncTask<String, Void, String> {

		
		String tituloestadistico;
		ImageView imagenmegusta;
		TextView textomegusta;
		boolean estadomegusta;
		/**
		 * Always replaced by the constructor's value; true draws the white heart on a color0
		 * background and false draws the plain icon.
		 */
		boolean esboton = true;

        TaskputMegusta(String tituloestadistico, ImageView imagenmegusta, TextView textomegusta, boolean esboton){

			this.tituloestadistico = tituloestadistico;
			this.imagenmegusta = imagenmegusta;
			this.textomegusta = textomegusta;
            this.esboton = esboton;

		}

		@Override
		protected void onPreExecute() {

            // A filled heart is shown before the network call, so the tap gets feedback right
            // away.
            if(esboton){

                imagenmegusta.setImageResource(R.drawable.corazon_blanco);
                imagenmegusta.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);

            }

            else
                imagenmegusta.setImageResource(R.drawable.corazon);

		}

		@Override
		protected String doInBackground(String... params) {


			// The current server state comes first, and only "false" leads to a putMeGusta.
			String estado = Utilidades.getMeGusta(fragmentactivity, tituloestadistico, colectivo);

			// Example: "false" makes putMeGusta run, and its answer "true" shows a filled heart.
			// "true" skips the put and stays filled. Any other answer ends with an outline heart.
			if(estado.toLowerCase().contentEquals("false")){

				estado = Utilidades.putMeGusta(fragmentactivity, tituloestadistico, colectivo);                

			}

			// Only "true", in any letter case, counts as liked.
			if(estado.toLowerCase().contentEquals("true")){

				estadomegusta = true;

			}
			else{

				estadomegusta = false;

			}

			return null;

		}

		@Override
		protected void onPostExecute(String res) {

			// The heart style follows esboton, as in onPreExecute.
			if(estadomegusta){

                if(esboton){

                    imagenmegusta.setImageResource(R.drawable.corazon_blanco);
                    imagenmegusta.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);

                }

                else
                    imagenmegusta.setImageResource(R.drawable.corazon);

			}

			else{
			    if(esboton){

                    imagenmegusta.setImageResource(R.drawable.corazon_contorno_blanco);
                    imagenmegusta.getBackground().setColorFilter(color0, PorterDuff.Mode.SRC_ATOP);

                }

                else
                    imagenmegusta.setImageResource(R.drawable.corazon_contorno);
			}

			// Stores the final state locally, where EstadoMeGusta reads it when rows are bound
			// again.
			Utilidades.MeGusta(fragmentactivity, tituloestadistico, estadomegusta);

		}

	}

}
