/*
 * Shows the stored push notifications in a list and opens what each one points to. onCreateView
 * loads the saved InfoPush list, drops entries older than seven days and saves the rest, and shows
 * the empty-state layout when nothing is left. It then attaches an adapter that reads the
 * fragment's listanotificaciones field directly. Tapping a row either fetches a survey and opens
 * TuOpinionActivity, or finds the submodule named in the notification inside its collective's
 * content, opens it and marks the notification read. A statistics task is also started when a
 * notification not yet marked read is tapped.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificacionesFragment extends Fragment {
    static String TAG = "NotificacionesFragment";
    OpcionesActivity fragmentactivity;
    View vista;
    /**
     * Shared by onCreateView, the adapter and TaskLanzaSubmodulo; this same list is written back
     * with GrabaListaPush, so adapter positions match saved positions.
     */
    ArrayList<InfoPush> listanotificaciones;
    NotificacionesAdapter notificacionesAdapter;
    ImageLoader imageLoader;
    DisplayImageOptions defaultOptions;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be an OpcionesActivity, or this cast throws before the try block.
        fragmentactivity = (OpcionesActivity) super.getActivity();
        // Failures below are printed, and whatever vista holds at that point is returned.
        try {
            vista = inflater.inflate(R.layout.listanotificaciones, container, false);

            // Cargo lista de notificaciones grabadas
            listanotificaciones = Utilidades.RecuperaListaPush(fragmentactivity);

            // si no hay notificaciones pongo indicativo para mostrar icono
            LinearLayout layoutvacio = (LinearLayout) vista.findViewById(R.id.LayoutVacio);
            // Empty covers both a null list and one with no entries.
            if (listanotificaciones==null || (listanotificaciones!=null && listanotificaciones.size()==0)) layoutvacio.setVisibility(View.VISIBLE); else layoutvacio.setVisibility(View.GONE);

            /* imageloader */
            imageLoader = ImageLoader.getInstance();
            // A failed image-loader setup is only printed, so the list still appears.
            try {
                defaultOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .showImageOnLoading(R.drawable.foto_500x240)
                        .showImageForEmptyUri(R.drawable.foto_500x240)
                        .showImageOnFail(R.drawable.foto_500x240)
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();
                File cacheDir = StorageUtils.getCacheDirectory(fragmentactivity);
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(fragmentactivity)
                        .defaultDisplayImageOptions(defaultOptions)
                        .memoryCache(new WeakMemoryCache())
                        .diskCache(new UnlimitedDiskCache(cacheDir))
                        .denyCacheImageMultipleSizesInMemory()
                        .build();
                imageLoader.init(config);
            } catch (Exception e){
                e.printStackTrace();
            }

            // rutina de borrado de notificaciones de más de una semana
            if (listanotificaciones!=null && listanotificaciones.size()>0){
                // The cutoff is now minus seven days: with the clock at day 10 noon, an entry
                // received on day 3 at 11:00 is before day 3 noon and is removed, while one from
                // day 3 at 13:00 is kept.
                Calendar ControlTiempo = Calendar.getInstance();
                ControlTiempo.add(Calendar.DAY_OF_MONTH, -7);
                // Walking from the last index down means a removal never shifts an entry not yet
                // checked.
                for (int pos=listanotificaciones.size()-1;pos>=0;pos--){
                    Calendar tiempoelemento = Calendar.getInstance();
                    tiempoelemento.setTimeInMillis(listanotificaciones.get(pos).tiempo_recepcion);
                    if (tiempoelemento.getTimeInMillis() < ControlTiempo.getTimeInMillis()){
                        Log.d(TAG,"Borro notificacion: "+listanotificaciones.get(pos).title);
                        listanotificaciones.remove(pos);
                    }
                }
                // regrabo notificaciones
                Utilidades.GrabaListaPush(fragmentactivity, listanotificaciones);
                // The list is saved even when nothing was removed; if every entry expired, the
                // empty layout hidden above is shown again.
                if (listanotificaciones.size()==0) layoutvacio.setVisibility(View.VISIBLE);
            }

            RecyclerView reciclerview_notificaciones = (RecyclerView) vista.findViewById(R.id.recycler_view_notificaciones);
            reciclerview_notificaciones.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentactivity);
            reciclerview_notificaciones.setLayoutManager(layoutManager);

            // The adapter keeps no copy; counting and binding read listanotificaciones each time.
            notificacionesAdapter = new NotificacionesAdapter();
            reciclerview_notificaciones.setAdapter(notificacionesAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
        return vista;
    }

    /**
     * Started by a tap on a submodule notification: finds the submodule by title off the UI
     * thread, then opens it and marks the notification at posicion_lista read.
     */
    class TaskLanzaSubmodulo extends AsyncTask<String, Void, String> {
        Submodulo submodulo;
        Colectivo colectivo;
        Context contexto;
        String titulo_submodulo;
        ProgressBar progressNotificaciones;
        int posicion_lista=0;
        //constructor pide submodulo
        TaskLanzaSubmodulo(Context context, String pnombresubmodulo, Colectivo colectivo_p, int pposicion) {
            titulo_submodulo=pnombresubmodulo;
            colectivo=colectivo_p;
            posicion_lista=pposicion;
            contexto=context;
        }

        @Override
        protected void onPreExecute() {
            // cargamos spinner
            progressNotificaciones=(ProgressBar)vista.findViewById(R.id.progressNotificaciones);
            // The spinner is looked up in the fragment's view, so onCreateView must have run
            // before this task starts.
            progressNotificaciones.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // If the lookup throws or finds no matching title, submodulo stays null and
            // onPostExecute only hides the spinner.
            try {
                // A null colectivo stands for collective 1, matching the adapter, which passes
                // null when id_colectivo is "1".
                int id_colectivo=1;
                if (colectivo!=null) id_colectivo=colectivo.id_colectivo;
                submodulo = Utilidades.BuscaTituloSubModulo(Utilidades.ParseaContenido(contexto, id_colectivo),titulo_submodulo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // encuentra submodulo ?
            if (submodulo!=null) {
                // grabo estado de notificacion leida
                try {
                    // Read and not new together make the row show "Leída"; the whole list is saved
                    // again so that state survives.
                    listanotificaciones.get(posicion_lista).leido = true;
                    listanotificaciones.get(posicion_lista).nueva = false;
                    Utilidades.GrabaListaPush(contexto, listanotificaciones);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d(TAG,"listapush error");
                }
                // Collective 1 gets fixed default colors; other collectives pass their own color,
                // start color and end color.
                if (colectivo==null) Utilidades.ProcesarSubmodulo(contexto, submodulo, null,1,"#26c6da","#02acc1","#80deea"); else
                    Utilidades.ProcesarSubmodulo(contexto, submodulo, null,colectivo.id_colectivo,colectivo.color, colectivo.color_inicio, colectivo.color_fin);
                // The row is redrawn on the UI thread 1000 ms after the submodule is launched,
                // showing its new read state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notificacionesAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            }

            // Reached whether or not the submodule was found.
            progressNotificaciones.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the survey id_tuopinion2, saves it and opens TuOpinionActivity; realizada is false
     * when the adapter found the survey still pending and true otherwise.
     */
    private class TaskLanzaEncuesta extends AsyncTask <String, Void, String> {

        TuOpinionTotal tuOpinion = null;
        String id_tuopinion2="";
        boolean realizada;
        @Override
        protected void onPreExecute() {

        }

        TaskLanzaEncuesta(String id, boolean prealizada){
            id_tuopinion2=id;
            realizada = prealizada;
        }
        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG,"TaskLanzaEncuesta - ObtenerEncuesta");
            String sdevuelto = Utilidades.getEncuesta2(fragmentactivity, id_tuopinion2);
            try{
                // The parsed survey is saved with GrabaEncuestaTotal before the activity starts;
                // the Intent carries only the three flags, not the survey.
                tuOpinion = new Gson().fromJson(sdevuelto, new TypeToken<TuOpinionTotal>() {
                }.getType());
                Utilidades.GrabaEncuestaTotal(fragmentactivity, tuOpinion);
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // If the fetch or parse produced no survey, nothing opens and the tap has no visible
            // effect.
            if (tuOpinion!=null) {
                Log.d(TAG,"TaskLanzaEncuesta - Tuopinion!=null");
                Intent NuevoActivity = new Intent();
                NuevoActivity.setClass(fragmentactivity, TuOpinionActivity.class);
                NuevoActivity.putExtra("mandatory", false);
                NuevoActivity.putExtra("realizada", realizada);
                NuevoActivity.putExtra("esOpinion2", true);
                startActivity(NuevoActivity);
                return;
            }
        }
    }

    public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.ViewHolder>{

        @Override
        public NotificacionesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_notificacion, parent,false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.textotitulonotificacion.setText(listanotificaciones.get(position).title);
            holder.textomensajenotificacion.setText(listanotificaciones.get(position).body);
            String texto;
            // Order of precedence: nueva shows "Nueva" in its own color; otherwise leido shows
            // "Leída" in another; otherwise the label is blank.
            if (listanotificaciones.get(position).nueva){
                holder.textoestadonotificacion.setText("Nueva");
                holder.textoestadonotificacion.setTextColor(Color.parseColor("#ef5350"));
            } else {
                if (listanotificaciones.get(position).leido){
                    holder.textoestadonotificacion.setText("Leída");
                    holder.textoestadonotificacion.setTextColor(Color.parseColor("#26c6da"));
                } else holder.textoestadonotificacion.setText("");
            }
            Calendar calendario = Calendar.getInstance();
            calendario.setTimeInMillis(listanotificaciones.get(position).tiempo_recepcion);
            // The receipt millis show as two-digit day and month, four-digit year, then 24-hour
            // hours and minutes.
            texto = DateFormat.format("dd/MM/yyyy HH:mm", calendario).toString();
            Log.d(TAG,"Tiempo recepcion: "+listanotificaciones.get(position).tiempo_recepcion);
            holder.textofechanotificacion.setText(texto);
            holder.imagennotificacion.setVisibility(View.GONE);
            // A survey notification (valid id_opinion2) ends at the return and never reaches the
            // submodule or statistics code. It opens as not done when its id is still in the
            // pending survey info, and as done otherwise.
            holder.LayoutNotificacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // si notificacion es de un mensaje de encuesta
                    if (Utilidades.CadenaValida(listanotificaciones.get(position).id_opinion2)){
                        // si la encuesta sigue pendiente la lanzo como no realizada
                        if (Utilidades.RecuperaEncuestaInfo2(fragmentactivity,false).id_opinion2.contains(listanotificaciones.get(position).id_opinion2)) {
                            Log.d(TAG,"Hay encuesta en push");
                            TaskLanzaEncuesta taskencuesta = new TaskLanzaEncuesta(listanotificaciones.get(position).id_opinion2,false);
                            taskencuesta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // si no, la lanzo como realizada
                            TaskLanzaEncuesta taskencuesta = new TaskLanzaEncuesta(listanotificaciones.get(position).id_opinion2,true);
                            taskencuesta.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        return;
                    }
                    // This stays null when the collective cannot be found, so nothing opens,
                    // though the statistic below may still be sent.
                    TaskLanzaSubmodulo tasklanzasubmodulo=null;
                    // primero busco el colectivo en las listas de colectivos
                    if (listanotificaciones.get(position).id_colectivo.contentEquals("1")) tasklanzasubmodulo = new TaskLanzaSubmodulo(fragmentactivity, listanotificaciones.get(position).titulo_submodulo, null, position);
                     else {
                        Colectivo colectivo_temp = Utilidades.RecuperaColectivo(fragmentactivity, listanotificaciones.get(position).id_colectivo);
                        if (colectivo_temp!=null) tasklanzasubmodulo = new TaskLanzaSubmodulo(fragmentactivity, listanotificaciones.get(position).titulo_submodulo, colectivo_temp, position);
                    }
                    if (tasklanzasubmodulo!=null) tasklanzasubmodulo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Grabo estadística si no ha sido grabada
                    if (!listanotificaciones.get(position).leido) {
                        // id_push and id_colectivo must be numeric strings, as Integer.parseInt
                        // throws otherwise. leido is only set later, in
                        // TaskLanzaSubmodulo.onPostExecute, so the first tap sends the statistic
                        // and later taps on a row marked read do not; a row whose submodule is
                        // never found keeps sending it.
                        Utilidades.TaskTiempoPushEstadistica taskestadisticas = new Utilidades.TaskTiempoPushEstadistica(fragmentactivity,Integer.parseInt(listanotificaciones.get(position).id_push),listanotificaciones.get(position).tiempo_recepcion,Integer.parseInt(listanotificaciones.get(position).id_colectivo));
                        taskestadisticas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, as left when loading failed, counts as zero rows.
            if (listanotificaciones != null) { return listanotificaciones.size(); } else return 0;
        }

        /**
         * Holds the row's views, found once per inflated row so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textofechanotificacion;
            TextView textoestadonotificacion;
            TextView textotitulonotificacion;
            TextView textomensajenotificacion;
            ImageView imagennotificacion;
            LinearLayout LayoutNotificacion;
            public ViewHolder(View itemView) {
                super(itemView);
                textofechanotificacion = (TextView)itemView.findViewById(R.id.textofechanotificacion);
                textoestadonotificacion = (TextView)itemView.findViewById(R.id.textoestadonotificacion);
                textotitulonotificacion = (TextView)itemView.findViewById(R.id.textotitulonotificacion);
                textomensajenotificacion = (TextView) itemView.findViewById(R.id.textomensajenotificacion);
                imagennotificacion = (ImageView) itemView.findViewById(R.id.imagennotificacion);
                LayoutNotificacion= (LinearLayout) itemView.findViewById(R.id.LayoutNotificacion);
            }
       }
    }
}
