/*
 * Drives the app's main screen from launch to home. onCreate requests a token, then DialogoIntro
 * shows the intro on first run before Inicializa builds the cover and home pager, drawer and font
 * control and starts TaskInicializa, which loads the user, colectivo, categories and legal data on
 * a pool thread. Its onPostExecute routes to the terms, age and sex or interests screens, or on to
 * InicializacionYaRegistrado, which builds the tabs, loads the cover and handles push extras.
 * Survey, version, birthday and activity checks, the pull pop-up and Facebook sharing follow,
 * sharing the activity's fields and timed by Handler delays.
 */
package pelnorel.samsungsocial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * The fields below are the shared state of the startup flow: AsyncTask background threads fill
 * usuario, colectivo, categorias, legal, portada and the survey summaries, and main-thread
 * callbacks and Handler delays read them later, which is why most readers check for null or poll
 * until a value appears.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to the cover pager's position on every onPageScrolled callback; 0 while the cover is
     * showing or being scrolled away from, and 1 once the home page is fully in view.
     */
    int numpaginavertical = 0;

    /**
     * Content for DialogoCompartirFB. Each value is used only if Utilidades.CadenaValida accepts
     * it. For the native app share compartirurl is sent in preference to compartirimagen, so a
     * caller sharing only an image should leave compartirurl empty.
     */
    String compartirasunto = "", compartirtexto = "", compartirimagen = "",compartirurl="";
    /**
     * Set to true by onResume when a colectivo change triggers a full reload.
     */
    boolean pull_ya_mostrado = false;

    /**
     * Pop-up content for MuestraPull and DialogPopUp. MuestraPull returns at once while this is
     * null, and DialogPopUp reads its texto, imagen, link fields and titulo_estadistico without
     * checking it again, so it has to be set before MuestraPull is called.
     */
    Pull pull;
    /**
     * Tracks which side of the app bar's collapsed state was seen last: the offset listener sets
     * it true while expanded and false once fully collapsed, so each log line is written only when
     * the state changes and not on every scroll step.
     */
    boolean barraherramientasoculta=false;
    static String TAG = "MainActivity";
    DrawerLayout mDrawer;
    NavigationView navigationView;
    /**
     * The activity itself, assigned first in onCreate; Utilidades helpers, dialogs and the inner
     * tasks take it as their Context.
     */
    Context contexto;
    /**
     * Written on a pool thread by TaskToken. Its value is not checked before the intro appears, so
     * the rest of startup runs even when both token requests return null.
     */
    Token token;
    TabLayout materialTabs;
    ImageLoader imageLoader;
    Toolbar toolbar;
    /**
     * Index of the visible tab, kept by both the tab-selected listener and the pager's
     * onPageSelected, so it follows swipes as well as taps.
     */
    int posicion_tab=0;
    ViewPager mViewPager;
    /**
     * fragHome is assigned on every InicializaTabs call; fragColectivo is built only when the user
     * has a valid id_colectivo and the colectivo record loaded, so the code that uses it checks
     * for null first.
     */
    HomeFragment fragHome,fragColectivo;
    SocialFragment fragSocial;
    TuopinionFragment fragTuopinion;
    TabsPagerAdapter adaptertabs;
    // Written by TaskInicializa's background thread and read on the main thread.
    volatile Usuario usuario=null;
    /**
     * Legal summary from TaskInicializa, from the service or the saved copy. Its version_legal is
     * compared with the user's to decide whether the terms must be accepted again, and
     * RegistraUsuario copies it into the user when present.
     */
    Legal legal=null;
    /**
     * Category list from the service. InicializaTabs builds fragcategorias from it index for
     * index, and AgregaTabsPrincipales pairs categorias.get(i) titles with fragcategorias.get(i),
     * so both lists must keep the same order and length.
     */
    List<Categoria> categorias;
    Colectivo colectivo=null;
    List<HomeFragment> fragcategorias;
    List<Interes> intereses;
    /**
     * dialogovisible is true while an onboarding screen or the interests request is pending;
     * entroterminos records that the terms screen was opened. SistemaMuestraPortadaHome_Alterminar
     * waits on both before fading the cover and home in.
     */
    boolean dialogovisible=false,entroterminos=false;
    /**
     * Values from the age and sex step; RegistraUsuario(boolean, boolean, boolean) copies them
     * into usuario unless it is called with sin_datos true.
     */
    int sexo=0;
    String fechanacimiento="";
    /**
     * Event time of the last back press that showed the exit toast; a second press whose down time
     * is under 2000 ms later finishes the activity.
     */
    long lastPressedTime;
    /**
     * muestrapush is set when the activity was opened from a push with a title, and keeps
     * TaskCompruebaEncuesta from forcing a mandatory survey over it. sinencuestas, when true,
     * makes that task return before it launches a survey or refreshes the survey badge.
     */
    boolean muestrapush=false,sinencuestas=false;
    /**
     * Pending-survey summary for the first list, filled by TaskCompruebaEncuesta. While it and
     * encuestasInfo2 are both non-null, that task reuses them instead of calling the service,
     * unless it is forced.
     */
    TuOpinionInfo encuestasInfo=null;
    TuOpinionInfo2 encuestasInfo2=null;
    /**
     * True once a mandatory survey has been launched; SaltarPortadaTrasTiempo will not move past
     * the cover while it is set, and onResume clears it on every return to the activity.
     */
    boolean haymandatory=false;
    Portada portada=null;
    /**
     * imagencargada is set when the cover image arrives, imagennocargada when the 25-second
     * timeout in IniciaPortada fires first; onLoadingComplete returns early once imagennocargada
     * is set, so whichever happens first wins. sinportada means home was shown with no cover, and
     * lanzadosaltoportada is set whenever an automatic skip is scheduled.
     */
    boolean sinportada=false,imagencargada=false,imagennocargada=false,lanzadosaltoportada=false;
    /**
     * Set by ProcesoHomeTerminado at the end of startup, on its normal path and in its catch
     * alike.
     */
    boolean arranquecompleto=false;

    /**
     * The two pages of PaginadorPortada: page 0 is the cover, page 1 is home with tabs and
     * toolbar. Both are inflated once in Inicializa and start fully transparent.
     */
    View viewportada,viewhome;

    /**
     * Handler holding the single pending automatic cover skip; SaltarPortadaTrasTiempo clears it
     * before posting a new one.
     */
    Handler handler_esperaportada;

    /**
     * State of the module whose like status may change in another screen. onResume reads it when
     * colectivoseleccionado is above 0, redraws the heart in imagenmegustaseleccionada and
     * refreshes row posicion_modulo_seleccionado in each list; -1 means no row.
     */
    ImageView imagenmegustaseleccionada;
    TextView textomegustaseleccionado;
    String tituloestadisticoseleccionado="";
    int posicion_modulo_seleccionado=-1;
    int colectivoseleccionado=0;

    /**
     * Facebook profile id stored by onLoginListener after a successful login; empty until then.
     */
    String profileid="";
    /**
     * Login callback that, on success, asks the SimpleFacebook instance for the profile and keeps
     * its id in profileid; cancel, failure and exceptions are only logged.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            Log.d(TAG,"Logged in");
            OnProfileListener onProfileListener = new OnProfileListener() {
                @Override
                public void onComplete(Profile profile) {
                    Log.d(TAG, "Mi profile id = " + profile.getId());
                    profileid = profile.getId();
                }
            };
            mSimpleFacebook.getProfile(onProfileListener);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "user canceled the dialog");
        }

        @Override
        public void onFail(String reason) {
            Log.d(TAG, "failed to login");
        }

        @Override
        public void onException(Throwable throwable) {
            Log.d(TAG, "exception from facebook");
        }
    };

    /**
     * Startup entry point. It only prepares the layout, resets the exit flag and locks the drawer;
     * everything else waits for the token request, because TaskToken's onPostExecute is what calls
     * DialogoIntro and, through it, Inicializa.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        contexto = this;
        // A VmPolicy built from an empty builder detects nothing, so this replaces any VM policy
        // already in force with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Log.d(TAG,"Modelo externo: "+ Utilidades.ObtieneModeloExterno(contexto));
        SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // onResume finishes the activity when salirapp is true, so clearing it here keeps a flag
        // left from an earlier session from closing this new screen on its first resume.
        editor.putBoolean("salirapp", false);
        editor.apply();

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer stays shut until CompruebaEncuesta unlocks it, so its menu cannot be used
        // before startup reaches the survey check.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // executeOnExecutor with the thread pool runs the task in parallel with any other
        // AsyncTask instead of queueing it behind them on the serial executor.
        new TaskToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the push token only when it differs from the one saved under pushtoken. The new value
     * is saved before RegistraUsuario runs, so a repeated call with the same id sends nothing;
     * with "abc" passed and a different value saved, "abc" is stored and sent once.
     */
    private void sendRegistrationToServer(String googleid) {
        Log.d(TAG,"sendRegistrationToServer - registro de usuario en servidor nuestro");

        SharedPreferences preferences = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        String pushtoken_memoria=preferences.getString("pushtoken","");
        if(!pushtoken_memoria.contentEquals(googleid)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pushtoken", googleid);
            editor.apply();

            RegistraUsuario(googleid);
        }
    }

    /**
     * Overload used for push registration. It works on a copy loaded from storage, leaving the
     * usuario field untouched, and returns without sending when no user has been saved yet.
     * latitud and longitud are not changed from 0.0 in this method, so both go out as "0.0".
     */
    void RegistraUsuario( String googleid){
        Usuario usuario= Utilidades.RecuperaUsuario(contexto);
        if(usuario==null){
            return;
        }

        double latitud,longitud;
        latitud=0.0;longitud=0.0;
        try{
            Log.d(TAG,"create - estadisticas1");

        } catch (SecurityException e) {
            e.printStackTrace();
            Log.d(TAG,"Error Location");
        }

        usuario.test = false;

        usuario.latitud = String.valueOf(latitud);
        usuario.longitud = String.valueOf(longitud);
        usuario.googleid=googleid;
        // The whole user object is serialised with Gson and sent through TaskPostPutUsuarioPush,
        // which only PUTs it and has no follow-up step.
        Gson gson = new Gson();
        String json = gson.toJson(usuario);

        //envía datos a servidor para registrarlo
        new TaskPostPutUsuarioPush(json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Second stage of startup, reached from DialogoIntro either directly or from the intro's
     * continue button. It sets up the shared ImageLoader, builds the cover and home views and
     * their pager, wires the toolbar, drawer menu and font seek bar, and starts TaskInicializa
     * last.
     */
    void Inicializa(){
        Log.d(TAG, "Inicializa");

        imageLoader = ImageLoader.getInstance();
        try {
            // Default options for each image load that passes no options of its own: disk and
            // memory caching, the same placeholder while loading, for an empty URI and on failure,
            // and a 300 ms fade-in.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.foto_500x240)
                    .showImageForEmptyUri(R.drawable.foto_500x240)
                    .showImageOnFail(R.drawable.foto_500x240)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            File cacheDir = StorageUtils.getCacheDirectory(contexto);
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader.init(config);
        } catch (Exception e){
            e.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because PortadaAdapter adds them to the pager itself. Alpha 0
        // hides both until SistemaMuestraPortadaHome_Alterminar or LanzarHomeSinPortada fades them
        // in.
        viewportada = inflater.inflate(R.layout.portadav2, null);
        viewhome=inflater.inflate(R.layout.home, null);
        viewportada.setAlpha(0);
        viewhome.setAlpha(0);
        // Must follow the two inflations, since PortadaAdapter returns viewportada and viewhome as
        // its pages.
        IniciaPaginadorPortada();
        IniciaSimpleFacebook();

        // The tabs, pager and toolbar live inside viewhome, not in the activity layout, so they
        // are looked up on that view.
        materialTabs = (TabLayout) viewhome.findViewById(R.id.material_tabs);
        mViewPager = (ViewPager) viewhome.findViewById(R.id.view_pager);

        toolbar = (Toolbar) viewhome.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Same asset font that changeTabsFont applies to the tab labels, used here for both title
        // states of the collapsing toolbar.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fuentes/samsung_medium.ttf");

        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) viewhome.findViewById(R.id.collapsing_container);
        mCollapsingToolbarLayout.setCollapsedTitleTypeface(tf);
        mCollapsingToolbarLayout.setExpandedTitleTypeface(tf);


        ImageView toolBarBoton = (ImageView) viewhome.findViewById(R.id.bToolbar);
        toolBarBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"home click");
                mDrawer.openDrawer(Gravity.START);
            }
        });

        AppBarLayout mAppBarLayout = (AppBarLayout) viewhome.findViewById(R.id.appbar);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The app bar is fully collapsed when the absolute offset equals the total scroll
                // range; with a range of 300 px an offset of -300 counts as collapsed and -120 as
                // expanded.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    Log.d(TAG, "appBarLayout Collapsed");
                    if (barraherramientasoculta) {
                        barraherramientasoculta = false;
                        Log.d(TAG, "appBarLayout cambio a negro");
                    }
                } else {
                    Log.d(TAG, "appBarLayout Expanded");
                    if (!barraherramientasoculta) {
                        barraherramientasoculta = true;
                        Log.d(TAG, "appBarLayout cambio a blanco");
                    }
                }
            }
        });

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        String screen_type = getString(R.string.screen_type);
        // On phones the drawer is made 50 dp narrower than the screen: on a 1080 px wide screen at
        // density 3, 50 dp is 150 px, giving a 930 px drawer. Other screen types keep the layout's
        // width.
        if(screen_type.contentEquals("phone")){
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
            params.width = Utilidades.anchurapantalla(contexto) - Utilidades.convertDpToPixel(contexto,50);
            navigationView.setLayoutParams(params);
        }

        View headerLayout = navigationView.getHeaderView(0);

        // Each header entry starts OpcionesActivity with an "opcion" number that selects what that
        // activity shows, then closes the drawer one second later on the main thread.
        LinearLayout bintereses=(LinearLayout) headerLayout.findViewById(R.id.LayoutIntereses);
        bintereses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",1);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        LinearLayout bcolectivos=(LinearLayout) headerLayout.findViewById(R.id.LayoutColectivos);
        bcolectivos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",2);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        LinearLayout bnotificaciones=(LinearLayout) headerLayout.findViewById(R.id.LayoutNotificaciones);
        bnotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",3);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        // Tu Opinión is always the last tab built by AgregaTabsPrincipales, so count minus one
        // selects it.
        LinearLayout btuopinion=(LinearLayout)headerLayout.findViewById(R.id.LayoutTuOpinionMenu);
        btuopinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewPager!=null)mViewPager.setCurrentItem(mViewPager.getAdapter().getCount()-1);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });


        LinearLayout bsugerencias=(LinearLayout) headerLayout.findViewById(R.id.LayoutBuzonSugerenciasMenu);
        bsugerencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",8);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        // navigationView is set by now, so this can fill the unread badge; it does nothing while
        // the view is null.
        GestionNumNotificaciones();

        LinearLayout bajustes=(LinearLayout) headerLayout.findViewById(R.id.LayoutAjustes);
        bajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",4);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        LinearLayout baviso=(LinearLayout)headerLayout.findViewById(R.id.LayoutAvisoLegal);
        baviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",5);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });

        LinearLayout bcontacto=(LinearLayout)headerLayout.findViewById(R.id.LayoutContacto);
        bcontacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(contexto, OpcionesActivity.class);
                intent.putExtra("opcion",6);
                startActivity(intent);

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawer.closeDrawer(Gravity.START);
                    }
                },1000);
            }
        });


        // Seek bar positions 0, 1 and 2 select module font sizes 14, 16 and 18 and survey font
        // sizes 16, 18 and 20; position 1, for example, sets tamfuentemodulo to 16 on each home
        // fragment and calls CambiaFuentes(18). Any other progress value leaves the sizes
        // unchanged but still refreshes the lists.
        SeekBar sb=(SeekBar)findViewById(R.id.seekBarFuente);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch(progress) {
                    case 0:
                        fragHome.tamfuentemodulo=14;
                        if(fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                            fragTuopinion.fraginicial.CambiaFuentes(16);
                        }
                        break;
                    case 1:
                        fragHome.tamfuentemodulo=16;
                        if(fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                            fragTuopinion.fraginicial.CambiaFuentes(18);
                        }
                        break;
                    case 2:
                        fragHome.tamfuentemodulo=18;
                        if(fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                            fragTuopinion.fraginicial.CambiaFuentes(20);
                        }
                        break;
                }

                // notifyDataSetChanged makes the adapter rebind its rows, so the new size takes
                // effect in rows already on screen.
                if(fragHome!=null && fragHome.adapterRec!=null){
                    fragHome.adapterRec.notifyDataSetChanged();
                }
                if(fragColectivo!=null){
                    switch(progress) {
                        case 0:
                            fragColectivo.tamfuentemodulo=14;
                            break;
                        case 1:
                            fragColectivo.tamfuentemodulo=16;
                            break;
                        case 2:
                            fragColectivo.tamfuentemodulo=18;
                            break;
                    }
                    if(fragColectivo!=null && fragColectivo.adapterRec!=null){
                        fragColectivo.adapterRec.notifyDataSetChanged();
                    }
                }
                // Each category fragment gets the same size as home, so all lists stay at one font
                // size.
                if(fragcategorias!=null && fragcategorias.size()>0) {
                    for(int i=0;i<fragcategorias.size();i++) {
                        switch(progress) {
                            case 0:
                                fragcategorias.get(i).tamfuentemodulo=14;
                                break;
                            case 1:
                                fragcategorias.get(i).tamfuentemodulo=16;
                                break;
                            case 2:
                                fragcategorias.get(i).tamfuentemodulo=18;
                                break;
                        }
                        if(fragcategorias.get(i)!=null && fragcategorias.get(i).adapterRec!=null){
                            fragcategorias.get(i).adapterRec.notifyDataSetChanged();
                        }
                    }
                }
                Log.d(TAG,"fuente seleccionada: "+fragHome.tamfuentemodulo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // Started last, once the views and listeners its results lead to are in place: its
        // onPostExecute path reaches InicializaTabs, the onboarding fragments and the cover.
        new TaskInicializa().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles the extras of a push that opened the activity, detected by a valid "titulo". A
     * survey id in id_opinion2 takes precedence and is opened with the "2_" prefix of the second
     * list; otherwise titulo_submodulo opens that content. A timing statistic is sent in either
     * case, and missing int and long extras read as 0.
     */
    void GestionInicioPush(){
        Bundle extras = getIntent().getExtras();


        if(extras!=null && Utilidades.CadenaValida(extras.getString("titulo"))) {
            Log.d(TAG, "bundle no null -> hay datos para push o widget");
            muestrapush=true;
            Log.d(TAG, "es un push");

            String titulo = extras.getString("titulo");
            String mensaje = extras.getString("mensaje");
            String titulo_submodulo = extras.getString("titulo_submodulo");
            int idpush = extras.getInt("idpush");
            int seccion = extras.getInt("colectivo");

            String id_opinion2=extras.getString("id_opinion2");
            Log.d(TAG,"id_opinion2: "+id_opinion2);
            boolean lanzada_encuesta=false;
            if(id_opinion2!=null){
                lanzada_encuesta=true;
                //lanza parte de encuestas
                boolean realizada=EstaRealizada("2_"+id_opinion2);
                // EstaRealizada returns true when the id is no longer in the pending list, so
                // realizada opens the survey in its already-done mode.
                if(!realizada) {
                    Log.d(TAG,"No está realizada la encuesta");
                    LanzaEncuesta("2_"+id_opinion2, false);
                } else{
                    Log.d(TAG,"Está realizada la encuesta");
                    LanzaEncuesta("2_"+id_opinion2, true);
                }

            }
            if(titulo_submodulo!=null && !lanzada_encuesta){
                // A colectivo value of 1 opens the content without colectivo; any other value,
                // including 0 when the extra is absent, passes the loaded colectivo field, which
                // may still be null.
                if(seccion==1) {
                    new Utilidades.TaskLanzaSubmodulo(contexto, titulo_submodulo, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else{
                    new Utilidades.TaskLanzaSubmodulo(contexto, titulo_submodulo, colectivo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            long recepcion_time = extras.getLong("recepcion_time");
            new Utilidades.TaskTiempoPushEstadistica(contexto, idpush, recepcion_time, seccion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.d(TAG, "ID push: " + idpush + " - titulo: " + titulo + " - mensaje: " + mensaje + " - titulo submodulo: " + titulo_submodulo + " - esB2B: " + false + " - seccion: " + seccion);
        } else{
            Log.d(TAG,"no viene de push");
        }
    }

    /**
     * Counts InfoPush entries whose leido flag is false and shows that number on the drawer badge;
     * with three saved entries of which one is read it shows "2". A null list, zero unread or any
     * exception hides the badge.
     */
    void GestionNumNotificaciones(){
        if(navigationView==null)return;

        //contabilizar número de mensajes no leídos
        View headerLayout = navigationView.getHeaderView(0);
        TextView num_notificaciones=(TextView)headerLayout.findViewById(R.id.textonumnotificaciones);
        try{
            List<InfoPush> lista= Utilidades.RecuperaListaPush(contexto);
            if(lista==null){
                num_notificaciones.setVisibility(View.GONE);
                return;
            }
            int notificaciones_noleidas=0;
            for(int i=0;i<lista.size();i++){
                if(!lista.get(i).leido){
                    notificaciones_noleidas++;
                }
            }

            if(notificaciones_noleidas>0) {
                num_notificaciones.setVisibility(View.VISIBLE);
                num_notificaciones.setText("" + notificaciones_noleidas);
            } else {
                num_notificaciones.setVisibility(View.GONE);
            }
        } catch(Exception e){
            e.printStackTrace();
            num_notificaciones.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the fragments first and the adapter second, because the TabsPagerAdapter constructor
     * calls AgregaTabsPrincipales, which reads the fragment fields. It can run again after a
     * colectivo change, and each call creates new home, social and survey fragments and a new
     * adapter.
     */
    void InicializaTabs(){
        Log.d(TAG, "IniciaFragments");

        fragHome = HomeFragment.newInstance(1,getString(R.string.colorestandar),getString(R.string.colordegradadoestandar1),getString(R.string.colordegradadoestandar2),-1);
        if(usuario!=null) {
            if (Utilidades.CadenaValida(usuario.id_colectivo)) {
                if(colectivo!=null) {
                    // Missing colours get fixed defaults so the Color.parseColor calls in
                    // changeTabsFont receive colour strings for this colectivo.
                    if (!Utilidades.CadenaValida(colectivo.color)) colectivo.color = "#FF0000";
                    if (!Utilidades.CadenaValida(colectivo.color_inicio))
                        colectivo.color_inicio = "#00FF00";
                    if (!Utilidades.CadenaValida(colectivo.color_fin))
                        colectivo.color_fin = "#0000FF";
                    // id_colectivo must be a decimal number here, since Integer.parseInt throws
                    // NumberFormatException for anything else.
                    fragColectivo = HomeFragment.newInstance(Integer.parseInt(usuario.id_colectivo), colectivo.color, colectivo.color_inicio, colectivo.color_fin, -1);
                }
            }
        }
        // Category fragment i is created with index i, matching categorias.get(i) in
        // AgregaTabsPrincipales.
        if(categorias!=null){
            fragcategorias=new ArrayList<>();
            for(int i=0;i<categorias.size();i++) {
                fragcategorias.add(HomeFragment.newInstance(-1, getString(R.string.colorestandar), getString(R.string.colordegradadoestandar1), getString(R.string.colordegradadoestandar2), i));
            }
        }
        fragSocial=new SocialFragment();
        fragTuopinion=new TuopinionFragment();
        Log.d(TAG, "IniciaFragments - fin");

        // Clearing the adapter first detaches the previous one when InicializaTabs runs again
        // after a colectivo reload.
        mViewPager.setAdapter(null);
        adaptertabs = new TabsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adaptertabs);
        materialTabs.setupWithViewPager(mViewPager);
        // With categories there can be more tabs than fit, so the strip scrolls instead of
        // squeezing them.
        if(categorias!=null)materialTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Styles the first tab straight away, since the selection listener only fires on later
        // changes.
        changeTabsFont(materialTabs.getTabAt(0));
        materialTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabsFont(tab);
                posicion_tab=tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG,"onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mViewPager.setPageMargin(0);
        // After a colectivo reload the pager opens the colectivo tab: index 0 when id_colectivo is
        // 2, which AgregaTabsPrincipales places before Home, otherwise index 1, right after Home.
        // The flag is then cleared so the next build starts on Home.
        if(saltarcolectivo){
            if(colectivo.id_colectivo!=2) {
                mViewPager.setCurrentItem(1);
            } else{
                mViewPager.setCurrentItem(0);
            }
            saltarcolectivo=false;
        } else {
            mViewPager.setCurrentItem(0);
        }

        // Keeps up to eight pages on each side of the current one alive, so switching tabs does
        // not tear down their fragment views.
        mViewPager.setOffscreenPageLimit(8);

        //detecta cambio de página en viewpager
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                posicion_tab=position;
                try {
                    // Social and Tu Opinión are not HomeFragments, so they are excluded before the
                    // cast. The catch covers any other failure while refreshing.
                    if (adaptertabs.getItem(position) instanceof HomeFragment) {
                        HomeFragment homefragment = (HomeFragment) adaptertabs.getItem(position);
                        homefragment.RefrescaMeGusta();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void changeTabsFont(TabLayout.Tab pasado) {
        // Restyles the tab labels for the tab in pasado. It walks the tab strip and each tab's
        // TextViews, applies the asset font, and finds the selected label by text. That label
        // grows to 1.2 scale and takes the colours for its position, which also paint the status
        // bar layer, toolbar and round toolbar icon as a left-to-right gradient; the others return
        // to scale 1 and a dark grey.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fuentes/samsung_medium.ttf");

        // Child 0 of the TabLayout is its strip of tab views, and each tab view holds its label
        // TextView among its children.
        ViewGroup vg = (ViewGroup) materialTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {

                    ((TextView) tabViewChild).setTypeface(tf, Typeface.NORMAL);
                    if(((TextView) tabViewChild).getText().toString().contentEquals(pasado.getText().toString())){//compruebo si es la pestaña seleccionada o no
                        ((TextView) tabViewChild).animate().scaleX(1.2f).scaleY(1.2f).setDuration(300);
                        //si es la seleccionada asigno color
                        int color1,color2,color3;
                        if(colectivo==null) {
                            color1=Color.parseColor(getString(R.string.colorestandar));
                            color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                            color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                        } else{
                            // Colours follow the selected position: with colectivo id 2 the
                            // colectivo tab is 0, with any other id it is 1, matching
                            // AgregaTabsPrincipales. With id_colectivo 5 and position 1 selected,
                            // the colectivo's color, color_inicio and color_fin are used;
                            // positions 2 and above take the standard colours.
                            int int_color_tab=materialTabs.getSelectedTabPosition();
                            switch(int_color_tab){
                                case 0:
                                    if(colectivo!=null && colectivo.id_colectivo==2){//es tab colectivo
                                        color1=Color.parseColor(colectivo.color);
                                        color2=Color.parseColor(colectivo.color_inicio);
                                        color3=Color.parseColor(colectivo.color_fin);
                                    } else {//tab home con color estandar
                                        color1=Color.parseColor(getString(R.string.colorestandar));
                                        color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                                        color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                                    }
                                    break;
                                case 1:
                                    if(colectivo!=null && colectivo.id_colectivo!=2) {//es col
                                        color1=Color.parseColor(colectivo.color);
                                        color2=Color.parseColor(colectivo.color_inicio);
                                        color3=Color.parseColor(colectivo.color_fin);
                                    } else{//es home
                                        color1=Color.parseColor(getString(R.string.colorestandar));
                                        color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                                        color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                                    }
                                    break;
                                case 2:
                                    color1=Color.parseColor(getString(R.string.colorestandar));
                                    color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                                    color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                                    break;
                                case 3:
                                    color1=Color.parseColor(getString(R.string.colorestandar));
                                    color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                                    color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                                    break;
                                default:
                                    color1=Color.parseColor(getString(R.string.colorestandar));
                                    color2=Color.parseColor(getString(R.string.colordegradadoestandar1));
                                    color3=Color.parseColor(getString(R.string.colordegradadoestandar2));
                                    break;
                            }
                        }
                        ((TextView) tabViewChild).setTextColor(color1);

                        // color2 and color3 form the gradient, while color1 is only the label text
                        // colour.
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color2, color3});
                        LinearLayout capa=(LinearLayout)viewhome.findViewById(R.id.LayoutSimulaBarraEstado);
                        capa.setBackgroundDrawable(gd);
                        toolbar.setBackgroundDrawable(gd);

                        GradientDrawable gdicon = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color2, color3});
                        gdicon.setShape(GradientDrawable.OVAL);
                        ImageView imgToolbar=(ImageView) viewhome.findViewById(R.id.imgToolbar);
                        imgToolbar.setImageDrawable(gdicon);
                    } else{
                        ((TextView) tabViewChild).animate().scaleX(1f).scaleY(1f).setDuration(300);
                        ((TextView) tabViewChild).setTextColor(Color.parseColor("#2e2c2b"));
                    }
                }
            }
        }
    }

    /**
     * Pager adapter over two parallel lists, titles and fragments, filled in the constructor.
     * Position i shows mListaFragments.get(i) under mTitles.get(i), and getCount uses the title
     * list, so both must keep the same length.
     */
    class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles longer than this are wrapped by CortaEnLineas and shown on two lines.
         */
        int max_caracteres=16;
        ArrayList<String> mTitles;
        ArrayList<Fragment> mListaFragments;

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            AgregaTabsPrincipales();
        }

        /**
         * Empties both lists together so they stay the same length.
         */
        void BorraTabs(){
            mTitles.clear();
            mListaFragments.clear();
        }

        /**
         * Word-wraps msg at maxchar characters per line and returns the lines; words are split on
         * spaces and each keeps one trailing space. With maxchar 16 and "Grupo de empleados",
         * "Grupo " brings pos to 6, "de " to 9, then "empleados" would reach 18, so a break comes
         * first and the result is "Grupo de " and "empleados ".
         */
        public String[] CortaEnLineas(String msg, int maxchar){
            int pos = 0;
            StringTokenizer strT = new StringTokenizer(msg, " ");
            StringBuilder sb = new StringBuilder(msg.length());
            while(strT.hasMoreTokens())
            {
                String temp = strT.nextToken();
                while(temp.length() > maxchar)
                {
                    // When a long word arrives with pos above 0, the first cut is shortened to the
                    // room left on the current line, which is maxchar minus pos. A full line has
                    // no room left, so the word starts on the next line.
                    int limit = Math.max(maxchar - pos, 0);
                    sb.append(temp.substring(0, limit) + "\n");
                    temp = temp.substring(limit);
                    pos = 0;
                }

                // The check counts the word without its trailing space, so a 5-letter word still
                // fits at pos 11 because 11 + 5 = 16 is not above 16.
                if(temp.length() + pos > maxchar)
                {
                    sb.append("\n");
                    pos = 0;
                }

                sb.append(temp + " ");
                pos = pos + temp.length() + 1;
            }
            // String.split drops trailing empty strings, and callers read the first two lines
            // only.
            return sb.toString().split("\n");
        }

        /**
         * Builds the tab list in a fixed order. A colectivo with id_colectivo 2 comes before Home,
         * and any other colectivo comes right after Home. Then there is one tab per categoria, then
         * Social, and Tu Opinión is always last. Other code relies on this order: the menu and the survey
         * badge jump to getCount()-1, changeTabsFont picks colours for positions 0 and 1, and InicializaTabs
         * jumps to index 0 or 1 for the colectivo.
         */
        void AgregaTabsPrincipales(){
            // Both lists are rebuilt from scratch, so the tab order follows the fragment and
            // colectivo fields at the time of the call.
            mTitles = new ArrayList<>();
            mListaFragments=new ArrayList<>();

            // The leading colectivo slot needs both id_colectivo 2 and a built fragColectivo; with
            // id 2 and no fragment there is no colectivo tab at all.
            if(colectivo!=null && colectivo.id_colectivo==2 ) {
                if (fragColectivo != null) {
                    String nombre = colectivo.colectivo.trim();
                    if (nombre.length() > max_caracteres) {
                        String[] cortado = CortaEnLineas(nombre, max_caracteres);
                        // Two-line titles put four spaces on each side of both lines, the same
                        // padding single-line titles get.
                        mTitles.add("    " + cortado[0] + "    \n    " + cortado[1] + "    ");
                    } else {
                        mTitles.add("    " + nombre + "    ");
                    }
                    mListaFragments.add(fragColectivo);
                    Log.d(TAG, "ha añadido a la lista de fragments el colectivo");
                }
            }
            mTitles.add(" Home ");
            mListaFragments.add(fragHome);
            // fragColectivo is built only when colectivo was loaded, so colectivo is non-null
            // whenever the first check passes.
            if(fragColectivo!=null && colectivo.id_colectivo!=2) {
                String nombre = colectivo.colectivo.trim();
                if (nombre.length() > max_caracteres) {
                    String[] cortado = CortaEnLineas(nombre, max_caracteres);
                    mTitles.add("    " + cortado[0] + "    \n    " + cortado[1] + "    ");
                } else {
                    mTitles.add("    " + nombre + "    ");
                }
                mListaFragments.add(fragColectivo);
                Log.d(TAG, "ha añadido a la lista de fragments el colectivo");
            }
            if(categorias!=null){
                for(int i=0;i<categorias.size();i++) {
                    if(categorias.get(i).categoria.length()>max_caracteres) {
                        String []cortado=CortaEnLineas(categorias.get(i).categoria,max_caracteres);
                        mTitles.add("    " +cortado[0] + "    \n    "+cortado[1] + "    ");
                    } else {
                        mTitles.add("    " + categorias.get(i).categoria + "    ");
                    }
                    mListaFragments.add(fragcategorias.get(i));
                }
            }

            mTitles.add("  Social  ");
            mListaFragments.add(fragSocial);

            mTitles.add("  Tu Opini"+"\u00f3"+"n  ");
            mListaFragments.add(fragTuopinion);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }

        /**
         * Tells the pager where an existing fragment now sits by matching classes, not instances:
         * the index of the first entry of the same class, or POSITION_NONE. Home, colectivo and
         * categories are all HomeFragment, so any of them maps to the first HomeFragment in the
         * list; with Home, colectivo, Social and Tu Opinión, a colectivo fragment reports 0.
         */
        @Override
        public int getItemPosition(Object object) {

            Fragment f = (Fragment) object;
            int i=0;

            for(i=0;i<mListaFragments.size();i++){
                if((mListaFragments.get(i).getClass())==(f.getClass())){
                    return i;
                }
            }
            return POSITION_NONE;
        }

        /**
         * Returns the stored instance rather than a new one, so the pager shows the same fragment
         * objects the activity fields hold.
         */
        @Override
        public Fragment getItem(int position) {
            return mListaFragments.get(position);
        }

    }

    /**
     * Shows the two-page intro until its continue button has been pressed once, remembered by
     * intromostrada; otherwise goes straight to Inicializa. The dialog cannot be cancelled, so
     * startup goes on only from that button, and back on it finishes the activity. After 5 s it
     * moves to page 2 if still on page 1.
     */
    void DialogoIntro(){
        try {
            SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
            if(!preferences.getBoolean("intromostrada", false)) {
                final Dialog dialogointro = new Dialog(contexto);
                dialogointro.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogointro.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                dialogointro.setContentView(R.layout.dialogo_intro);
                dialogointro.setCancelable(false);
                dialogointro.getContext();

                final ViewPager viewPagerIntro=(ViewPager) dialogointro.findViewById(R.id.viewPagerIntro);
                IntroAdapter introAdapter = new IntroAdapter(dialogointro);
                viewPagerIntro.setAdapter(introAdapter);
                viewPagerIntro.setOffscreenPageLimit(2);
                viewPagerIntro.setCurrentItem(0,true);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPagerIntro.getCurrentItem() == 0) {
                            viewPagerIntro.setCurrentItem(1,true);
                        }
                    }
                }, 5000);

                dialogointro.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // The activity finishes on key up only, and false lets the dialog's
                            // own key handling run as well.
                            if (event.getAction() == KeyEvent.ACTION_UP)
                                finish();
                            return false;
                        }
                        return false;
                    }
                });

                dialogointro.show();
                // setLayout after show makes the dialog window fill the screen.
                dialogointro.getWindow().setLayout(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } else{
                Inicializa();
            }
        } catch( Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Pager adapter for the intro dialog with a fixed count of 2: page 0 is a plain layout, and
     * page 1 carries the continue button that dismisses the dialog, saves intromostrada and starts
     * Inicializa.
     */
    private class IntroAdapter extends PagerAdapter {
        Dialog dialogointro;
        IntroAdapter(Dialog dialogointro){
            this.dialogointro=dialogointro;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v=null;
            LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position==0){
                v = inflater.inflate(R.layout.intro_pagina1, null);
            } else if(position==1){
                v = inflater.inflate(R.layout.intro_pagina2, null);

                TextView botoncontinuar=(TextView)v.findViewById(R.id.botoncontinuarintro);
                botoncontinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogointro.dismiss();
                        SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("intromostrada", true);
                        editor.apply();

                        Inicializa();
                    }
                });

            }
            container.addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    /**
     * Set by onResume when the colectivo changed; the rebuild then skips fetching the cover and
     * opens the colectivo tab instead of Home.
     */
    boolean saltarcolectivo=false;
    /**
     * Final startup stage for a user past onboarding, reached from TaskgetIntereses. It fetches
     * the cover unless this is a colectivo reload, rebuilds the tabs, hides the progress bar and
     * clears actualizacolectivo after a reload, and then handles push extras.
     */
    void InicializacionYaRegistrado(){

        if(!saltarcolectivo)
        new TaskIniciaPortada().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        InicializaTabs();


        SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        boolean actualizacolectivo = preferences.getBoolean("actualizacolectivo", false);
        if (actualizacolectivo) {
            Log.d(TAG,"paginas viewpager: "+mViewPager.getChildCount());
            ProgressBar progressBar=(ProgressBar)findViewById(R.id.progressBarMain);
            progressBar.animate().alpha(0).setDuration(1000);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("actualizacolectivo", false);
            editor.apply();
        }

        GestionInicioPush();
    }

    /**
     * Fades the cover and home in once startup is ready, checking every 2 s from 2 s on. Ready
     * means no onboarding screen is open and home's modules have loaded, or the terms screen was
     * never opened, the conditions are accepted, the birth date is real and the modules have
     * loaded. One second after the fade it nudges the cover if the image loaded and schedules the
     * 10 s skip. Without internet it does nothing.
     */
    void SistemaMuestraPortadaHome_Alterminar(){
        if(Utilidades.checkConex(contexto)==Utilidades.NOINTERNET){
            return;
        } else{

            Handler handlerespera=new Handler();
            handlerespera.postDelayed(new Runnable() {//espera a que carguen los fragments para mostrar portada
                @Override
                public void run() {
                    // The date "0001-01-01T00:00:00" is treated like an empty birth date here and
                    // in TaskInicializa.
                    if ((!dialogovisible && fragHome!=null && fragHome.listamodulos!=null) || (!entroterminos && (usuario!=null && usuario.acepta_condiciones && Utilidades.CadenaValida(usuario.fecha_nacimiento) && !usuario.fecha_nacimiento.contentEquals("0001-01-01T00:00:00") && fragHome!=null && fragHome.listamodulos!=null))) //segunda condicion es para cuando no encuentre dialogo
                    {
                        Log.d(TAG, "Aparece portada-home");
                        viewportada.animate().alpha(1).setDuration(500);
                        viewhome.animate().alpha(1).setDuration(500);

                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(PaginadorPortada.getCurrentItem()==0 && imagencargada) {
                                    DemoViewPager(PaginadorPortada, 10, 400);
                                }
                                SaltarPortadaTrasTiempo(10000);

                            }
                        },1000);
                    }
                    else
                    {
                        // Reposts this same runnable, so the check repeats with no limit until one
                        // of the conditions holds.
                        handlerespera.postDelayed(this, 2000); //vuelve a comprobar si están listos los fragments
                    }
                }
            }, 2000);
        }
    }

    /**
     * dialogovisible is set before the request so the cover wait loop holds off until
     * TaskgetIntereses decides whether the interests screen is needed.
     */
    void Intereses(){
        dialogovisible=true;
        new TaskgetIntereses().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Shows InteresesFragment in fragmentLayout with a light status bar. commitAllowingStateLoss
     * lets the commit go through even after the activity state was saved, which matters because
     * this is reached from an AsyncTask callback; failures are only printed.
     */
    void LanzaIntereses(){
        try {
            dialogovisible=true;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            FrameLayout cargainiciointereses=(FrameLayout)findViewById(R.id.fragmentLayout);
            cargainiciointereses.setVisibility(View.VISIBLE);
            InteresesFragment interesesFragment=InteresesFragment.newInstance(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentLayout, interesesFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Opens the terms screen in fragmentLayout and fades out the progress bar. entroterminos and
     * dialogovisible both hold off the cover fade in SistemaMuestraPortadaHome_Alterminar.
     */
    void LanzaTerminos(){
        entroterminos=true;
        ProgressBar barra=(ProgressBar)findViewById(R.id.progressBarMain);
        barra.animate().setDuration(1000).alpha(0);
        try {

            dialogovisible=true;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            FrameLayout cargainiciotermios=(FrameLayout)findViewById(R.id.fragmentLayout);
            cargainiciotermios.setVisibility(View.VISIBLE);
            TerminosFragment terminosFragment=TerminosFragment.newInstance(true,true,null,-1);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentLayout,terminosFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the age and sex screen and starts the birthday and activity check with flag true,
     * which keeps retrying every 2 s until home with modules is on screen.
     */
    void LanzaEdadSexo(){
        try {
            ProgressBar barra=(ProgressBar)findViewById(R.id.progressBarMain);
            barra.animate().setDuration(1000).alpha(0);

            dialogovisible=true;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            FrameLayout cargainicioedadsexo=(FrameLayout)findViewById(R.id.fragmentLayout);
            cargainicioedadsexo.setVisibility(View.VISIBLE);
            EdadSexoFragment edadSexoFragment=EdadSexoFragment.newInstance(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentLayout,edadSexoFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch(Exception e){
            e.printStackTrace();
        }
        chequeaCumpleActividad(true);
    }

    /**
     * Builds or updates usuario from the device and onboarding state, PUTs it through
     * TaskPostPutUsuario and saves it locally. sin_datos skips copying sexo and fechanacimiento,
     * acepta_condiciones is stored as given, and conprocesos makes the task go on to the interests
     * and version checks after the PUT. The local save happens right after the task starts, not
     * after the server replies.
     */
    void RegistraUsuario(boolean sin_datos, boolean acepta_condiciones,boolean conprocesos){
        if(usuario==null) usuario = new Usuario(contexto);
        if(!sin_datos) {
            usuario.sexo=sexo;
            usuario.fecha_nacimiento=fechanacimiento;
        }
        double latitud,longitud;
        latitud=0.0;longitud=0.0;
        try{
            Log.d(TAG,"create - estadisticas1");

        } catch (SecurityException e) {
            e.printStackTrace();
            Log.d(TAG,"Error Location");
        }
        usuario.test = false;

        usuario.latitud = String.valueOf(latitud);
        usuario.longitud = String.valueOf(longitud);
        usuario.modelo_interno=Utilidades.ObtieneModelo();
        usuario.modelo_externo=Utilidades.ObtieneModeloExterno(contexto);
        usuario.fabricante=Utilidades.ObtieneFabricante();
        usuario.acepta_condiciones=acepta_condiciones;
        // The legal version is copied only when legal loaded; otherwise the user keeps the version
        // it already had.
        if(legal!=null) usuario.version_legal=legal.version_legal;
        usuario.terminalid=Utilidades.ObtieneIdentificador(contexto);
        // getToken returns null while no token has been generated yet, and an exception leaves
        // googleid as it was.
        try {
            usuario.googleid = FirebaseInstanceId.getInstance().getToken();
        }catch(Exception e){
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String json = gson.toJson(usuario);
        //envía datos a servidor para registrarlo
        new TaskPostPutUsuario(json,conprocesos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Utilidades.GrabaUsuario(contexto, usuario);
    }

    /**
     * Starts the survey check and unlocks the drawer, which onCreate locked closed.
     */
    void CompruebaEncuesta(boolean lanza_encuesta,boolean fuerza_servicio){
        Log.d(TAG,"CompruebaEncuesta");
        new TaskCompruebaEncuesta(lanza_encuesta, fuerza_servicio).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shows the survey badge in the home view when either locally saved summary lists a pending
     * survey, with the heart inside it shown when either list is non-empty. Tapping the badge
     * jumps to the last tab, Tu Opinión. Exceptions are only printed.
     */
    void RefrescaNumEncuestas(){
        try {
            if(viewhome==null)return;
            TuOpinionInfo infoEncuesta = Utilidades.RecuperaEncuestaInfo(contexto,false);
            TuOpinionInfo2 infoEncuesta2=Utilidades.RecuperaEncuestaInfo2(contexto,false);
            RelativeLayout numencuestas=(RelativeLayout)viewhome.findViewById(R.id.LayoutNumEncuestas);
            if ((infoEncuesta != null && infoEncuesta.id_opinion!=null && infoEncuesta.id_opinion.size() > 0)||
                    (infoEncuesta2!=null && infoEncuesta2.id_opinion2!=null && infoEncuesta2.id_opinion2.size()>0)) {
                numencuestas.setVisibility(View.VISIBLE);
                ImageView corazon= (ImageView)viewhome.findViewById(R.id.imagenindicadorencuesta);
                if(infoEncuesta.id_opinion.size()>0 || infoEncuesta2.id_opinion2.size()>0){
                    corazon.setVisibility(View.VISIBLE);
                } else{
                    corazon.setVisibility(View.GONE);
                }
            } else {
                numencuestas.setVisibility(View.GONE);
            }
            numencuestas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getAdapter().getCount()-1);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a survey is done by looking for it in the locally saved pending lists: found
     * means pending, so false; absent means done, so true. Ids with "2_" lose the prefix and are
     * looked up in the second list, so "2_15" checks whether "15" is in id_opinion2.
     */
    boolean EstaRealizada(String id_opinion){
        if(!id_opinion.contains("2_")) {
            TuOpinionInfo infoEncuesta = Utilidades.RecuperaEncuestaInfo(contexto, false);
            if (infoEncuesta.id_opinion.contains(id_opinion)) {
                return false;
            } else {
                return true;
            }
        } else{
            id_opinion=id_opinion.replace("2_","");

            TuOpinionInfo2 infoEncuesta2=Utilidades.RecuperaEncuestaInfo2(contexto,false);
            if (infoEncuesta2.id_opinion2.contains(id_opinion)) {
                return false;
            } else {
                return true;
            }

        }
    }

    void LanzaEncuesta(String id_encuesta, boolean realizada){
        new TaskLanzaEncuesta(id_encuesta,realizada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens TuOpinionActivity; the extras tell it whether the survey is mandatory, already done,
     * and from the second list.
     */
    void LanzaTuOpinion(boolean mandatory, boolean realizada,boolean esencuesta2){
        Intent intent = new Intent();
        intent.setClass(contexto, TuOpinionActivity.class);
        intent.putExtra("mandatory", mandatory);
        intent.putExtra("realizada", realizada);
        intent.putExtra("esOpinion2",esencuesta2);
        startActivity(intent);
    }

    /**
     * Shows home with no cover: moves the cover pager to page 1 without animation, fades out the
     * progress bar and fades home in 100 ms later, and sets sinportada so ProcesoHomeTerminado
     * leaves the pager's paging state alone.
     */
    void LanzarHomeSinPortada(){
        PaginadorPortada.init(350);
        PaginadorPortada.setCurrentItem(1,false);

        Handler handler_entrahome=new Handler();
        handler_entrahome.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarMain);
                progressbar.animate().setDuration(500).alpha(0);
                viewhome.animate().setDuration(1000).alpha(1);
            }
        }, 100);

        sinportada=true;
    }

    /**
     * Fills the cover page from portada and loads its image; with no portada or an empty ruta it
     * only disables paging. A 25 s timer races the load: if the image has not arrived, home is
     * shown without a cover when fragHome has finished, otherwise the error handler is called.
     * When the image arrives in time it is shown, the fade-in wait starts, and 800 ms later the
     * tap target, drag hint, footer and final startup step follow.
     */
    void IniciaPortada(){
        Log.d(TAG,"Inicia Portada v2");
        PaginadorPortada.setPagingEnabled(false);
        if(portada!=null && portada.ruta!=null && !portada.ruta.isEmpty()){
            Log.d(TAG,"Hay Portada");

            // color_cabecera must be a colour string Color.parseColor accepts, such as "#RRGGBB";
            // anything else throws IllegalArgumentException.
            int color_text=Color.parseColor(portada.color_cabecera);
            TextView cabecera=(TextView)viewportada.findViewById(R.id.textocabeceraportada);
            cabecera.setText(portada.cabecera);
            cabecera.setTextColor(color_text);


            ImageView enlace = (ImageView) viewportada.findViewById(R.id.bEnlacePortada);
            // The link button is hidden on the cover; taps go to the image's own listener, which
            // is set once the image has loaded.
            enlace.setVisibility(View.GONE);

            ImageView logopor = (ImageView) viewportada.findViewById(R.id.imagenLogoPortada);
            if (portada.logo) {
                logopor.setVisibility(View.VISIBLE);
            } else {
                logopor.setVisibility(View.GONE);
            }

            RelativeLayout cabportada=(RelativeLayout)viewportada.findViewById(R.id.LayoutCabeceraPortada);
            if (Utilidades.CadenaValida(portada.cabecera)){
                cabportada.setVisibility(View.VISIBLE);
            } else {
                cabportada.setVisibility(View.GONE);
            }

            String ruta=portada.ruta;
            final ImageView imagenportada = (ImageView)viewportada.findViewById(R.id.imagenPortada);
            imagenportada.setAlpha(0f);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            Log.d(TAG,"Antes LoadImage - Portada: "+ruta);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {//si la imagen no ha cargado a tiempo se salta a home
                @Override
                public void run() {
                    if(!imagencargada){
                        Log.d(TAG,"La imagen no se ha cargado -> Salto a Home");
                        imagennocargada=true;

                        if(fragHome!=null && fragHome.hometerminado) {
                            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarMain);
                            progressBar.animate().setDuration(300).alpha(0);

                            LanzarHomeSinPortada();
                        } else {
                            Log.d(TAG,"IniciaPortada - NO if(fragHome!=null && fragHome.hometerminado)");
                            Utilidades.GestionMensajesError(contexto,"0",true);
                        }
                    }
                }
            }, 25000);

            imageLoader.loadImage(ruta, options, new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.d(TAG,"imageLoader.loadImage - onLoadingFailed");
                    Utilidades.GestionMensajesError(contexto,"0",true);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The timeout already sent the user to home or to an error, so a late image is
                    // ignored instead of bringing the cover back.
                    if(imagennocargada) {
                        return;
                    }
                    imagencargada=true;
                    Log.d(TAG,"Imagen Cargada: "+imageUri);
                    imagenportada.animate().setDuration(600).alpha(1);
                    imagenportada.setImageBitmap(loadedImage);

                    SistemaMuestraPortadaHome_Alterminar();
                    Handler handler_raya=new Handler();
                    handler_raya.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imagenportada.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A submodule id takes precedence over url_android as the tap
                                    // target; SaltoPortada tells the two apart by checking URL
                                    // validity.
                                    String id_submodulo=portada.id_submodulo;
                                    String url;
                                    if(id_submodulo==null || id_submodulo.isEmpty()){
                                        url=portada.url_android;
                                    } else{
                                        url = id_submodulo;
                                    }
                                    SaltoPortada(url);
                                    new TaskEstadisticasPortadaClick(portada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });

                            AnimaArrastraPortada();
                            RelativeLayout pieportada=(RelativeLayout)viewportada.findViewById(R.id.LayoutPiePortada);
                            pieportada.animate().setDuration(1000).alpha(1);

                            ProcesoHomeTerminado();
                        }
                    },800);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            LinearLayout navegacion=(LinearLayout)viewportada.findViewById(R.id.LayoutBarraNavegacion);
            if(Utilidades.LlevaBarraNavegacion((Activity) contexto)){
                navegacion.setVisibility(View.VISIBLE);
            } else{
                navegacion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Follows the cover link and then moves to home. A null or empty url does nothing, and without
     * internet only an error is shown. A valid URL opens externally; anything else is looked up as
     * a submodule id in home's modules, opening its second level after 100 ms when it has
     * texto_seg_nivel, or its url_android with its own viewer otherwise. Half a second later the
     * link button is disabled for one second and the pager animates to home.
     */
    void SaltoPortada(String url){
        if(url!=null && !url.isEmpty()) {
            if(Utilidades.checkConex(contexto)==Utilidades.NOINTERNET) {
                Utilidades.GestionMensajesError(contexto,"100",true);
                return;
            }
            if (URLUtil.isValidUrl(url)) {
                Log.d(TAG,"Es una url válida: "+url);
                Utilidades.LanzaExterna(url, "", contexto, true, Utilidades.visordefecto);
            } else {
                Log.d(TAG,"NO es una url válida: "+url);

                // Without home's module list the id cannot be resolved, so the method returns
                // before the move to home is scheduled.
                if (fragHome==null || fragHome.listamodulos==null)
                    return;
                final Submodulo submodulo = Utilidades.BuscaSubModulo(fragHome.listamodulos, url);
                if (submodulo != null) {
                    if(submodulo.texto_seg_nivel!=null && !submodulo.texto_seg_nivel.isEmpty()) {
                        Handler handlerespera = new Handler();
                        handlerespera.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(fragHome!=null){
                                    Utilidades.LanzaSegundoNivel(contexto,submodulo,null,0,"#26c6da","#02acc1","#80deea");
                                } else{
                                    handlerespera.postDelayed(this, 1000);
                                }
                            }
                        }, 100);
                    }
                    else {
                        Log.d(TAG,"Lanza externa: "+submodulo.url_android);
                        Utilidades.LanzaExterna(submodulo.url_android, submodulo.titulo, contexto, true, submodulo.visor);
                    }
                }
            }

            Handler eliminaboton = new Handler();
            eliminaboton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ImageView enlace = (ImageView) viewportada.findViewById(R.id.bEnlacePortada);
                    enlace.setEnabled(false);
                    Handler handler_dobleclick=new Handler();
                    handler_dobleclick.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enlace.setEnabled(true);
                        }
                    },1000);


                    PaginadorPortada.init(350);
                    PaginadorPortada.setCurrentItem(1,true);
                }
            }, 500);
        }
    }


    /**
     * Schedules the automatic move from cover to home after tiempo ms, replacing any earlier
     * pending move, so after several calls only the last delay counts. When it fires it moves only
     * if the cover is still showing, home has at least one module and no mandatory survey is
     * running; otherwise it does nothing and is not retried.
     */
    void SaltarPortadaTrasTiempo(int tiempo){
        lanzadosaltoportada=true;
        if(handler_esperaportada!=null){
            handler_esperaportada.removeCallbacksAndMessages(null);
        }

        handler_esperaportada=new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"SaltarPortadaTrasTiempo");
                if(PaginadorPortada!=null && PaginadorPortada.getCurrentItem()==0 && fragHome!=null && fragHome.listamodulos!=null && fragHome.listamodulos.size()>0 && !haymandatory) {//es portada, hay home y no hay encuesta
                    final ImageView enlace = (ImageView) viewportada.findViewById(R.id.bEnlacePortada);
                    enlace.setEnabled(false);
                    Handler handler_dobleclick=new Handler();
                    handler_dobleclick.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enlace.setEnabled(true);
                        }
                    },1000);


                    PaginadorPortada.init(350);
                    PaginadorPortada.setCurrentItem(1);
                }
            }
        };
        handler_esperaportada.postDelayed(runnable, tiempo);
    }

    /**
     * Decides whether and when to show the pull pop-up. It returns without showing when there is
     * no pull, when it has neither text nor image, when the activity is finishing, or when the
     * user disabled this same pull. Otherwise it waits milisegundos, then checks every second
     * until the window has focus before opening DialogPopUp, so a dialog or activity on top delays
     * it.
     */
    void MuestraPull(int milisegundos){
        if(pull==null)return;
        if(pull.texto==null || pull.texto.isEmpty()){
            if(pull.imagen==null) {
                return;
            }
        }
        if(isFinishing())return;

        SharedPreferences preferences = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // The disable flag only counts for the pull whose titulo_estadistico was stored with it,
        // so a pull with a new title is shown even if an earlier one was turned off.
        if(preferences.getString("ultimo_pull","").contentEquals(pull.titulo_estadistico)) {
            if (preferences.getBoolean("pull_desactivado", false)) {//ya fue mostrado y no lo desea ver el usuario
                Log.d(TAG, "No se muestra pull por estar desactivado");
                return;
            }
        }

        final Handler handlercambio=new Handler();
        handlercambio.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hasWindowFocus()) {
                    Log.d(TAG, "Tiene el foco la actividad");

                    if(!isFinishing()) {
                        DialogPopUp();
                    }
                }
                else{
                    Log.d(TAG,"NO Tiene el foco la actividad");
                    handlercambio.postDelayed(this, 1000);
                }
            }
        }, milisegundos);
    }

    /**
     * Builds and shows the pull pop-up. The image and the go button open the pull's target when it
     * has a submodule id or android URL: they dismiss the dialog, report a link click, and open
     * the submodule if it is among home's modules, otherwise the URL externally. Close and cancel
     * report a non-link click. The checkbox, or a tap on its row, saves whether this pull is
     * disabled.
     */
    void DialogPopUp(){
        final Dialog dialogpopup = new Dialog(contexto);
        dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialogpopup.setContentView(R.layout.dialogpopup);
        dialogpopup.getContext();

        dialogpopup.setCanceledOnTouchOutside(false);
        TextView titulo=(TextView)dialogpopup.findViewById(R.id.textopull);
        titulo.setText(pull.texto);

        ImageView imagenPull=(ImageView)dialogpopup.findViewById(R.id.imagenpull);
        //imagen
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.foto_500x240)
                .showImageForEmptyUri(R.drawable.foto_500x240)
                .showImageOnFail(R.drawable.foto_500x240)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Uses the shared ImageLoader set up earlier; these options scale the image exactly to the
        // view and show the placeholder while it loads or when it fails.
        imageLoader.displayImage(pull.imagen, imagenPull, options);

        imagenPull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utilidades.CadenaValida(pull.id_submodulo) || Utilidades.CadenaValida(pull.url_android)) {
                    dialogpopup.dismiss();
                    try {
                        new TaskEstadisticasPullClick(pull.titulo_estadistico, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Log.d("enlace pull", "enlace pull: " + pull.url_android);

                        Submodulo submodulo = Utilidades.BuscaSubModulo(fragHome.listamodulos, pull.id_submodulo);
                        if (submodulo != null) {
                            Log.d("enlace pull", "enlace pull - hay modulo");
                            Utilidades.ProcesarSubmodulo(contexto, submodulo, null, 1, getString(R.string.colorestandar), getString(R.string.colordegradadoestandar1), getString(R.string.colordegradadoestandar2));
                        } else {
                            Log.d("enlace pull", "enlace pull - no hay modulo");
                            try {
                                if (Utilidades.CadenaValida(pull.url_android)) {
                                    Utilidades.LanzaExterna(pull.url_android, "", contexto, true, Utilidades.visordefecto);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LinearLayout bcerrar=(LinearLayout)dialogpopup.findViewById(R.id.LayoutCerrarPopup);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpopup.dismiss();
                new TaskEstadisticasPullClick(pull.titulo_estadistico,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        final CheckBox checkpopup=(CheckBox)dialogpopup.findViewById(R.id.checkpopup);
        checkpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor=preferences.edit();
                editor.putBoolean("pull_desactivado", checkpopup.isChecked());
                editor.putString("ultimo_pull", pull.titulo_estadistico);
                editor.apply();
            }
        });

        LinearLayout checklayout=(LinearLayout)dialogpopup.findViewById(R.id.LayoutCheckPopup);
        checklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row is not passed to the checkbox, so the row flips it itself and
                // saves the same two values as the checkbox listener.
                checkpopup.setChecked(!checkpopup.isChecked());
                SharedPreferences preferences = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor=preferences.edit();
                editor.putBoolean("pull_desactivado", checkpopup.isChecked());
                editor.putString("ultimo_pull", pull.titulo_estadistico);
                editor.apply();
            }
        });


        TextView ira=(TextView)dialogpopup.findViewById(R.id.botonirpull);
        // With neither target the go button is hidden, and the image tap does nothing either
        // because its listener checks the same two fields.
        if(!Utilidades.CadenaValida(pull.id_submodulo) && !Utilidades.CadenaValida(pull.url_android)) {
            ira.setVisibility(View.GONE);
        }
        ira.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpopup.dismiss();
                try {
                    new TaskEstadisticasPullClick(pull.titulo_estadistico,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Log.d("enlace pull", "enlace pull: " + pull.url_android);

                    Submodulo submodulo = Utilidades.BuscaSubModulo(fragHome.listamodulos, pull.id_submodulo);
                    if (submodulo != null) {
                        Log.d("enlace pull", "enlace pull - hay modulo");
                        Utilidades.ProcesarSubmodulo(contexto, submodulo, null, 1, getString(R.string.colorestandar), getString(R.string.colordegradadoestandar1), getString(R.string.colordegradadoestandar2));
                    } else {
                        Log.d("enlace pull", "enlace pull - no hay modulo");
                        try {
                            if (Utilidades.CadenaValida(pull.url_android)) {
                                Utilidades.LanzaExterna(pull.url_android, "", contexto, true, Utilidades.visordefecto);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView cancelar=(TextView)dialogpopup.findViewById(R.id.botoncancelarpull);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpopup.dismiss();
                new TaskEstadisticasPullClick(pull.titulo_estadistico,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        dialogpopup.show();
    }

    /**
     * Final startup step once the cover image is in place, run 100 ms later. With a cover it
     * enables swiping while the cover is still on screen and fades out the progress bar. It then
     * clears FLAG_KEEP_SCREEN_ON so the screen can turn off again and marks startup complete; the
     * catch sets the same flag so it is set even after an error.
     */
    void ProcesoHomeTerminado(){
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!sinportada) {
                        if (PaginadorPortada.getCurrentItem() == 0) {
                            Log.d(TAG, "setPagingEnabled: true");
                            PaginadorPortada.setPagingEnabled(true);
                        }
                        ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBarMain);
                        progressbar.animate().setDuration(1000).alpha(0);
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    arranquecompleto = true;
                } catch(Exception e){
                    e.printStackTrace();
                    arranquecompleto = true;
                }
            }
        }, 100);
    }

    /**
     * Repeats a swipe hint on the cover: after 3 s, and every 2.5 s while the cover page is
     * current, the arrow image restarts at half opacity and fades out while moving 150 px left
     * over one second. The repost check comes after the animation starts, so one last hint can
     * play as the pager leaves the cover.
     */
    void AnimaArrastraPortada() {
        Log.d(TAG, "AnimaArrastraPortada");
        final ImageView imagenarrastra = (ImageView) viewportada.findViewById(R.id.imagenarrastra);

        final Handler handlerespera = new Handler();
        Runnable runnableespera = new Runnable() {
            @Override
            public void run() {
                imagenarrastra.setTranslationX(0);
                imagenarrastra.setAlpha(0.5f);
                imagenarrastra.animate().alpha(0).translationX(-150).setDuration(1000);
                if (PaginadorPortada.getCurrentItem() == 0)
                    handlerespera.postDelayed(this, 2500);
            }
        };
        handlerespera.postDelayed(runnableespera, 3000);

    }


    /**
     * One animator shared by every DemoViewPager call; a call made while it runs does nothing.
     * animFactor flips the drag direction between its two passes.
     */
    private ValueAnimator animator = new ValueAnimator();
    private int animFactor;
    /**
     * Nudges the pager with a fake drag to hint that it can be swiped. CycleInterpolator(0.5)
     * traces half a sine wave, so the value runs from 0 out to -amplitud and back; with amplitud
     * 10 it goes 0, -10, 0. It repeats once, with animFactor 1 on the first pass and -1 on the
     * repeat, so the second pass goes 0, 10, 0. Each frame hands animFactor times the value to
     * fakeDragBy, starting a fake drag if none is active, and onAnimationEnd ends it.
     */
    private void DemoViewPager(final ViewPager pager, int amplitud, int velocidad) {
        try {

            if (!animator.isRunning()) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.setIntValues(0, -amplitud);
                animator.setDuration(velocidad);
                animator.setRepeatCount(1);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setInterpolator(new CycleInterpolator(0.5f));

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        try {
                            Integer value = animFactor * (Integer) animator.getAnimatedValue();

                            if (!pager.isFakeDragging())
                                pager.beginFakeDrag();

                            pager.fakeDragBy(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        animFactor = 1;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        try {
                            pager.endFakeDrag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        animFactor = -1;
                    }
                });
                animator.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cover pager: page 0 is viewportada, page 1 is viewhome. Swiping is off at first,
     * ProcesoHomeTerminado turns it on while the cover shows, and onPageSelected turns it off
     * again once home is reached, so the user cannot swipe back to the cover.
     */
    ViewPagerModificado PaginadorPortada;
    void IniciaPaginadorPortada(){
        PaginadorPortada=(ViewPagerModificado) findViewById(R.id.viewPagerPortada);
        PortadaAdapter portadaAdapter = new PortadaAdapter();
        PaginadorPortada.setAdapter(portadaAdapter);


        PaginadorPortada.setPagingEnabled(false);

        PaginadorPortada.setOffscreenPageLimit(2);
        // Starts on the cover without animation; with only two pages, an offscreen limit of 2
        // keeps both pages attached.
        PaginadorPortada.setCurrentItem(0, false);

        PaginadorPortada.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Log.d("SCROLL_STATE_DRAGGING", "SCROLL_STATE_DRAGGING ");
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Log.d("SCROLL_STATE_IDLE", "SCROLL_STATE_IDLE ");
                }
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Log.d("SCROLL_STATE_SETTLING", "SCROLL_STATE_SETTLING ");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                numpaginavertical = position;
            }


            @Override
            public void onPageSelected(int position) {
                if(position!=0){
                    PaginadorPortada.setPagingEnabled(false);
                }

                Log.d("onPageSelected", "onPageSelected FIN");
            }
        });

    }

    /**
     * Returns the two prebuilt views instead of inflating new ones, so the cover and home keep
     * their state and listeners across page changes.
     */
    private class PortadaAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v=null;
            switch(position){
                case 0:
                    v=viewportada;
                    break;
                case 1:
                    v=viewhome;
                    break;
            }
            container.addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    //FaceBook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent output) {
        // Login and share results come back through this callback, so they are passed to
        // SimpleFacebook before the default handling.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, output);
        super.onActivityResult(requestCode, resultCode, output);
    }

    SimpleFacebook mSimpleFacebook;
    /**
     * Sets the global SimpleFacebook configuration, switches on debug logging with stack traces and
     * creates the SimpleFacebook instance for this activity.
     */
    void IniciaSimpleFacebook(){
        Log.d(TAG,"IniciaSimpleFacebook");
        // Permissions requested at login through the SimpleFacebook configuration built below.
        Permission[] permissions = new Permission[]{
                Permission.USER_STATUS,
                Permission.USER_LIKES,
                Permission.PUBLISH_ACTION,
        };
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.app_id_fb))
                .setNamespace(getString(R.string.app_namespace_fb))
                .setPermissions(permissions)
                .build();
        SimpleFacebook.setConfiguration(configuration);

        Logger.DEBUG = true;
        Logger.DEBUG_WITH_STACKTRACE = true;
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        Log.d(TAG, "IniciaSimpleFacebook - fin");
    }

    /**
     * Shows url in a full-window WebView dialog with JavaScript on. Returning false from
     * shouldOverrideUrlLoading lets the WebView load each link itself, and a URL containing
     * "complete" also closes the dialog and shows the sent message. A progress bar is visible
     * while each page loads.
     */
    void DialogTwitter(Context context, String url){
        Dialog dialog = new Dialog(context,android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.twitterpopup);

        dialog.setCanceledOnTouchOutside(false);

        WebView wvTwitter=(WebView)dialog.findViewById(R.id.webtwitter);
        wvTwitter.getSettings().setJavaScriptEnabled(true);

        wvTwitter.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("webtwitter", "webtwitter: " + url);

                if(url.contains("complete")){
                    dialog.dismiss();
                    Toast.makeText(contexto, getResources().getString(R.string.tweetenviado), Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ProgressBar progressBar=(ProgressBar)dialog.findViewById(R.id.progresstw);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressBar progressBar=(ProgressBar)dialog.findViewById(R.id.progresstw);
                progressBar.setVisibility(View.GONE);
            }
        });
        wvTwitter.loadUrl(url);

        LinearLayout bcerrar=(LinearLayout)dialog.findViewById(R.id.LayoutCerrarPopup);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which is
     * how its absence is detected.
     */
    public boolean EstaInstaladaFB() {
        boolean estainstalado = false;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            pm.getApplicationInfo("com.facebook.katana", 0);
            estainstalado = true;
        } catch (PackageManager.NameNotFoundException e) {
            estainstalado = false;
        }
        return estainstalado;
    }

    //FaceBook Compartir
    void DialogoCompartirFB(){
        // Shares the stored content on Facebook. With the Facebook app installed, the link,
        // compartirurl or else compartirimagen, goes as plain text to the first activity able to
        // take ACTION_SEND whose class name contains "facebook"; if none matches, nothing starts.
        // Without the app, the SDK share dialog is shown with title, description and image when
        // valid, after a login when needed. Exceptions are only printed.
        try {
            Log.d(TAG, "fb asunto: " + compartirasunto);
            Log.d(TAG, "fb texto: " + compartirtexto);
            Log.d(TAG, "fb imagen: " + compartirimagen);
            Log.d(TAG,"Enlace compartir: "+compartirurl);

            String compartir_texto=null;
            if(EstaInstaladaFB()){
                if(Utilidades.CadenaValida(compartirurl)) {
                    compartir_texto = compartirurl;
                } else {
                    compartir_texto =compartirimagen;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, compartir_texto);

                // Find the apps (Activities) that can accept our Intent
                List<ResolveInfo> info = getPackageManager().queryIntentActivities(shareIntent, 0);
                // We are looking for the FaceBook application.
                for (ResolveInfo resolveinfo : info) {
                    String activitiName = resolveinfo.activityInfo.name;
                    if(activitiName.contains("facebook")) {
                        shareIntent.setComponent(new ComponentName(
                                resolveinfo.activityInfo.applicationInfo.packageName,
                                resolveinfo.activityInfo.name));
                        startActivity(shareIntent);
                        break;
                    }
                }

                Log.d(TAG, "Está instalada");
            } else{
                Log.d(TAG,"NO Está instalada");

                // This local listener, unlike the onLoginListener field, opens the share dialog
                // right after a successful login.
                final OnLoginListener onLoginListener = new OnLoginListener() {
                    @Override
                    public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                        Log.d(TAG,"Logged in");

                        ShareDialog shareDialog = new ShareDialog(MainActivity.this);
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            if (Utilidades.CadenaValida(compartirasunto))
                                builder.setContentTitle(compartirasunto);

                            if (Utilidades.CadenaValida(compartirtexto))
                                builder.setContentDescription(compartirtexto);

                            if(Utilidades.CadenaValida(compartirimagen))
                                builder.setImageUrl(Uri.parse(compartirimagen));

                            shareDialog.show(builder.build());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onException(Throwable throwable) {
                    }

                    @Override
                    public void onFail(String reason) {
                        Log.d(TAG, "Error: " + reason);
                    }
                };

                // An existing session shares at once; otherwise login runs first and the listener
                // above shows the dialog on success.
                if(mSimpleFacebook.isLogin()) {
                    ShareDialog shareDialog = new ShareDialog(MainActivity.this);
                    // Check if the ShareDialog is available
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        Log.d(TAG,"logueado fb");
                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

                        if (Utilidades.CadenaValida(compartirasunto))
                            builder.setContentTitle(compartirasunto);

                        if (Utilidades.CadenaValida(compartirtexto))
                            builder.setContentDescription(compartirtexto);

                        if(Utilidades.CadenaValida(compartirimagen))
                            builder.setImageUrl(Uri.parse(compartirimagen));

                        shareDialog.show(builder.build());
                    }
                }
                else {
                    Log.d(TAG,"No logueado fb");
                    // login before request any action
                    mSimpleFacebook.login(onLoginListener);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    int cuenta_chequeos=0;
    /**
     * Waits until home is on screen with modules before the birthday and activity checks, checking
     * every 2 s from 2 s on. When ready, the birthday check runs first and the activity check only
     * when no birthday dialog was scheduled. With flag true it retries without limit; with false
     * it stops after the 20th check, about 40 s in.
     */
    void chequeaCumpleActividad(boolean flag){
        cuenta_chequeos=0;
        Log.d(TAG,"chequeaCumpleActividad");
        Handler handlerespera = new Handler();
        handlerespera.postDelayed(new Runnable() {
            @Override
            public void run() {
                cuenta_chequeos++;
                if(PaginadorPortada!=null && PaginadorPortada.getCurrentItem()==1 &&
                        fragHome!=null && fragHome.listamodulos!=null && fragHome.listamodulos.size()>0){
                    if(!chequeaCumple()){
                        chequeaActividad();
                    }
                }
                else{
                    Log.d(TAG,"reintenta chequeaCumpleActividad");
                    if(flag){
                        handlerespera.postDelayed(this, 2000);
                    } else{
                        if(cuenta_chequeos<20) {
                            handlerespera.postDelayed(this, 2000);
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * Counts app starts over a sliding 30-day window, stored as a JSON list of yyyy-MM-dd dates
     * under lista_actividad. Each call adds today, even when today is already listed, and drops
     * dates more than 30 days old. At 20 or more dates the list is replaced by one date six months
     * ahead and a thank-you dialog appears 2 s later; while that date is still in the future,
     * calls return without counting.
     */
    void chequeaActividad(){
        SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        String listaactividad_string=preferences.getString("lista_actividad",null);
        List<String> listaactividad=null;
        try {
            Log.d(TAG, "lista actividad: " + listaactividad_string);
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            listaactividad = gson.fromJson(listaactividad_string, type);
        } catch (Exception e){
            e.printStackTrace();
        }
        if(listaactividad==null)listaactividad=new ArrayList<>();

        Calendar hoy= Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String hoy_string=sdf.format(hoy.getTime());
        if(listaactividad.size()>0){
            try {
                Date fecha1 = sdf.parse(listaactividad.get(0));
                Calendar fecha_vieja = Calendar.getInstance();
                fecha_vieja.setTime(fecha1);
                // On the six-month date itself the stored value parses to midnight, which is not
                // after now, so counting resumes and that date stays in the list as an ordinary
                // entry until it is over 30 days old.
                if(fecha_vieja.after(hoy)){
                    Log.d(TAG,"Fecha guardada a 6 meses - no cuenta actividad");
                    return;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        listaactividad.add(hoy_string);

        // Iterates from the end so removing index i leaves the indexes still to visit unchanged; a
        // date that fails to parse is kept.
        for(int i=listaactividad.size()-1;i>=0;i--){
            try {
                Date fecha1 = sdf.parse(listaactividad.get(i));
                Calendar fecha_vieja = Calendar.getInstance();
                fecha_vieja.setTime(fecha1);
                long millise1 = hoy.getTimeInMillis() - fecha_vieja.getTimeInMillis();
                // toDays truncates, so an entry 30 days and a few hours old counts as 30 and is
                // kept, while one 31 days old is dropped.
                if(TimeUnit.MILLISECONDS.toDays(millise1) > 30){//caducado
                    listaactividad.remove(i);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if(listaactividad.size()>=20){
            // Calendar.add with MONTH keeps the day where it can and otherwise uses the month's
            // last day, so from 31 August the stored date is the end of February.
            hoy.add(Calendar.MONTH,6);// sumo 6 meses a la fecha de hoy
            String hoy6meses=sdf.format(hoy.getTime());

            Log.d(TAG,"actividad - 6 meses: "+hoy6meses);
            listaactividad.clear();
            listaactividad.add(hoy6meses);

            Gson gson = new Gson();
            String listaactividad_json=gson.toJson(listaactividad);

            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("lista_actividad",listaactividad_json);
            editor.apply();

            Handler handlercambio=new Handler();
            handlercambio.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Utilidades.DialogoNotificacionEspecial(contexto,"Desde Samsung agradecemos tu apoyo a Tecnología Con Propósito.",2);
                }
            },2000);
        } else{
            Gson gson = new Gson();
            String listaactividad_json=gson.toJson(listaactividad);

            SharedPreferences.Editor editor=preferences.edit();
            editor.putString("lista_actividad",listaactividad_json);
            editor.apply();
        }
    }

    /**
     * Returns true and schedules a birthday dialog 2 s later when today's day and month match the
     * user's birth date and no dialog was scheduled yet this year. Only the part before "T" is
     * parsed, so "1990-03-14T00:00:00" matches every 14 March. A date that fails to parse gives
     * false.
     */
    boolean chequeaCumple(){
        boolean cumple=false;
        Log.d(TAG,"cumple - fecha nacimiento: "+usuario.fecha_nacimiento);
        String[]dividido1=usuario.fecha_nacimiento.split("T");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date fecha_obtenida = sdf.parse(dividido1[0]);

            //HOY

            Calendar calhoy = Calendar.getInstance();
            int diahoy=calhoy.get(Calendar.DAY_OF_MONTH);
            int meshoy=calhoy.get(Calendar.MONTH)+1;
            int añohoy=calhoy.get(Calendar.YEAR);
            Log.d(TAG,"Cumple - Hoy: "+diahoy+" - "+meshoy+" - "+añohoy);

            Calendar fechanacimiento = Calendar.getInstance();
            fechanacimiento.setTime(fecha_obtenida);

            int dianacimiento = fechanacimiento.get(Calendar.DAY_OF_MONTH);
            int mesnacimiento = fechanacimiento.get(Calendar.MONTH)+1;
            int añonacimiento = fechanacimiento.get(Calendar.YEAR);
            Log.d(TAG,"Cumple: "+dianacimiento+" - "+mesnacimiento+" - "+añonacimiento);

            // Only day and month are compared, so a birth date of 29 February matches only in leap
            // years.
            if(diahoy==dianacimiento && meshoy==mesnacimiento){
                Log.d(TAG,"Es su cumple");
                SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                // The key carries the current year, so the dialog is scheduled once a year.
                if(!preferences.getBoolean("mostradocumple"+añohoy, false)) {
                    cumple = true;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("mostradocumple"+añohoy, true);
                    editor.apply();

                    Handler handlercambio=new Handler();
                    handlercambio.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utilidades.DialogoNotificacionEspecial(contexto,"Desde Samsung queremos desearte Feliz Cumpleaños.",1);
                        }
                    },2000);
                }
            } else{
                Log.d(TAG,"NO es su cumple");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cumple;
    }

    void DialogVersion(final Version version){
        final Dialog dialog = new Dialog(contexto,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FadeDialogAnimation;

        dialog.setContentView(R.layout.versionpopup);
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
        TextView descripcion=(TextView)dialog.findViewById(R.id.textoversion);
        if(version.requerida) {
            descripcion.setText(getResources().getString(R.string.versionreq));
        } else{
            descripcion.setText(getResources().getString(R.string.versionnoreq));
        }

        TextView actualizar=(TextView)dialog.findViewById(R.id.botonactualizar);
        actualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.LanzaExterna("market://details?id=" + getPackageName(),"",contexto,false,Utilidades.visordefecto);
            }
        });

        TextView seguir=(TextView)dialog.findViewById(R.id.botonseguircerrar);
        if(version.requerida) {
            seguir.setText(getResources().getString(R.string.cerrar));
        } else{
            seguir.setText(getResources().getString(R.string.continuar));
        }
        seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(version.requerida){
                    finish();
                } else{
                    SaltarPortadaTrasTiempo(10000);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Requests a token on a pool thread, retrying once when the first call returns null.
     * onPostExecute calls DialogoIntro whatever the outcome.
     */
    private class TaskToken extends AsyncTask<String, Void, String> {
        TaskToken(){
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG,"TaskToken");
            token = Utilidades.Peticion_Token(contexto);
            if(token==null){
                token = Utilidades.Peticion_Token(contexto);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            DialogoIntro();
        }
    }

    /**
     * Fetches the published version and compares it with the installed versionName. Equal
     * versions, a missing result or a version with mostrar false go straight to the birthday and
     * activity check; otherwise DialogVersion is shown and that check is not started from this
     * path.
     */
    private class TaskObtieneVersion extends AsyncTask<String, Void, String> {
        Version version;

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                version = Utilidades.ParseaVersion(contexto);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if(version!=null) {
                Log.d(TAG,"version con contenido");
                CompruebaVersion(version);
            } else {
                chequeaCumpleActividad(false);
            }
        }

        void CompruebaVersion(Version version){
            Log.d(TAG,"Comprueba version");
            String version_app;
            try {
                version_app = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable package version falls back to "1.0.0" so the comparison still has
                // a value.
                version_app = "1.0.0";
            }
            if(version.versionApp.contentEquals(version_app)) {
                chequeaCumpleActividad(false);
                return;
            }
            try {
                if(version.mostrar) {
                    DialogVersion(version);
                } else {
                    chequeaCumpleActividad(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a pull pop-up click; es_enlace is true for taps that follow the link and false for
     * close and cancel.
     */
    private class TaskEstadisticasPullClick extends AsyncTask<String, Void, String> {
        String titulo_estadistico;
        boolean es_enlace;
        TaskEstadisticasPullClick(String titulo_estadistico, boolean es_enlace){
            this.titulo_estadistico=titulo_estadistico;
            this.es_enlace=es_enlace;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            Utilidades.EstadisticasPull_Click click = new Utilidades.EstadisticasPull_Click(titulo_estadistico, es_enlace);
            Gson gson = new Gson();
            String json = gson.toJson(click);
            Log.d(TAG,"Envio estadisticas pull click: "+json);
            Utilidades.putEstadisticasPullClick(contexto, json);
            return null;
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Reports a cover tap. The statistic title is the cover's own, replaced by the linked
     * submodule's titulo_estadistico when id_submodulo matches one of home's modules;
     * fragHome.listamodulos is read from the pool thread.
     */
    private class TaskEstadisticasPortadaClick extends AsyncTask<String, Void, String> {
        Portada portada;
        TaskEstadisticasPortadaClick(Portada portada){
            this.portada=portada;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            String titulo = portada.titulo;
            if(Utilidades.CadenaValida(portada.id_submodulo) && fragHome.listamodulos!=null) {
                Submodulo submodulo = Utilidades.BuscaSubModulo(fragHome.listamodulos, portada.id_submodulo);
                if(submodulo!=null) titulo = submodulo.titulo_estadistico;
            }
            Log.d(TAG,"titulo estadistico para portada: "+titulo);
            Utilidades.Estadisticas_Click click = new Utilidades.Estadisticas_Click(contexto, 1, titulo);
            click.clickPortada();
            Gson gson = new Gson();
            String json = gson.toJson(click);
            Log.d(TAG,"Envio estadisticas click portada: "+json);
            Utilidades.putEstadisticasClick(json);
            return null;
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Loads the cover off the main thread: none when the service marks it empty, else up to two
     * parse attempts and then the saved copy. Without internet onPostExecute only shows the error;
     * otherwise a cover with ruta keeps the cover page, a missing one goes to home, and
     * IniciaPortada runs in both cases, doing no more than disabling paging when there is no ruta.
     */
    private class TaskIniciaPortada extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            Log.d(TAG,"TaskIniciaPortadaV2 - ini");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if(Utilidades.EsPortadaVacia(contexto)) {
                    portada = null;
                } else {
                    portada = Utilidades.ParseaPortada(contexto);
                    if(portada==null) {
                        //segundo intento y si no la ultima guardada
                        portada = Utilidades.ParseaPortada(contexto);
                        if(portada==null) {
                            portada = Utilidades.RecuperaPortada(contexto);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            Log.d("MainActivity","IniciaPortada");
            if(Utilidades.checkConex(contexto)!=Utilidades.NOINTERNET) {
                if(portada!=null && portada.ruta!=null && !portada.ruta.isEmpty()) {
                    Log.d(TAG,"Con Portada");
                    PaginadorPortada.setPagingEnabled(false);
                    PaginadorPortada.setCurrentItem(0,false);
                } else {
                    Log.d(TAG,"Sin Portada");
                    LanzarHomeSinPortada();
                }
                IniciaPortada();
            } else {
                Utilidades.GestionMensajesError(contexto,"100",true);
            }
        }
    }

    /**
     * Sends the user JSON; es_post is false, so it is a PUT. With conprocesos, startup continues
     * afterwards with the interests check and the version check; without it nothing follows.
     */
    private class TaskPostPutUsuario extends AsyncTask<String, Void, String> {
        boolean es_post=false;//hay que ponerlo siempre a false
        String json="";
        boolean conprocesos=true;
        TaskPostPutUsuario(String json, boolean conprocesos){
            this.json=json;
            this.conprocesos=conprocesos;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            if(es_post) {
                Utilidades.postUsuario(json);
            } else {
                Utilidades.putUsuario(json);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if(conprocesos) {
                Intereses();

                new TaskObtieneVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }

    /**
     * Decides whether the interests screen is needed. A reply longer than 3 characters is parsed
     * as the interest list and saved; a shorter valid one falls back to the saved list. Fewer than
     * 3 favourites opens the interests screen, while 3 or more, no list, a parse failure or an
     * invalid reply go on to the survey check and InicializacionYaRegistrado. With five interests
     * of which two are favourites, the screen opens.
     */
    private class TaskgetIntereses extends AsyncTask<String, Void, String> {
        String respuesta="";
        TaskgetIntereses(){
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            respuesta = Utilidades.getIntereses(contexto);
            return null;
        }

        protected void onPostExecute(String result) {
            if(Utilidades.CadenaValida(respuesta)) {
                if(respuesta.length()>3){
                    try{
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Interes>>() {
                        }.getType();
                        intereses = gson.fromJson(respuesta, type);
                        Utilidades.GrabaIntereses(contexto,intereses);
                        Log.d(TAG, "numero intereses: " + intereses.size());
                    } catch(Exception e){
                        e.printStackTrace();
                        intereses=null;
                    }
                } else {
                    intereses=Utilidades.RecuperaIntereses(contexto);
                }

                if(intereses==null){
                    CompruebaEncuesta(true, false);
                    dialogovisible=false;
                    InicializacionYaRegistrado();
                } else{
                    int cuantos=0;
                    for(int i=0;i<intereses.size();i++){
                        if(intereses.get(i).favorita)cuantos++;
                    }
                    Log.v(TAG,"intereses seleccionados: "+cuantos);
                    if(cuantos<3){
                        LanzaIntereses();
                    } else{
                        dialogovisible=false;
                        CompruebaEncuesta(true, false);
                        InicializacionYaRegistrado();
                    }
                }
            }else{
                dialogovisible=false;
                CompruebaEncuesta(true, false);
                InicializacionYaRegistrado();
            }
        }
    }

    /**
     * Loads startup data on a pool thread. The user comes from the service when the reply is
     * longer than 3 characters, is a new Usuario on the reply "900", and is the saved copy
     * otherwise; "900" has only 3 characters, so it never reaches the JSON branch. The colectivo
     * and legal data fall back to saved copies, while categories keep their previous value on a
     * short reply.
     */
    private class TaskInicializa extends AsyncTask<String, Void, String> {
        TaskInicializa(){
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {

            String respuesta = Utilidades.getUsuario(contexto);
            if(Utilidades.CadenaValida(respuesta) && respuesta.length()>3){
                try {
                    Log.d(TAG, "respuesta Usuario: " +  respuesta);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Usuario>() {
                    }.getType();
                    usuario = gson.fromJson(respuesta, type);

                    try {
                        PackageInfo pInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
                        String version = pInfo.versionName;
                        // When the saved app version differs from the installed one, the user is
                        // PUT with the new version and no follow-up processes.
                        if(Utilidades.CadenaValida(usuario.version) && !usuario.version.contentEquals(version)){
                            usuario.version=version;
                            String json = new Gson().toJson(usuario);
                            Log.d(TAG,"Usuario - Actualiza version app: "+version);
                            new TaskPostPutUsuario(json,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Utilidades.GrabaUsuario(contexto,usuario);
                    Log.d(TAG,"terminal_ID usuario obtenido servicio: "+usuario.terminalid);
                } catch (Exception e) {
                    e.printStackTrace();
                    usuario = null;
                }
            } else if(Utilidades.CadenaValida(respuesta) && respuesta.contentEquals("900")){
                usuario=new Usuario(contexto);
            }else {
                usuario = Utilidades.RecuperaUsuario(contexto);
            }
            // The colectivo is fetched only for a user with a valid id_colectivo; a short reply
            // falls back to the saved copy for that id, and a parse error leaves it null.
            if(usuario!=null) {
                if (Utilidades.CadenaValida(usuario.id_colectivo)) {
                    String respuestao = Utilidades.getColectivo(contexto, usuario.id_colectivo);
                    if(Utilidades.CadenaValida(respuestao) && respuestao.length()>3){
                        try {
                            Gson gsono = new Gson();
                            Type typeo = new TypeToken<Colectivo>() {
                            }.getType();
                            colectivo = gsono.fromJson(respuestao, typeo);
                            Utilidades.GrabaColectivo(contexto,colectivo, usuario.id_colectivo);
                            Log.d(TAG, "nombre colectivo obtenido servicio: " + colectivo.colectivo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            colectivo=null;
                        }
                    } else {
                        colectivo=Utilidades.RecuperaColectivo(contexto, usuario.id_colectivo);
                    }
                }
            }

// componente servicio categorias

            String respuestac = Utilidades.getCategorias();
            // Categories have no saved fallback here: a short reply leaves categorias as it was,
            // and a parse error sets it null so no category tabs are built.
            if(Utilidades.CadenaValida(respuestac) && respuestac.length()>3){
                try{
                    Gson gsonc = new Gson();
                    Type typec = new TypeToken<List<Categoria>>() {
                    }.getType();
                    categorias = gsonc.fromJson(respuestac, typec);
                    Utilidades.GrabaCategorias(contexto, categorias);
                } catch (Exception e) {
                    e.printStackTrace();
                    categorias=null;
                }
            }
// componente servicio legal
            String respuestal = Utilidades.getLegal(contexto);
            // Legal data falls back to the saved copy when the reply is short, and a parse error
            // leaves it null, which sends onPostExecute down its no-legal branch.
            if(Utilidades.CadenaValida(respuestal) && respuestal.length()>3){
                try {
                    Gson gsonl = new Gson();
                    Type typel = new TypeToken<Legal>() {
                    }.getType();
                    legal = gsonl.fromJson(respuestal, typel);

                    Utilidades.GrabaLegal(contexto,legal);
                    Log.d(TAG,"version legal: "+legal.version_legal);
                } catch (Exception e) {
                    e.printStackTrace();
                    legal=null;
                }
            } else {
                legal = Utilidades.RecuperaLegal(contexto);
            }

            return null;
        }

        /**
         * Routes by the loaded data. With a user and legal data, a missing push token is fetched
         * and sent first; then unaccepted conditions or a changed legal version open the terms, a
         * real birth date goes on to the interests and version checks, and otherwise the age and
         * sex screen opens. Without a user or legal data it goes straight to the interests and
         * version checks.
         */
        protected void onPostExecute(String result) {

            if(usuario!=null && legal!=null) {
                if(!Utilidades.CadenaValida(usuario.googleid)){
                    try {
                        usuario.googleid = FirebaseInstanceId.getInstance().getToken();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(Utilidades.CadenaValida(usuario.googleid)){
                        Gson gson = new Gson();
                        String json = gson.toJson(usuario);
                        new TaskPostPutUsuario(json,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        Utilidades.GrabaUsuario(contexto, usuario);
                    }
                }

                // The terms checks come before the birth date check, so a user whose legal version
                // changed sees the terms even with a birth date set.
                if (!usuario.acepta_condiciones) {
                    LanzaTerminos();
                } else if(!usuario.version_legal.contentEquals(legal.version_legal)){
                    LanzaTerminos();
                } else if(Utilidades.CadenaValida(usuario.fecha_nacimiento) && !usuario.fecha_nacimiento.contentEquals("0001-01-01T00:00:00")) {
                    Intereses();
                    new TaskObtieneVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    LanzaEdadSexo();
                }
            }else{
                Intereses();
                new TaskObtieneVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * PUT for push registration only; unlike TaskPostPutUsuario it starts nothing after the reply.
     */
    private class TaskPostPutUsuarioPush extends AsyncTask<String, Void, String> {
        String json="";
        TaskPostPutUsuarioPush(String json){
            this.json=json;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params) {
            Utilidades.putUsuario(json);
            return null;
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Back closes an open drawer. Otherwise the first press shows a toast and records its time,
     * and a second press whose down time is under 2000 ms later clears cached images and saved
     * survey info and finishes; presses at 10000 and 11500 ms exit. The back path returns false,
     * and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                } else {
                    if (event.getDownTime() - lastPressedTime < 2000) {
                        List lista_colectivo = null;
                        try {
                            if (fragColectivo != null)
                                lista_colectivo = fragColectivo.listamodulos;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String ruta_portada;
                        try {
                            if (portada != null && portada.ruta != null) {
                                ruta_portada = portada.ruta;
                            } else {
                                ruta_portada = null;
                            }
                            Utilidades.LimpiaCacheImagenes(imageLoader, ruta_portada, fragHome.listamodulos, lista_colectivo, fragHome.listafb, pull);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utilidades.BorraEncuestasInfo(contexto);

                        finish();
                        System.gc();
                    } else {
                        Toast.makeText(this, "Pulse otra vez para salir", Toast.LENGTH_SHORT).show();
                        lastPressedTime = event.getEventTime();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every return to the activity. A pending exit request finishes it at once. Otherwise
     * it clears haymandatory, reschedules the cover skip, reloads everything after a colectivo
     * change, redraws a like changed elsewhere, restarts the Tu Opinión flow when it has surveys,
     * refreshes both badges, and reruns the birthday check when the saved birth date changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"Resume");

        SharedPreferences preferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        if(preferences.getBoolean("salirapp", false)){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("salirapp", false);
            editor.apply();
            finish();
            return;
        }

        haymandatory=false;
        SaltarPortadaTrasTiempo(10000);

        boolean actualizacolectivo = preferences.getBoolean("actualizacolectivo", false);
        if (actualizacolectivo) {
            ProgressBar barra=(ProgressBar)findViewById(R.id.progressBarMain);
            barra.setAlpha(1);

            // saltarcolectivo makes the rebuild skip the cover and open the colectivo tab, and
            // clearing encuestasInfo makes the next survey check fetch the summaries from the
            // service.
            saltarcolectivo=true;
            pull_ya_mostrado=true;
            encuestasInfo=null;

            new TaskInicializa().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        try {
            //gestion del 'megusta' al volver
            if (colectivoseleccionado>0 && Utilidades.EstadoMeGusta(contexto,tituloestadisticoseleccionado)) {
                // A tag on the heart image selects the white heart drawable; without one the
                // vector heart is used.
                if(imagenmegustaseleccionada.getTag()!=null){
                    imagenmegustaseleccionada.setImageResource(R.drawable.corazon_blanco);
                } else {
                    imagenmegustaseleccionada.setImageResource(R.drawable.corazon_vector);
                }
                if (fragHome != null && fragHome.adapterRec != null && posicion_modulo_seleccionado >= 0) {
                    fragHome.adapterRec.notifyItemChanged(posicion_modulo_seleccionado);
                }
                if(fragcategorias!=null && posicion_modulo_seleccionado>=0){
                    for(int i=0;i<fragcategorias.size();i++){
                        fragcategorias.get(i).adapterRec.notifyItemChanged(posicion_modulo_seleccionado);
                    }
                }

                if (fragColectivo != null && fragColectivo.adapterRec != null && posicion_modulo_seleccionado >= 0) {
                    fragColectivo.adapterRec.notifyItemChanged(posicion_modulo_seleccionado);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }


        // encuestasInfo is reloaded from storage only when it is already set, so a summary cleared
        // above stays null until the next survey check.
        if(fragTuopinion!=null && fragTuopinion.fraginicial!=null && fragTuopinion.fraginicial.listatotalencuestas_nombres!=null && fragTuopinion.fraginicial.listatotalencuestas_nombres.size()>0){
            Log.d(TAG,"Resume despues de encuesta");
            if (encuestasInfo!=null) {
                encuestasInfo = Utilidades.RecuperaEncuestaInfo(contexto,false);
            }

            fragTuopinion.fraginicial.IniciaProceso();
        }

        GestionNumNotificaciones();
        RefrescaNumEncuestas();


//compruebo si ha cambiado el cumple...
        Usuario usuariopost=Utilidades.RecuperaUsuario(contexto);
        try {
            // The saved user differs from the field when another screen stored a new birth date;
            // the field is then reloaded and the birthday check runs again.
            if (usuario != null && usuariopost != null) {
                if (!usuario.fecha_nacimiento.contentEquals(usuariopost.fecha_nacimiento)) {
                    usuario = Utilidades.RecuperaUsuario(contexto);
                    chequeaCumple();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the pending-survey summaries and, when asked, forces a mandatory survey. Both lists
     * are fetched from the service when either summary is missing or fuerzaservicio is set; the
     * primary summaries go into the fields and are saved, the secondary ones are only saved. A
     * parse failure leaves the primary field null.
     */
    private class TaskCompruebaEncuesta extends AsyncTask<String, Void, String> {
        boolean lanzar_encuesta=false,fuerzaservicio;
        int num_encuestas=0;
        TaskCompruebaEncuesta(boolean lanza,boolean fuerza){
            lanzar_encuesta=lanza;
            fuerzaservicio=fuerza;
        }

        @Override
        protected String doInBackground(String... params) {

            if(encuestasInfo==null || encuestasInfo2==null || fuerzaservicio) {
                Log.d(TAG,"encuestasInfo==null o fuerza servicio");
                //INFO 1
                String encuestasInfo_string = Utilidades.getEncuestaInfo(contexto,false);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<TuOpinionInfo>() {
                    }.getType();
                    encuestasInfo = gson.fromJson(encuestasInfo_string, type);
                    Utilidades.GrabaEncuestaInfo(contexto, encuestasInfo,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    encuestasInfo = null;
                }
                String encuestasInfo_secundaria = Utilidades.getEncuestaInfo(contexto,true);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<TuOpinionInfo>() {
                    }.getType();
                    TuOpinionInfo encuestaInfo = gson.fromJson(encuestasInfo_secundaria, type);
                    Utilidades.GrabaEncuestaInfo(contexto, encuestaInfo,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //INFO 2
                Log.d(TAG,"Opinion2 - encuestasInfo2==null o fuerza servicio");
                String encuestasInfo2_string = Utilidades.getEncuestaInfo2(contexto,false);
                try {
                    Log.d(TAG,"Opinion2: "+encuestasInfo2_string);
                    Gson gson = new Gson();
                    Type type = new TypeToken<TuOpinionInfo2>() {
                    }.getType();
                    encuestasInfo2 = gson.fromJson(encuestasInfo2_string, type);
                    Utilidades.GrabaEncuestaInfo2(contexto, encuestasInfo2,false);
                } catch (Exception e) {
                    e.printStackTrace();
                    encuestasInfo2 = null;
                }
                String encuestasInfo2_secundaria = Utilidades.getEncuestaInfo2(contexto,true);
                // Declared before the try, so the catch clears this summary and not the pending one.
                TuOpinionInfo2 encuestaInfo2 = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<TuOpinionInfo2>() {
                    }.getType();
                    encuestaInfo2 = gson.fromJson(encuestasInfo2_secundaria, type);
                    Utilidades.GrabaEncuestaInfo2(contexto, encuestaInfo2,true);
                } catch (Exception e) {
                    e.printStackTrace();
                    encuestaInfo2 = null;
                }

            }
            // num_encuestas counts pending surveys across both lists, and a null summary on either
            // side is skipped.
            try{
                if(encuestasInfo!=null) {
                    num_encuestas = encuestasInfo.id_opinion.size();
                }
                if(encuestasInfo2!=null){
                    num_encuestas +=encuestasInfo2.id_opinion2.size();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Restarts the Tu Opinión fragment when any summary exists. Unless sinencuestas is set, it
         * then launches the first mandatory survey and refreshes the badge.
         */
        protected void onPostExecute(String result) {
            Log.d(TAG,"LanzaEncuesta="+lanzar_encuesta);
            if((encuestasInfo!=null || encuestasInfo2!=null) && fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                Log.d(TAG,"Entra iniciaproceso");
                fragTuopinion.fraginicial.IniciaProceso();
            }

            if(sinencuestas){
                return;
            }

            //por defecto un usuario no ha realizado la encuesta mandatory
            boolean realizada=false;
            try {
                if(encuestasInfo!=null) Log.d(TAG," - encuestasInfo.n_mandatory>0: "+(encuestasInfo.n_mandatory > 0)+" - encuestasInfo.id_opinion.size()>0: "+(encuestasInfo.id_opinion.size() > 0)+ " - muestrapush: "+muestrapush);
                Log.d(TAG,"encuestasInfo: "+new Gson().toJson(encuestasInfo));
                Log.d(TAG,"encuestasInfo2: "+new Gson().toJson(encuestasInfo2));

                // A mandatory survey from the first list wins, and the second list is tried only
                // when the first has none. Surveys are not forced when the app was opened from a
                // push. haymandatory then holds off the cover's automatic skip.
                if (lanzar_encuesta && encuestasInfo!=null && encuestasInfo.n_mandatory > 0 && encuestasInfo.id_opinion.size() > 0 && muestrapush == false) {
                    Log.d(TAG,"Entra lanza encuesta mandatory");
                    String id_opinion = encuestasInfo.id_opinion.get(0);
                    // realizada is still false, so the mandatory survey opens as not yet done.
                    new TaskLanzaEncuesta(id_opinion,realizada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    haymandatory=true;
                } else{
                    Log.d(TAG,"chequeo si hay mandatory en id_opinion2");
                    Log.d(TAG," - encuestasInfo2.n_mandatory>0: "+(encuestasInfo2.n_mandatory > 0)+" - encuestasInfo2.id_opinion.size()>0: "+(encuestasInfo2.id_opinion2.size() > 0)+ " - muestrapush: "+muestrapush);
                    if(lanzar_encuesta && encuestasInfo2!=null && encuestasInfo2.n_mandatory>0 && encuestasInfo2.id_opinion2.size()>0 && muestrapush==false) {
                        Log.d(TAG,"Entra lanza encuesta mandatory opinion 2");
                        // The second list's id gets the "2_" prefix so TaskLanzaEncuesta calls the
                        // second service for it.
                        String id_opinion = "2_"+encuestasInfo2.id_opinion2.get(0);
                        new TaskLanzaEncuesta(id_opinion,realizada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        haymandatory=true;
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }

            RefrescaNumEncuestas();
        }
        @Override
        protected void onPreExecute(){
        }

    }

    /**
     * Fetches one survey and opens it. The loading layer in the Tu Opinión fragment shows first
     * and hides 1 s after the result. Ids with "2_" use the second service with the prefix
     * removed. The result is parsed and saved; a parse failure leaves tuOpinion null, and then
     * nothing opens.
     */
    private class TaskLanzaEncuesta extends AsyncTask<String, Void, String> {
        TuOpinionTotal tuOpinion=null;
        String id_tuopinion="";
        boolean realizada = false,reiniciafragment=false;
        TaskLanzaEncuesta(String id_tuopinion, boolean realizada){
            this.id_tuopinion=id_tuopinion;
            this.realizada=realizada;
        }

        @Override
        protected void onPreExecute(){
            try{
                if(fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                    final LinearLayout carga=(LinearLayout)fragTuopinion.fraginicial.view.findViewById(R.id.LayoutCarga);
                    carga.setVisibility(View.VISIBLE);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG,"TaskLanzaEncuesta - ObtenerEncuesta");
            String stringE="";
            if(!id_tuopinion.contains("2_")) {
                stringE = Utilidades.getEncuesta(contexto, id_tuopinion);
            } else{
                stringE = Utilidades.getEncuesta2(contexto,id_tuopinion.replace("2_",""));
            }
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<TuOpinionTotal>() {
                }.getType();
                tuOpinion = gson.fromJson(stringE, type);
                Utilidades.GrabaEncuestaTotal(contexto, tuOpinion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if(encuestasInfo!=null) Log.d(TAG,"mandatory numero: "+encuestasInfo.n_mandatory);
            boolean mandatory = false;
            boolean esencuesta2=false;
            // The survey type comes from the fetched survey: id_opinion set means the first list,
            // otherwise id_opinion2 means the second. It is mandatory when that list's summary has
            // n_mandatory above 0, so with n_mandatory 1 in encuestasInfo any first-list survey
            // opens as mandatory.
            if(tuOpinion!=null){
                if(tuOpinion.id_opinion!=null) {
                    if (encuestasInfo != null && encuestasInfo.n_mandatory > 0) mandatory = true;
                }else if(tuOpinion.id_opinion2!=null){
                    if (encuestasInfo2 != null && encuestasInfo2.n_mandatory > 0) mandatory = true;
                    esencuesta2=true;
                }
            }

            if(tuOpinion!=null){
                Log.d(TAG,"TaskLanzaEncuesta - Tuopinion!=null");
                LanzaTuOpinion(mandatory,realizada,esencuesta2);
            } else{
                Log.d(TAG,"TaskLanzaEncuesta - Tuopinion==null");
            }

            if(fragTuopinion!=null && fragTuopinion.fraginicial!=null){
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout carga=(LinearLayout)fragTuopinion.fraginicial.view.findViewById(R.id.LayoutCarga);
                        carga.setVisibility(View.GONE);
                    }
                },1000);
            }
        }
    }

    /**
     * Confirms leaving the legal terms. The positive button, labelled with the cancel text, only
     * closes the dialog; the negative one, labelled exit, finishes the activity and registers the
     * user with no new data, conditions not accepted and no follow-up, so the refusal is still
     * sent and saved.
     */
    void DialogoSalirTerminos(){
        AlertDialog.Builder builder;
        // From Lollipop on the Material light alert theme is used; older versions get the default
        // dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(contexto, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(contexto);
        }
        builder.setTitle("Condiciones Legales")
                .setMessage(getString(R.string.popupanularlegal))
                .setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getResources().getString(R.string.salir), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        RegistraUsuario(true,false,false);
                    }
                })

                .show();
    }


}
