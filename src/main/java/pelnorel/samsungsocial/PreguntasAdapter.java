/*
 * Shows the activity's shared question list in a ViewPager, one inflated page per question with up
 * to four toggle answers. A tap on an answer row goes through Pulsa1 to Pulsa4, which flip the
 * toggle, write the answer flags back into the list entry and, on single-choice questions, clear
 * the other three. In a survey with several conditional sets, a checked answer on the first
 * question starts a background fetch of that answer's follow-up questions. AsignaNuevaLista then
 * puts the fetched questions after the first one. LimpiaListaPreguntas trims the list back to the
 * first question. Every change to the list is followed by notifyDataSetChanged, which rebuilds the
 * pages.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

class PreguntasAdapter extends PagerAdapter {
    /**
     * The constructor's Context cast to the activity; it owns listapreguntas and encuesta, which
     * every method here reads or changes.
     */
    TuOpinionActivity activity;
    /**
     * Fragment holding the LayoutSiguiente row, the progress bar and the question labels; its
     * encuestaseleccionada records the conditional set last requested.
     */
    TuOpinionPreguntasFragment fragpreguntas;
    /**
     * Pager that is handed each built page, with its position, in instantiateItem.
     */
    ViewPagerAvanzado Paginador;
    boolean desplegadasredes=false;
    boolean cambios=false;
    static String TAG="PreguntasAdapter";
    /**
     * Set when a fetch starts; cleared only when the current fetch delivers its result.
     */
    boolean procesopreguntas=false;
    // The latest follow-up fetch; only its result is applied
    TaskObtienePreguntas tareapreguntas;
    /**
     * The context must be a TuOpinionActivity, or the cast below throws ClassCastException.
     */
    public PreguntasAdapter(Context context, TuOpinionPreguntasFragment fragpreguntas,ViewPagerAvanzado paginador) {
        super();
        activity = (TuOpinionActivity) context;
        this.fragpreguntas=fragpreguntas;
        this.Paginador=paginador;
    }

    @Override
    public int getCount() {
        // The page count comes straight from the activity's list, so that list must not be null
        // while the pager is attached.
        return activity.listapreguntas.size();
    }

    void Pulsa1(View viewpregunta,int pospregunta,boolean todoblanco)
    {
        Log.d(TAG,"Pulsa1");
        ToggleButton checkresp1 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp1);
        ToggleButton checkresp2 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp2);
        ToggleButton checkresp3 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp3);
        ToggleButton checkresp4 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp4);
        // Multiple-choice questions change only answer 1's own flag, so any mix of the four
        // answers can be checked.
        if (activity.listapreguntas.get(pospregunta).respuestamultiple)
        {
            if (!todoblanco)
            {
                if (checkresp1.isChecked())
                    checkresp1.setChecked(false);
                else
                    checkresp1.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta1=checkresp1.isChecked();
        }
        else
        {
            if (!todoblanco)
            {
                if (checkresp1.isChecked())
                    checkresp1.setChecked(false);
                else
                    checkresp1.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta1=checkresp1.isChecked();
            checkresp2.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta2=false;
            checkresp3.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta3=false;
            checkresp4.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta4=false;
        }
        // Only a check on the first page can start a fetch; unchecking never does, and answers on
        // later pages never change which questions follow.
        if (activity.encuesta.encuesta_multiple)
        {
            if ((pospregunta==0))
            {
                if (checkresp1.isChecked())
                {
                    // Each answer also refetches when the list holds only the first question, for
                    // example after LimpiaListaPreguntas trimmed it, even if its set is already
                    // selected.
                    if ((!fragpreguntas.encuestaseleccionada.contentEquals(activity.encuesta.id_opinion_condicional1))||
                                    (activity.listapreguntas.size()==1))
                    {
                            String parametros;
                            // The query pairs the survey id with answer 1's conditional set, for
                            // example id_opinion=7&id_opinion_condicional=12.
                            parametros ="id_opinion="+activity.encuesta.id_opinion+"&id_opinion_condicional="+activity.encuesta.id_opinion_condicional1;
                            ObtenerPreguntas(parametros);
                            // Recorded as soon as the fetch starts, so a repeat tap on the same
                            // answer does not fetch again while follow-ups are listed.
                            fragpreguntas.encuestaseleccionada=activity.encuesta.id_opinion_condicional1;
                    }
                }
            }
        }
        LinearLayout Layoutsiguiente=(LinearLayout)fragpreguntas.view.findViewById(R.id.LayoutSiguiente);
        // When the first question is left with no answer in a survey holding a single question,
        // the Siguiente row is hidden and the follow-ups are dropped, since no conditional set is
        // chosen.
        if ((pospregunta==0)&&(!checkresp1.isChecked())&&(!checkresp2.isChecked())&&(!checkresp3.isChecked())&&(!checkresp4.isChecked())&&(activity.encuesta.preguntas.size()==1))
        {
            Layoutsiguiente.setVisibility(View.GONE);
            LimpiaListaPreguntas();
        }
        else
        {
            // The first page always shows Siguiente; other pages show it unless they are last.
            // With three pages, taps on pages 0 and 1 show it, and a tap on page 2 leaves it as it
            // was.
            if ((pospregunta!=activity.listapreguntas.size()-1)||(pospregunta==0))
                Layoutsiguiente.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same rules as Pulsa1, for answer 2.
     */
    void Pulsa2(View viewpregunta,int pospregunta,boolean todoblanco)
    {
        Log.d(TAG,"Pulsa2");
        ToggleButton checkresp1 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp1);
        ToggleButton checkresp2 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp2);
        ToggleButton checkresp3 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp3);
        ToggleButton checkresp4 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp4);
        if (activity.listapreguntas.get(pospregunta).respuestamultiple)
        {
            if (!todoblanco)
            {
                if (checkresp2.isChecked())
                    checkresp2.setChecked(false);
                else
                    checkresp2.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta2=checkresp2.isChecked();
        }
        else
        {
            if (!todoblanco)
            {
                if (checkresp2.isChecked())
                    checkresp2.setChecked(false);
                else
                    checkresp2.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta2=checkresp2.isChecked();
            checkresp1.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta1=false;
            checkresp3.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta3=false;
            checkresp4.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta4=false;
        }
        if (activity.encuesta.encuesta_multiple)
        {
            if ((pospregunta==0))
            {
               if (checkresp2.isChecked())
               {
                  if ((!fragpreguntas.encuestaseleccionada.contentEquals(activity.encuesta.id_opinion_condicional2))||(activity.listapreguntas.size()==1))
                  {
                      String parametros;
                      parametros ="id_opinion="+activity.encuesta.id_opinion+"&id_opinion_condicional="+activity.encuesta.id_opinion_condicional2;
                      ObtenerPreguntas(parametros);
                      fragpreguntas.encuestaseleccionada=activity.encuesta.id_opinion_condicional2;
                  }
               }
            }
        }
        LinearLayout Layoutsiguiente=(LinearLayout)fragpreguntas.view.findViewById(R.id.LayoutSiguiente);
        if ((pospregunta==0)&&(!checkresp1.isChecked())&&(!checkresp2.isChecked())&&(!checkresp3.isChecked())&&(!checkresp4.isChecked())&&(activity.encuesta.preguntas.size()==1))
        {
            Layoutsiguiente.setVisibility(View.GONE);
            LimpiaListaPreguntas();
        }
        else
        {
            if ((pospregunta!=activity.listapreguntas.size()-1)||(pospregunta==0))
                Layoutsiguiente.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same rules as Pulsa1, for answer 3.
     */
    void Pulsa3(View viewpregunta,int pospregunta,boolean todoblanco)
    {
        Log.d(TAG,"Pulsa3");
        ToggleButton checkresp1 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp1);
        ToggleButton checkresp2 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp2);
        ToggleButton checkresp3 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp3);
        ToggleButton checkresp4 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp4);
        if (activity.listapreguntas.get(pospregunta).respuestamultiple)
        {
            if (!todoblanco)
            {
                if (checkresp3.isChecked())
                    checkresp3.setChecked(false);
                else
                    checkresp3.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta3=checkresp3.isChecked();
        }
        else
        {
            if (!todoblanco)
            {
                if (checkresp3.isChecked())
                    checkresp3.setChecked(false);
                else
                    checkresp3.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta3=checkresp3.isChecked();
            checkresp1.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta1=false;
            checkresp2.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta2=false;
            checkresp4.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta4=false;
        }
        if (activity.encuesta.encuesta_multiple)
        {
            if ((pospregunta==0))
            {
                if (checkresp3.isChecked())
                {
                    // On the first page of such a survey, answer 3's row is only shown when
                    // id_opinion_condicional3 passes CadenaValida, so this branch never runs for a
                    // missing set.
                    if ((!fragpreguntas.encuestaseleccionada.contentEquals(activity.encuesta.id_opinion_condicional3))||(activity.listapreguntas.size()==1))
                    {
                        String parametros;
                        parametros ="id_opinion="+activity.encuesta.id_opinion+"&id_opinion_condicional="+activity.encuesta.id_opinion_condicional3;
                        ObtenerPreguntas(parametros);
                        fragpreguntas.encuestaseleccionada=activity.encuesta.id_opinion_condicional3;
                    }

                }
            }
        }
        LinearLayout Layoutsiguiente=(LinearLayout)fragpreguntas.view.findViewById(R.id.LayoutSiguiente);
        if ((pospregunta==0)&&(!checkresp1.isChecked())&&(!checkresp2.isChecked())&&(!checkresp3.isChecked())&&(!checkresp4.isChecked())&&(activity.encuesta.preguntas.size()==1))
        {
            Layoutsiguiente.setVisibility(View.GONE);
            LimpiaListaPreguntas();
        }
        else
        {
            if ((pospregunta!=activity.listapreguntas.size()-1)||(pospregunta==0))
                Layoutsiguiente.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same rules as Pulsa1, for answer 4.
     */
    void Pulsa4(View viewpregunta,int pospregunta,boolean todoblanco)
    {
        Log.d(TAG,"Pulsa4");
        ToggleButton checkresp1 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp1);
        ToggleButton checkresp2 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp2);
        ToggleButton checkresp3 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp3);
        ToggleButton checkresp4 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp4);
        if (activity.listapreguntas.get(pospregunta).respuestamultiple)
        {
            if (!todoblanco)
            {
                if (checkresp4.isChecked())
                    checkresp4.setChecked(false);
                else
                    checkresp4.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta4=checkresp4.isChecked();
        }
        else
        {
            if (!todoblanco)
            {
                if (checkresp4.isChecked())
                    checkresp4.setChecked(false);
                else
                    checkresp4.setChecked(true);
            }
            activity.listapreguntas.get(pospregunta).res_respuesta4=checkresp4.isChecked();
            checkresp1.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta1=false;
            checkresp2.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta2=false;
            checkresp3.setChecked(false);
            activity.listapreguntas.get(pospregunta).res_respuesta3=false;
        }
        if (activity.encuesta.encuesta_multiple)
        {
            if ((pospregunta==0))
            {
                if (checkresp4.isChecked())
                {
                    // As with answer 3, this row only appears on the first page when
                    // id_opinion_condicional4 passes CadenaValida.
                    if ((!fragpreguntas.encuestaseleccionada.contentEquals(activity.encuesta.id_opinion_condicional4))||(activity.listapreguntas.size()==1))
                    {
                        String parametros;
                        parametros ="id_opinion="+activity.encuesta.id_opinion+"&id_opinion_condicional="+activity.encuesta.id_opinion_condicional4;
                        ObtenerPreguntas(parametros);
                        fragpreguntas.encuestaseleccionada=activity.encuesta.id_opinion_condicional4;
                    }
                }
            }
        }
        LinearLayout Layoutsiguiente=(LinearLayout)fragpreguntas.view.findViewById(R.id.LayoutSiguiente);
        if ((pospregunta==0)&&(!checkresp1.isChecked())&&(!checkresp2.isChecked())&&(!checkresp3.isChecked())&&(!checkresp4.isChecked())&&(activity.encuesta.preguntas.size()==1))
        {
            Layoutsiguiente.setVisibility(View.GONE);
            LimpiaListaPreguntas();
        }
        else
        {
            if ((pospregunta!=activity.listapreguntas.size()-1)||(pospregunta==0))
                Layoutsiguiente.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public Object instantiateItem(View parent,final int pospregunta) {
        Log.d("instantiateItem", "instantiateItem");
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root; the page is added to the pager only at the end of this method.
        final View viewpregunta=inflater.inflate(R.layout.tutablapregunta,null);
        TextView TextoPregunta =(TextView)viewpregunta.findViewById(R.id.textopregunta);
        TextoPregunta.setText(activity.listapreguntas.get(pospregunta).pregunta);
        TextView TextoAclaracion=(TextView)viewpregunta.findViewById(R.id.textoaclaracion);
        // The hint under the question tells single-choice questions apart from multiple-choice
        // ones.
        String textaclaracion=activity.getString(R.string.textorespuestanomultiple);
        if (activity.listapreguntas.get(pospregunta).respuestamultiple)
            textaclaracion=activity.getString(R.string.textorespuestamultiple);
        TextoAclaracion.setText(textaclaracion);
        ToggleButton checkresp1 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp1);
        // The toggles are restored from the stored flags, because every notifyDataSetChanged
        // rebuilds all pages and the answers must survive it.
        checkresp1.setChecked(activity.listapreguntas.get(pospregunta).res_respuesta1);
        ToggleButton checkresp2 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp2);
        checkresp2.setChecked(activity.listapreguntas.get(pospregunta).res_respuesta2);
        ToggleButton checkresp3 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp3);
        checkresp3.setChecked(activity.listapreguntas.get(pospregunta).res_respuesta3);
        ToggleButton checkresp4 =(ToggleButton)viewpregunta.findViewById(R.id.checkresp4);
        checkresp4.setChecked(activity.listapreguntas.get(pospregunta).res_respuesta4);
        TextView textoresp1 =(TextView)viewpregunta.findViewById(R.id.textresp1);
        textoresp1.setText(activity.listapreguntas.get(pospregunta).respuesta1);
        LinearLayout layoutpregunta1=(LinearLayout)viewpregunta.findViewById(R.id.LayoutPregunta1);
        // The listener sits on the whole row, not on the toggle; Pulsa1 flips the toggle itself,
        // then the progress bar is set from PreguntasRestantes.
        layoutpregunta1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pospregunta is captured at build time; this holds because each list change
                // rebuilds the pages with fresh indexes.
                Pulsa1(viewpregunta,pospregunta,false);
                fragpreguntas.progressNumPregunta.setProgress(fragpreguntas.PreguntasRestantes());
            }
        });
        TextView textoresp2 =(TextView)viewpregunta.findViewById(R.id.textresp2);
        textoresp2.setText(activity.listapreguntas.get(pospregunta).respuesta2);
        LinearLayout layoutpregunta2=(LinearLayout)viewpregunta.findViewById(R.id.LayoutPregunta2);
        layoutpregunta2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa2(viewpregunta,pospregunta,false);
                fragpreguntas.progressNumPregunta.setProgress(fragpreguntas.PreguntasRestantes());
            }
        });
        TextView textoresp3=(TextView)viewpregunta.findViewById(R.id.textresp3);
        textoresp3.setText(activity.listapreguntas.get(pospregunta).respuesta3);
        LinearLayout layoutpregunta3=(LinearLayout)viewpregunta.findViewById(R.id.LayoutPregunta3);
        layoutpregunta3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa3(viewpregunta,pospregunta,false);
                fragpreguntas.progressNumPregunta.setProgress(fragpreguntas.PreguntasRestantes());
            }
        });
        // Answer 3 is hidden when its text fails CadenaValida. On the first page of a survey with
        // conditional sets, it is also hidden when there is no third set. Answers 1 and 2 are
        // always shown.
        boolean eliminapreg3=false;
        if (!Utilidades.CadenaValida(activity.listapreguntas.get(pospregunta).respuesta3))
            eliminapreg3=true;
        if (pospregunta==0)
        {
            if (activity.encuesta.encuesta_multiple)
            {
                if (!Utilidades.CadenaValida( activity.encuesta.id_opinion_condicional3))
                    eliminapreg3=true;
            }
        }
        if (eliminapreg3)
        {
            layoutpregunta3.setVisibility(View.GONE);
            checkresp3.setVisibility(View.GONE);
            textoresp3.setVisibility(View.GONE);
        }
        TextView textoresp4=(TextView)viewpregunta.findViewById(R.id.textresp4);
        textoresp4.setText(activity.listapreguntas.get(pospregunta).respuesta4);
        LinearLayout layoutpregunta4=(LinearLayout)viewpregunta.findViewById(R.id.LayoutPregunta4);
        layoutpregunta4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pulsa4(viewpregunta,pospregunta,false);
                fragpreguntas.progressNumPregunta.setProgress(fragpreguntas.PreguntasRestantes());
            }
        });
        // Answer 4 is hidden under the same two rules, checked against respuesta4 and
        // id_opinion_condicional4.
        boolean eliminapreg4=false;
        if (!Utilidades.CadenaValida(activity.listapreguntas.get(pospregunta).respuesta4))
            eliminapreg4=true;
        if (pospregunta==0)
        {
            if (activity.encuesta.encuesta_multiple)
            {
                if (!Utilidades.CadenaValida( activity.encuesta.id_opinion_condicional4))
                    eliminapreg4=true;
            }
        }
        if (eliminapreg4)
        {
            layoutpregunta4.setVisibility(View.GONE);
            checkresp4.setVisibility(View.GONE);
            textoresp4.setVisibility(View.GONE);
        }
        ((ViewPager) parent).addView(viewpregunta,0);
        // Registers the page with the pager under its position.
        Paginador.setObjectForPosition(viewpregunta,pospregunta);
        // The view itself is the key object, which is what isViewFromObject and destroyItem rely
        // on.
        return viewpregunta;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
    // Forces every page to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
            return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved; pages are rebuilt from the activity's list, which keeps the
        // answers.
        return null;
    }
    /**
     * Keeps only the first question, with its answer flags, and drops all follow-ups. The list
     * must not be empty, or get(0) throws. The labels are reset to the first question with no
     * total.
     */
    void LimpiaListaPreguntas()
    {
        PreguntaTotal preguntaguardada;
        // Held before clear() so the first question and its answers survive.
        preguntaguardada=activity.listapreguntas.get(0);
        activity.listapreguntas.clear();
        activity.listapreguntas.add(preguntaguardada);
        // A fetch still pending would bring the follow-ups back, so its result is dropped.
        tareapreguntas=null;
        // Rebuilds every page, since getItemPosition returns POSITION_NONE.
        notifyDataSetChanged();
        fragpreguntas.textoNumPregunta.setText("Pregunta 1");
        fragpreguntas.textototalpreguntas.setText("");
    }
    /**
     * Replaces everything after the first question with the fetched list. For example [Q0, Q1]
     * plus a fetched [A, B, C] gives [Q0, A, B, C]. A null fetch result leaves the list as it was.
     */
    void AsignaNuevaLista(List<PreguntaTotal> nuevasPreguntas)
    {
        if (activity.listapreguntas!=null) {
            if (nuevasPreguntas!=null)
             {
                 PreguntaTotal preguntaguardada;
                 preguntaguardada=activity.listapreguntas.get(0);
                 activity.listapreguntas.clear();
                 activity.listapreguntas.addAll(nuevasPreguntas);
                 // Reinserted at index 0 after addAll, so the first question stays at position 0
                 // and keeps its answers.
                 activity.listapreguntas.add(0,preguntaguardada);
                 // Numbering goes back to the first question, matching the list's new start.
                 fragpreguntas.AsignaNumeroPregunta(0);
                 notifyDataSetChanged();
             }
        }
    }
    /**
     * Runs on the thread pool executor, so this fetch is not queued behind other AsyncTasks on the
     * default serial executor. Fetches may end in any order, so it replaces any earlier one.
     */
    void ObtenerPreguntas(String parametros)
    {
       // Stored before it runs, so an earlier fetch that finishes later finds it no longer matches
       // and is ignored.
       tareapreguntas=new TaskObtienePreguntas(parametros);
       tareapreguntas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Fetches the questions on a background thread and applies them on the UI thread. The query
     * comes from the constructor, not from execute's arguments.
     */
    class TaskObtienePreguntas extends AsyncTask<String, Void, String> {
        String parametros;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        List<PreguntaTotal> lista;

        TaskObtienePreguntas(String parametros)
        {
            this.parametros=parametros;
        }

        @Override
        protected void onPreExecute() {
            procesopreguntas=true;
        }

        @Override
        protected String doInBackground(String... params) {
            // May come back null; AsignaNuevaLista then changes nothing.
            lista= Utilidades.ObtienePreguntas(parametros);
            // The result travels through lista, not through the return value.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // Skips a fetch that a newer one replaced or that LimpiaListaPreguntas dropped, so
            // stale follow-ups never reach the list.
            if (this!=tareapreguntas)
                return;
            procesopreguntas=false;
            AsignaNuevaLista(lista);

        }
    }
}
