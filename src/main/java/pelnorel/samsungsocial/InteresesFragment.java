/*
 * A fragment that lists the stored interests with a check mark each and enables the continue
 * button only while at least three are marked. Tapping a row flips that interest's favorita flag
 * in the shared intereses list, redraws its icon, sets cambios and runs the three-item check
 * again. Continue saves the list locally and posts it as JSON from a background task. Then,
 * depending on the inicio argument, it either hides the host frame and resumes MainActivity's
 * start-up calls or closes the activity.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

public class InteresesFragment extends Fragment{

    static String TAG = "InteresesFragment";
    View view;
    boolean inicio=true;
    Activity fragmentactivity;
    List<Interes> intereses;
    /**
     * Set on any row tap, even if a later tap restores the original value; hayCambios reports it.
     */
    boolean cambios=false;

    public static InteresesFragment newInstance(boolean inicio) {
        InteresesFragment fragment = new InteresesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("inicio", inicio);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentactivity = super.getActivity();
        view = inflater.inflate(R.layout.intereses, container, false);

        Bundle args = getArguments();
        // Assigns the argument to inicio and tests it at once. In inicio mode it fades the
        // activity's main progress bar out over 1000 ms.
        if (inicio = args.getBoolean("inicio", true)) {
            ProgressBar main_progressbar=(ProgressBar) ((MainActivity) getActivity()).findViewById(R.id.progressBarMain);
            main_progressbar.animate().setDuration(1000).alpha(0);
        }

        // The list must be loaded before CompruebaSeleccionados and the adapter run, since both
        // read it; CompruebaSeleccionados also needs view to be inflated already.
        intereses=Utilidades.RecuperaIntereses(fragmentactivity);
        CompruebaSeleccionados();

        ListView listaintereses= (ListView) view.findViewById(R.id.ListaIntereses);
        InteresesAdapter adapter= new InteresesAdapter();
        listaintereses.setAdapter(adapter);

        TextView botoncontinuarintereses= (TextView) view.findViewById(R.id.botoncontinuarintereses);
        botoncontinuarintereses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrabaIntereses();
            }
        });

        TextView botonsalirintereses= (TextView) view.findViewById(R.id.botonsalirintereses);
        botonsalirintereses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainactivity=(MainActivity) getActivity();
                mainactivity.finish();
                mainactivity.dialogovisible=false;
            }
        });

        // In edit mode the button reads "guardar" and the exit button is hidden.
        if (!inicio)
        {
            botoncontinuarintereses.setText(getString(R.string.guardar));
            botonsalirintereses.setVisibility(View.GONE);
        }

        LinearLayout LayoutBarraNavegacion = (LinearLayout) view.findViewById(R.id.LayoutBarraNavegacion);
        if (Utilidades.LlevaBarraNavegacion(fragmentactivity))
            LayoutBarraNavegacion.setVisibility(View.VISIBLE);
        else
            LayoutBarraNavegacion.setVisibility(View.GONE);


        return view;
    }




    /**
     * Saves locally first, then starts the upload. The task serialises intereses on its own
     * thread, so it sends the list as it stands when it runs.
     */
    void GrabaIntereses()
    {
        Utilidades.GrabaIntereses(fragmentactivity, intereses);

        TaskpostIntereses taskpostintereses= new TaskpostIntereses();
        taskpostintereses.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (inicio)
        {
            MainActivity mainactivity=(MainActivity) getActivity();

            FrameLayout frame = (FrameLayout) mainactivity.findViewById(R.id.fragmentLayout);
            frame.setVisibility(View.GONE);
            mainactivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // Called after the frame is hidden; dialogovisible is cleared between the survey check
            // and InicializacionYaRegistrado.
            mainactivity.CompruebaEncuesta(true, false);
            mainactivity.dialogovisible=false;
            mainactivity.InicializacionYaRegistrado();
        }
        else
        {
            fragmentactivity.finish();
        }
    }


    /**
     * Counts marked interests and returns true at three or more; with two marked it returns false
     * and the continue button stays dimmed.
     */
    boolean EstanTodosIntereses()
    {
        int num_seleccionados=0;
        for (int i=0; i<intereses.size(); i++)
        {
            Interes interes=intereses.get(i);
            if (interes.favorita)
                num_seleccionados++;
        }

        if (num_seleccionados>=3)
            return true;
        else
            return false;

    }


    void CompruebaSeleccionados()
    {

        TextView botoncontinuarintereses= (TextView) view.findViewById(R.id.botoncontinuarintereses);
        if (!EstanTodosIntereses())
        {
            // The dimmed look and the disabled state always change together.
            botoncontinuarintereses.setAlpha(0.2f);
            botoncontinuarintereses.setEnabled(false);

        }
        else
        {
            botoncontinuarintereses.setAlpha(1.0f);
            botoncontinuarintereses.setEnabled(true);

        }

    }


    /**
     * Reads the fragment's intereses list directly; getItem returns the position, not the Interes.
     */
    class InteresesAdapter extends BaseAdapter{
        public class Holder
        {
            TextView textocheck;
            ImageView imagencheck;
        }

        private LayoutInflater inflater=null;


        public InteresesAdapter() {
            inflater = (LayoutInflater)fragmentactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return intereses.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so each Holder lives
            // only in the closures of its own row.
            final Holder holder=new Holder();
            View view;
            view = inflater.inflate(R.layout.elemento_check, null);

            holder.textocheck= (TextView) view.findViewById(R.id.textocheck);
            holder.imagencheck= (ImageView) view.findViewById(R.id.imagencheck);

            holder.textocheck.setText(intereses.get(position).interes);

            if (intereses.get(position).favorita)
                holder.imagencheck.setImageResource(R.drawable.check_on);
            else
                holder.imagencheck.setImageResource(R.drawable.check_off);



            // Captures position and holder so the tap updates both the data and this row's icon
            // directly, without notifying the adapter.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cambios=true;

                    intereses.get(position).favorita=!intereses.get(position).favorita;

                    if (intereses.get(position).favorita)
                        holder.imagencheck.setImageResource(R.drawable.check_on);
                    else
                        holder.imagencheck.setImageResource(R.drawable.check_off);

                    CompruebaSeleccionados();

                }
            });


            return view;
        }
    }



    /**
     * Posts the interest list as JSON on a background thread. The response is only logged, and
     * only when it is a non-null empty string.
     */
    private class TaskpostIntereses extends AsyncTask<String, Void, String> {

        String respuesta="";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Gson gson = new Gson();
            String json = gson.toJson(intereses);


            respuesta = Utilidades.postIntereses(fragmentactivity, json);


            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            if ((respuesta!=null) && (respuesta.isEmpty()))
                Log.d(TAG, "Intereses enviados");

        }
    }

    boolean hayCambios()
    {
        return cambios;
    }
}
