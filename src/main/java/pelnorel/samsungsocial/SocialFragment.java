/*
 * Shows two lists of social posts in RecyclerViews inside a ViewFlipper: tweets read through
 * Utilidades.RecuperaTWCache and Facebook posts read through Utilidades.RecuperaFB. Reinicia
 * starts two AsyncTasks. Each task clears its completion flag in onPreExecute and sets it in
 * onPostExecute. IniciaListaSocial polls those flags every second on a main-thread Handler, then
 * builds both adapters and hides the progress bar. Facebook rows also ask the Graph API whether
 * the logged-in user already likes the post; the like button leads through a confirmation dialog
 * to MeGusta, which updates the like count of the row remembered at the tap. Pull-to-refresh
 * reruns both loads and waits only for Facebook before stopping the spinner.
 */
package pelnorel.samsungsocial;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sromku.simple.fb.entities.Like;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.twitter.sdk.android.core.models.Tweet;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/******************************************************************
 * Clase de la pantalla de SOCIAL
******************************************************************/
public class SocialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    static String TAG = "SocialFragment";

    /**
     * Root of the inflated layout. setUserVisibleHint tests it for null so that loading never
     * starts before the views exist, and the pollers look up the RecyclerViews and the
     * SwipeRefreshLayout through it.
     */
    View view;
    /**
     * Takes no arguments; all state is set up in onCreateView and by the loaders.
     */
    public static SocialFragment newInstance() {
        SocialFragment fragmento = new SocialFragment();
        return fragmento;
    }

    /**
     * Host activity, cast in onCreateView. It supplies mSimpleFacebook, imageLoader, profileid and
     * the fragSocial reference that the poller reads its flags and lists from.
     */
    MainActivity fragmentactivity;
    /**
     * Set to true only in the Facebook tab click handler and never reset in this class, so the
     * login prompt is scheduled at most once per fragment instance.
     */
    boolean logueoanterior = false;

    boolean facebookactivo = false;
    boolean twitteractivo = false;

    RecyclerTWAdapter adapterRecyclerTW;
    RecyclerFBAdapter adapterRecyclerFB;

    ProgressDialog dialog;

    /**
     * Replaced wholesale by RecuperaTweets rather than refilled, so a Twitter adapter only sees
     * new tweets when IniciaListaSocial builds a new one.
     */
    List<Tweet> ListaTwitterData = new ArrayList<Tweet>();
    /**
     * The list object the Facebook adapter holds. It is cleared and refilled in place on the main
     * thread; ListaFacebookTemp receives each fetch on the background thread first.
     */
    List<FacebookFeed> ListaFacebook = new ArrayList<FacebookFeed>();
    List<FacebookFeed> ListaFacebookTemp = new ArrayList<FacebookFeed>();

    boolean twitteriniciado = false;
    boolean facebookiniciado = false;

    /**
     * Completion flags for the two loaders, false from onPreExecute until onPostExecute.
     * IniciaListaSocial waits for both; onRefresh waits only for facebookcompletado.
     */
    boolean twittercompletado = false;
    boolean facebookcompletado = false;
    ProgressBar progress_social;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the host is not a MainActivity.
        fragmentactivity = (MainActivity) super.getActivity();

        view = inflater.inflate(R.layout.social, container, false);

        // Visible from view creation until the poller attaches both adapters.
        progress_social = (ProgressBar) view.findViewById(R.id.progress_social);
        final ViewFlipper flipperSocial = (ViewFlipper) view.findViewById(R.id.flipperSocial);

        final ImageView imagensocialtw = (ImageView) view.findViewById(R.id.imagensocialtw);
        final ImageView imagensocialfb = (ImageView) view.findViewById(R.id.imagensocialfb);

        // Tab switching: the tapped tab's icon changes to its "_off" drawable, the other tab's
        // icon is restored, and the flipper shows child 0 for Twitter or child 1 for Facebook.
        imagensocialtw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagensocialtw.setImageResource(R.drawable.tw_off);
                imagensocialfb.setImageResource(R.drawable.fb);
                flipperSocial.setDisplayedChild(0);
            }
        });

        imagensocialfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagensocialfb.setImageResource(R.drawable.fb_off);
                imagensocialtw.setImageResource(R.drawable.tw);
                flipperSocial.setDisplayedChild(1);
                try {
                    // The login prompt is offered at most once per fragment instance, one second
                    // after switching to the Facebook tab. logueoanterior is set at the switch, so
                    // a second switch within that second schedules no second dialog.
                    if (!logueoanterior && !fragmentactivity.mSimpleFacebook.isLogin()) {
                        logueoanterior = true;
                        final android.os.Handler handlerespera = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                DialogLogueo();
                            }
                        };

                        handlerespera.postDelayed(r, 1000);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The bar is made visible on every view creation, but only IniciaListaSocial hides it
        // again.
        progress_social.setVisibility(View.VISIBLE);
        // setUserVisibleHint may have fired while view was still null, for example for the first
        // page of a pager. A page that is already visible when its view is created therefore
        // starts loading here.
        if (getUserVisibleHint())
            CargaListasAlMostrar();
        return view;
    }

    /**
     * The lists are loaded the first time the tab shows (not when the pager creates the page), so
     * the timeline cached by the home ticker is there.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && view != null)
            CargaListasAlMostrar();
    }

    /**
     * Guard so that showing the tab loads the lists only once per fragment instance; later reloads
     * come from pull-to-refresh.
     */
    boolean listascargadas = false;

    void CargaListasAlMostrar() {
        if (!listascargadas) {
            listascargadas = true;
            Reinicia();
        }
    }


    /**
     * Reloads one source but still starts a poller that waits on both flags. The other source's
     * flag keeps its last value, so if that source has already completed, the lists are rebuilt as
     * soon as this reload finishes.
     */
    void ReiniciaFB(){
        new RecuperaFacebook().execute();
        IniciaListaSocial();

    }

    void ReiniciaTW(){
        new RecuperaTweets().execute();
        IniciaListaSocial();

    }

    /**
     * AsyncTask.execute runs onPreExecute synchronously on this thread, so both flags are already
     * false when the poller makes its first check a second later. With the default serial
     * executor, the Facebook fetch starts only after the tweet read has finished.
     */
    void Reinicia(){
        new RecuperaTweets().execute();
        new RecuperaFacebook().execute();
        IniciaListaSocial();
    }



    /**
     * No-title dialog with a transparent window background, so only the layout's own shapes show.
     */
    void DialogLogueo(){
        final Dialog dialog = new Dialog(fragmentactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.dialoglogueofb);
        dialog.setCancelable(false);
        // Dialog.setCanceledOnTouchOutside(true) makes the dialog cancelable again, so after this
        // call both an outside touch and the back key close it.
        dialog.setCanceledOnTouchOutside(true);
        // set the custom dialog components - text and buttons
        TextView botonsi = (TextView) dialog.findViewById(R.id.botonsifb);
        botonsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is closed before login starts, and the login result goes to the
                // listener owned by MainActivity.
                fragmentactivity.mSimpleFacebook.login(fragmentactivity.onLoginListener);
            }
        });
        TextView botonno = (TextView) dialog.findViewById(R.id.botonnofb);
        botonno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    @Override
    public void onRefresh() {

        // Reinicia also starts a new IniciaListaSocial poller, which replaces both adapters once
        // both loads finish.
        Reinicia();

        final Handler handlerespera;
        handlerespera = new Handler();
        // The first check comes after 2 s, then every second until Facebook completes; Twitter is
        // not awaited. Example: if Facebook finishes at 3.5 s, the checks run at 2 s and 3 s and
        // fail, and the one at 4 s stops the spinner.
        handlerespera.postDelayed(new Runnable() {
            @Override
            public void run() {
                //esperamos a que termine facebook para quitar el indicador de refresco
                if(!facebookcompletado){
                    handlerespera.postDelayed(this, 1000);
                    return;
                }
                else{
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresca);

                    swipeRefreshLayout.setRefreshing(false);
                }


            }
        }, 2000);

    }


    /**
     * Polls on the main thread instead of blocking it. The runnable reposts itself each second
     * until both completion flags are true, then builds the adapters once and stops.
     */
    void IniciaListaSocial(){

        Log.d("IniciaListaSocial", "IniciaListaSocial" );
        //Iniciamos las listas. Esperamos a que termine facebook y twitter (la cache)
        try {
            //CREAMOS UN TIMER PARA SABER CUANDO FACEBOOK Y TWITTER ACABAN DE RECUPERAR

            final android.os.Handler handlerespera;

            handlerespera = new android.os.Handler();

            final Runnable r = new Runnable() {
                public void run() {

                    try {
                        // The flags and lists are read through the host's fragSocial reference,
                        // not through this instance's fields.
                        if (fragmentactivity.fragSocial.twittercompletado && fragmentactivity.fragSocial.facebookcompletado)
                        {

                            //pasamos el layoutmanager dependiendo del tipo de dispositivo
                            int gridcolumnas = 1;
                            int tipo = 1;

                            // Device type 2 gives two grid columns. Types 1 and 3, and any other
                            // value (there is no default case), keep one column.
                            tipo = Utilidades.getTipoDispositivo(fragmentactivity);

                            switch(tipo)
                            {
                                case 1:
                                    gridcolumnas = 1;
                                    break;
                                case 2:
                                    gridcolumnas = 2;
                                    break;
                                case 3:
                                    gridcolumnas = 1;
                                    break;

                            }

                            // New adapters are built on each completed poll. The Twitter one
                            // receives the list object that RecuperaTweets assigned last.
                            adapterRecyclerTW = new RecyclerTWAdapter(fragmentactivity, fragmentactivity.fragSocial.ListaTwitterData);
                            RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_tw);
                            rv.setHasFixedSize(true);
                            rv.setLayoutManager(new GridLayoutManager(getActivity(), gridcolumnas));
                            rv.setAdapter(adapterRecyclerTW);

                            // This adapter shares the ListaFacebook object, so later refills in
                            // RecuperaFacebook reach it through notifyDataSetChanged.
                            adapterRecyclerFB = new RecyclerFBAdapter(fragmentactivity, fragmentactivity.fragSocial.ListaFacebook);
                            RecyclerView rvfb = (RecyclerView) view.findViewById(R.id.recycler_fb);
                            rvfb.setHasFixedSize(true);
                            rvfb.setLayoutManager(new GridLayoutManager(getActivity(), gridcolumnas));
                            rvfb.setAdapter(adapterRecyclerFB);
                            progress_social.setVisibility(View.GONE);


                        } else {
                            // There is no retry limit; the runnable keeps rescheduling until both
                            // flags are true.
                            handlerespera.postDelayed(this, 1000);
                        }
                    }
                    catch(Exception ex){
                        // Any exception during the build, such as a missing view, is logged, and
                        // the check is retried a second later.
                        ex.printStackTrace();
                        try {
                            handlerespera.postDelayed(this, 1000);
                        }
                        catch(Exception ex2){
                            ex2.printStackTrace();
                        }
                    }}
            };
            // The first check comes after one second, which gives the tasks' onPreExecute calls
            // time to clear the flags.
            handlerespera.postDelayed(r,1000);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Workers para poder hacer llamadas en threads aparte
    public class RecuperaTweets extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // Cleared on the main thread before the poller is scheduled, so it waits for this run.
            twittercompletado = false;
        }

        protected String doInBackground(String... params) {

            try {
                twitteriniciado = true;
                // A null result is replaced by an empty list, so getItemCount and the log line
                // never see null.
                ListaTwitterData = Utilidades.RecuperaTWCache(fragmentactivity);

                if(ListaTwitterData!=null)
                {
                    Log.d(TAG, "lista twitter = " + ListaTwitterData.size());
                }
                else{
                    ListaTwitterData = new ArrayList<Tweet>();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the list keeps whatever was last assigned to it, which may be
                // the previous run's tweets.
                twitteractivo = false;
            }


            return null;
        }

        protected void onPostExecute(String page) {

            try {

                // Set even when reading the cache failed, because doInBackground catches its own
                // exceptions.
                twittercompletado = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Fetches Facebook posts into ListaFacebookTemp off the main thread and moves them into
     * ListaFacebook in onPostExecute.
     */
    public class RecuperaFacebook extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // Cleared on the main thread before the poller is scheduled, so pollers wait for this
            // run; onPostExecute sets it again.
            facebookcompletado = false;
        }

        protected String doInBackground(String... params) {

            try {

                facebookiniciado = true;
                // If RecuperaFB throws, ListaFacebookTemp keeps the previous run's posts and they
                // are shown again. If it returns null, the size call below throws and is caught,
                // and onPostExecute then clears ListaFacebook before addAll throws, so the list
                // ends up empty.
                ListaFacebookTemp = Utilidades.RecuperaFB(fragmentactivity);
                Log.d(TAG, "lista facebook = " + ListaFacebookTemp.size());

            } catch (Exception e) {
                e.printStackTrace();
                facebookactivo = false;
            }


            return null;
        }

        protected void onPostExecute(String page) {

            try {
                // The flag is set before the refill, so the pollers proceed even if the refill
                // throws.
                facebookcompletado = true;
                // The list is cleared and refilled in place on the main thread, and an adapter
                // already holding ListaFacebook is told, so it shows the new posts.
                ListaFacebook.clear();
                ListaFacebook.addAll(ListaFacebookTemp);
                if (adapterRecyclerFB != null)
                    adapterRecyclerFB.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    //RecyclerView adapter
    public class RecyclerTWAdapter extends RecyclerView.Adapter<RecyclerTWAdapter.TWViewHolder> {

        /**
         * The list reference given at construction. getItemCount and each click handler read it,
         * so the adapter sees only changes made to that same object.
         */
        private Context context;
        LayoutInflater inflater;
        List<Tweet> lista;

        public RecyclerTWAdapter(Context context, List<Tweet> list) {
            this.context = context;
            lista = list;
            // The inflater comes from the fragment's host activity, not from the context argument.
            inflater = (LayoutInflater) fragmentactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * getItemViewType returns the position, so tipo equals the row's position. Only row 0 gets
         * the wrapper with a top spacer of height espacio_superior_primer_social, and rows are
         * never recycled across positions.
         */
        @Override
        public TWViewHolder onCreateViewHolder(ViewGroup viewGroup, int tipo) {

            View v;
            if (tipo == 0) {
                //la primera fila lleva un espacio superior
                LinearLayout wrapper = new LinearLayout(fragmentactivity);
                LinearLayout espacio = new LinearLayout(fragmentactivity);

                // Inflated without a parent, so the row root's own layout_ attributes are not
                // applied. The wrapper gives it default vertical LinearLayout params instead.
                v = inflater.inflate(R.layout.twitter_row, null);

                LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,   (int) fragmentactivity.getResources().getDimension(R.dimen.espacio_superior_primer_social));
                wrapper.setOrientation(LinearLayout.VERTICAL);

                wrapper.addView(espacio,lpparams);
                wrapper.addView(v);
                v=wrapper;



            } else {
                v = inflater.inflate(R.layout.twitter_row, null);
            }


            TWViewHolder viewHolder = new TWViewHolder(v);

            return viewHolder;


        }

        @Override
        public int getItemCount() {
            // Counts the list held by this adapter, which may be a different object from
            // ListaTwitterData after a reload.
            return lista.size();
        }

        @Override
        public void onBindViewHolder(TWViewHolder twViewHolder, final int position) {
            try {
                // Tapping a row opens the tweet's status URL with ACTION_VIEW. If no activity can
                // handle it, startActivity throws and a toast is shown.
                twViewHolder.Layoutholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The URL is a fixed account status path followed by the tweet id.
                        String internalloftwit = "https://twitter.com/SamsungEspana/status/"+lista.get(position).id;
                        i.setData(Uri.parse(internalloftwit));
                        try {
                            startActivity(i);
                        }
                        catch(Exception ex){
                            Toast.makeText(fragmentactivity, "Hay un problema para lanzar el visor", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                String captionText = lista.get(position).text;

                twViewHolder.textotituloholder.setText(captionText);

                // Get the date from our timeline
                DateFormat df = DateFormat.getDateTimeInstance();
                // createdAt is Twitter's text form; the date uses the default locale's date-time style.
                String createdAtString = df.format(new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH).parse(lista.get(position).createdAt));

                twViewHolder.textofechaholder.setText(createdAtString);

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
    }

        @Override
        public int getItemViewType(int position) {
            // Each row gets its own view type, which is what lets onCreateViewHolder single out
            // position 0.
            return position;
        }


        /**
         * findViewById searches descendants, so the lookups also work when the row is nested
         * inside the position-0 wrapper.
         */
        public class TWViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout Layoutholder;
            TextView textotituloholder;
            TextView textofechaholder;
            public TWViewHolder(View view) {
                super(view);
                try
                {
                Layoutholder=(RelativeLayout) view.findViewById(R.id.LayoutFilaTW);
                textotituloholder=(TextView) view.findViewById(R.id.textotitulotw);
                textofechaholder=(TextView) view.findViewById(R.id.textofechatw);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

    }



    //RecyclerView adapter
    public class RecyclerFBAdapter extends RecyclerView.Adapter<RecyclerFBAdapter.FBViewHolder> {

        private Context context;
        LayoutInflater inflater;
        List<FacebookFeed> lista;

        /**
         * Clears the list held until now before swapping in the new one. When that list is
         * ListaFacebook, the fragment's list is emptied too, because both names refer to the same
         * object.
         */
        public void  RefrescaListaFB(List<FacebookFeed> list){
            lista.clear();
            lista = null;

            lista = list;
            notifyDataSetChanged();
        }

        /**
         * The list is held by reference, not copied.
         */
        public RecyclerFBAdapter(Context context, List<FacebookFeed> list) {
            this.context = context;
            lista = list;
            inflater = (LayoutInflater) fragmentactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public FBViewHolder onCreateViewHolder(ViewGroup viewGroup, int tipo) {

            View v;
            if (tipo == 0) {
                //la primera fila lleva un espacio superior
                LinearLayout wrapper = new LinearLayout(fragmentactivity);
                LinearLayout espacio = new LinearLayout(fragmentactivity);

                v = inflater.inflate(R.layout.facebook_row, null);

                LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,   (int) fragmentactivity.getResources().getDimension(R.dimen.espacio_superior_primer_social));
                wrapper.setOrientation(LinearLayout.VERTICAL);

                wrapper.addView(espacio,lpparams);
                wrapper.addView(v);
                v=wrapper;

            } else {
                v = inflater.inflate(R.layout.facebook_row, null);
            }

            FBViewHolder viewHolder = new FBViewHolder(v);

            return viewHolder;


        }

        @Override
        public int getItemCount() {
            return lista.size();
        }

        @Override
        public void onBindViewHolder(final FBViewHolder fbViewHolder, final int position) {
            try {

                final String postfb = lista.get(position).idpost;

                Log.d(TAG,"postfb: " + postfb);

                //ponemos vacío y luego lo ocultamos y seteamos si es el caso
                fbViewHolder.textoyategustaholder.setText("");
                fbViewHolder.imagenmegustaholder.setVisibility(View.GONE);

                try {
                    if (fragmentactivity.mSimpleFacebook.isLogin()) {
                        //Para saber si ya nos gusta el post

                        Bundle params = new Bundle();

                        // Requests up to 10000 likers in a single page; a liker outside that page
                        // is not seen by the check below.
                        params.putInt("limit", 10000);
                        new GraphRequest(fragmentactivity.mSimpleFacebook.getAccessToken(),
                                "/"+postfb+"/likes",
                                params,
                                HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
                                        if (response != null) {

                                            //Obtenemos el profile si no lo tuviéramos ya
                                            if (fragmentactivity.mSimpleFacebook.isLogin() && !Utilidades.CadenaValida(fragmentactivity.profileid) && !obteniendoprofile) {

                                                OnProfileListener onProfileListener = new OnProfileListener() {
                                                    @Override
                                                    public void onComplete(Profile profile) {
                                                        Log.d(TAG, "Mi profile id = " + profile.getId());
                                                        fragmentactivity.profileid=profile.getId();
                                                        obteniendoprofile = false;
                                                    }
                                                };
                                                fragmentactivity.mSimpleFacebook.getProfile(onProfileListener);
                                                obteniendoprofile = true;
                                            }


                                            // The test is a plain substring search of the profile
                                            // id in the raw response text. A null response, an
                                            // empty body or a missing profile id all leave the
                                            // post counted as not yet liked.
                                            if ((response == null || response.getRawResponse() == null || !Utilidades.CadenaValida(fragmentactivity.profileid) || !response.getRawResponse().contains(fragmentactivity.profileid))) {

                                                Log.d("ME GUSTA", "AUN NO TE GUSTA");

                                                //activamos el botón de me gusta
                                                fbViewHolder.imagenmegustaholder.setVisibility(View.VISIBLE);

                                            } else {

                                                Log.d("ME GUSTA", "YA TE GUSTA");
                                                fbViewHolder.imagenmegustaholder.setVisibility(View.GONE);
                                                fbViewHolder.textoyategustaholder.setText("Ya te\ngusta");

                                            }


                                        }
                                    }
                                    }
                        ).executeAsync();

                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

                // The post id and position are stored in fields for MeGusta's callback before the
                // confirmation dialog opens.
                fbViewHolder.imagenmegustaholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        idpostfb = lista.get(position).idpost;
                        posicionlistafb = position;
                        DialogMeGusta(postfb);

                    }
                });



                //Abrimos el post en la app de Facebook o, si no está, en el navegador
                fbViewHolder.Layoutholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            Log.d("FB -------->", "Esta FB instalado");

                            String fburl = "fb://post/" + lista.get(position).idpost;
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fburl));
                            startActivity(i);
                        }catch (ActivityNotFoundException e){
                            //not installed.
                            Log.d("FB -------->", "No esta FB instalado");

                            Log.d(TAG,"link fb: " + lista.get(position).enlace);
                            try{
                                if (Utilidades.CadenaValida(lista.get(position).enlace))
                                {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(lista.get(position).enlace));
                                    startActivity(i);
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // The tapped post's id is stored whether or not an app could open it.
                        idpostfb = lista.get(position).idpost;
                    }
                });


                String captionImage = lista.get(position).urlimagen;

                Log.d(TAG,"URL Imagen: " + captionImage);
                if (Utilidades.CadenaValida(captionImage)) {

                    // The spinner is hidden only in onLoadingComplete; after a failed or cancelled
                    // load it stays visible.
                    fbViewHolder.progressimagensocialholder.setVisibility(View.VISIBLE);
                    fragmentactivity.imageLoader.displayImage(captionImage, fbViewHolder.imagenfbholder,new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            fbViewHolder.progressimagensocialholder.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }

                    });

                    // The video overlay is shown when the link contains "videos". A null link
                    // throws here into the outer catch, which skips the remaining fields of this
                    // row.
                    if (lista.get(position).enlace.contains("videos")){
                        fbViewHolder.imagenvideoholder.setVisibility(View.VISIBLE);
                    }
                    else{
                        fbViewHolder.imagenvideoholder.setVisibility(View.GONE);
                    }
                }
                else{
                    // Without an image URL, both the picture and its spinner are hidden.
                    fbViewHolder.progressimagensocialholder.setVisibility(View.GONE);
                    fbViewHolder.imagenfbholder.setVisibility(View.GONE);

                }


                // Every row shows the same logo, loaded from a fixed Graph picture URL.
                fragmentactivity.imageLoader.displayImage("http://graph.facebook.com/120695667974101/picture", fbViewHolder.imagenlogoholder);

                fbViewHolder.textotituloholder.setText(lista.get(position).titulo);
                fbViewHolder.textofechaholder.setText(lista.get(position).fecha);

                //Ponemos los me gusta
                fbViewHolder.imagenmegustaholder.setVisibility(View.GONE);
                fbViewHolder.textoyategustaholder.setText("");
                // Shows megusta, the count stored on the post; MeGusta updates it after a
                // successful like.
                fbViewHolder.textomegustaholder.setText("A " + lista.get(position).megusta + " personas les gusta esto");

            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Same per-position view types as the Twitter adapter, so only row 0 is wrapped.
            return position;
        }


        /**
         * Holds the ten views of one Facebook row, looked up once per created view.
         */
        public class FBViewHolder extends RecyclerView.ViewHolder{
            ImageView imagenlogoholder;
            LinearLayout Layoutholder;
            TextView textotituloholder;
            ImageView imagenfbholder;
            TextView textomegustaholder;
            TextView textofechaholder;
            ImageView imagenmegustaholder;
            TextView textoyategustaholder;
            ImageView imagenvideoholder;
            ProgressBar progressimagensocialholder;

            public FBViewHolder(View view) {
                super(view);
                try
                {
                imagenlogoholder=(ImageView) view.findViewById(R.id.imagenlogo);
                Layoutholder=(LinearLayout) view.findViewById(R.id.LayoutFilaFB);
                textotituloholder=(TextView) view.findViewById(R.id.textotitulofb);
                imagenfbholder=(ImageView) view.findViewById(R.id.imagenfb);
                textomegustaholder=(TextView) view.findViewById(R.id.textomegustafb);
                textofechaholder=(TextView) view.findViewById(R.id.textofechafb);
                imagenmegustaholder=(ImageView) view.findViewById(R.id.imagenmegusta);
                imagenvideoholder=(ImageView) view.findViewById(R.id.imagenvideo);
                textoyategustaholder=(TextView) view.findViewById(R.id.textoyategusta);
                progressimagensocialholder =(ProgressBar) view.findViewById(R.id.progressimagensocial);


                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Shared between the like button's click handler and MeGusta's completion callback. They
     * always name the post and row of the most recent tap.
     */
    String idpostfb;
    boolean obteniendoprofile= false;
    int posicionlistafb = 0;

    /**
     * Confirmation before liking. An outside touch does not close it; the close area, the cancel
     * button and the like button do, and the like button then calls MeGusta.
     */
    void DialogMeGusta(final String postfb){
        final Dialog dialog = new Dialog(fragmentactivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.dialogmegusta);

        dialog.setCanceledOnTouchOutside(false);
        // set the custom dialog components - text and buttons
        LinearLayout closeLoading = (LinearLayout) dialog.findViewById(R.id.LayoutCerrarPopup);
        closeLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        TextView like = (TextView) dialog.findViewById(R.id.botonsimegusta);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                MeGusta(postfb);

            }
        });


        TextView cancelar = (TextView) dialog.findViewById(R.id.botoncancelarmegusta);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

        /**
         * Publishes a Like on postfb. On success it re-reads the count for idpostfb, writes it
         * into ListaFacebook at posicionlistafb and redraws. Because those are fields, a tap on
         * another row before the publish completes redirects the update to that later row.
         */
        void MeGusta(final String postfb){

            OnPublishListener onPublishListener = new OnPublishListener(){
                @Override
                public void onFail(String reason) {
                    Log.d(TAG,"Fallo MEGUSTA -> " + reason);

                }

                @Override
                public void onComplete(String postId) {
                    Log.d(TAG,"Publicado MEGUSTA");

                    //actualizamos el número de me gusta del post
                    int megustas = Utilidades.RecuperaLikes(idpostfb, fragmentactivity.mSimpleFacebook.getToken());

                    fragmentactivity.fragSocial.ListaFacebook.get(posicionlistafb).megusta = megustas;

                    adapterRecyclerFB.notifyDataSetChanged();
                }
            };

            Like like = new Like.Builder().build();
            fragmentactivity.mSimpleFacebook.publish(postfb, like ,onPublishListener);
        }



        void NoMeGusta(){


        }

}
