/*
 * Shows the list of surveys inside MainActivity. When the view is created, ObtieneTotalEncuestas
 * gathers ids and campaign names from four stored sources (pending and completed, of two kinds)
 * into two lists that are read by the same position. IniciaProceso then shows either a plain
 * message or a RecyclerView of those surveys. Ids of the second kind get a "2_" prefix, so
 * EstaRealizada and MainActivity.LanzaEncuesta can tell the kinds apart. Each row is marked
 * finished or new by checking whether its id is still pending, and a tap launches it with that
 * status; CambiaFuentes resizes the text and rebinds the rows.
 */
package pelnorel.samsungsocial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TuOpinionInicialFragment extends Fragment {

    View view;
    MainActivity fragmentactivity;
    EncuestasAdapter encuestasAdapter;
    /**
     * Ids and names are filled in the same source order, and the adapter reads both at the same
     * index, so they must stay the same length.
     */
    List<String> listatotalencuestas_ids=new ArrayList<>();
    List<String> listatotalencuestas_nombres=new ArrayList<>();
    /**
     * Title size in dip; rows use it for the title and 6 less for the header, and CambiaFuentes
     * sets it to its argument plus 2.
     */
    int fuentetitulo=18;

    static String TAG="TuOpinionInicialFrag";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast sits outside the try, so hosting this fragment in any other activity throws
        // here.
        fragmentactivity=(MainActivity) super.getActivity();

        // Inflation and setup errors are only printed; if inflation fails, the null view is
        // returned.
        try{
            view=inflater.inflate(R.layout.tuinicial,container,false);
            IniciaProceso();
        }catch (Exception ex){ex.printStackTrace();}

        return view;
    }

    void IniciaProceso(){
        try{
            // The lists must be rebuilt before the count below is taken.
            ObtieneTotalEncuestas();
            TextView textoinicial=(TextView)view.findViewById(R.id.textoinicial);

            if(Utilidades.checkConex(fragmentactivity)!=Utilidades.NOINTERNET){
                // Both branches give the list size, so an empty list gives 0.
                int numencuestas=listatotalencuestas_ids.size()>0?listatotalencuestas_ids.size():0;
                LinearLayout LayoutLista=(LinearLayout)view.findViewById(R.id.LayoutLista);
                // The list stays hidden unless at least one survey was found.
                LayoutLista.setVisibility(View.GONE);
                if(numencuestas==0){
                    Log.d(TAG,"0 encuestas");
                    textoinicial.setText(getString(R.string.tuopinionimportante));
                }else{
                    Log.d(TAG,listatotalencuestas_ids.size()+" encuestas");
                    LinearLayout LayoutTextoInicial=(LinearLayout)view.findViewById(R.id.LayoutTextoInicial);
                    LayoutTextoInicial.setVisibility(View.GONE);
                    LayoutLista.setVisibility(View.VISIBLE);
                    RecyclerView recycler_view_opinion=(RecyclerView)view.findViewById(R.id.recycler_view_opinion);
                    recycler_view_opinion.setHasFixedSize(true);
                    recycler_view_opinion.setLayoutManager(new LinearLayoutManager(fragmentactivity));

                    encuestasAdapter=new EncuestasAdapter();
                    recycler_view_opinion.setAdapter(encuestasAdapter);
                }
            }else{
                // Without a connection the lists are still built, but only this message is shown.
                textoinicial.setText(getResources().getString(R.string.necesariointernetcuestionario));
            }

        }catch(Exception ex){ex.printStackTrace();}

    }

    void ObtieneTotalEncuestas(){

        // Fresh lists on each call keep a repeated call from appending the same surveys twice.
        listatotalencuestas_ids=new ArrayList<>();
        listatotalencuestas_nombres=new ArrayList<>();

        TuOpinionInfo encuestas=Utilidades.RecuperaEncuestaInfo(fragmentactivity,false);
        TuOpinionInfo encuestasRealizadas=Utilidades.RecuperaEncuestaInfo(fragmentactivity,true);

        TuOpinionInfo2 encuestas2=Utilidades.RecuperaEncuestaInfo2(fragmentactivity,false);
        TuOpinionInfo2 encuestasRealizadas2=Utilidades.RecuperaEncuestaInfo2(fragmentactivity,true);

        // Order is pending kind 1, pending kind 2, done kind 1, done kind 2. For example, pending
        // ids "5" and "7" plus a done kind-2 id "3" give ["5","7","2_3"].
        if(encuestas!=null){
            listatotalencuestas_ids.addAll(encuestas.id_opinion);
            listatotalencuestas_nombres.addAll(encuestas.campanya);
        }

        if(encuestas2!=null){
            // The prefix is added only to ids; the names below are copied unchanged.
            for(int i=0; i<encuestas2.id_opinion2.size(); i++){
                String idencuesta="2_"+encuestas2.id_opinion2.get(i);
                listatotalencuestas_ids.add(idencuesta);
            }
            listatotalencuestas_nombres.addAll(encuestas2.campanya);
        }

        if(encuestasRealizadas!=null){
            listatotalencuestas_ids.addAll(encuestasRealizadas.id_opinion);
            listatotalencuestas_nombres.addAll(encuestasRealizadas.campanya);
        }

        if(encuestasRealizadas2!=null){
            for(int i=0; i<encuestasRealizadas2.id_opinion2.size(); i++){
                String idencuesta="2_"+encuestasRealizadas2.id_opinion2.get(i);
                listatotalencuestas_ids.add(idencuesta);
            }
            listatotalencuestas_nombres.addAll(encuestasRealizadas2.campanya);
        }

        Log.d(TAG,"total encuestas inicial: "+listatotalencuestas_ids.size());
    }

    // A survey counts as done when its id is no longer among the pending ones
    boolean EstaRealizada(String id_opinion){
        boolean realizada=false;
        String tipoencuesta="";
        // "2_3" becomes "3" and is checked against the kind-2 pending list, while "7" is checked
        // against the kind-1 list.
        if(id_opinion.contains("2_")){
           id_opinion=id_opinion.replace("2_","");
            tipoencuesta="2";
        }else{
            tipoencuesta="1";
        }
        if(tipoencuesta=="1"){
            // The pending info is reloaded on every call, which happens for every row bind and
            // every tap.
            TuOpinionInfo encuestas=Utilidades.RecuperaEncuestaInfo(fragmentactivity,false);
            realizada=encuestas.id_opinion.contains(id_opinion)?false:true;
        }else{
            TuOpinionInfo2 encuestas=Utilidades.RecuperaEncuestaInfo2(fragmentactivity,false);
            realizada=encuestas.id_opinion2.contains(id_opinion)?false:true;
        }

        return realizada;
    }

    /**
     * Reads the fragment's lists and font size directly, so it holds no data of its own.
     */
    public class EncuestasAdapter extends RecyclerView.Adapter<EncuestasAdapter.ViewHolder>{

        public EncuestasAdapter(){

        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each position its own type.
            // onCreateViewHolder therefore receives the position and can give only the last row
            // the logo layout.
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View vista;
            Log.d(TAG,"viewtype: "+viewType+" - tam lista: "+listatotalencuestas_ids.size());
                // The last item of a long list also carries the bottom logo
                if(viewType==listatotalencuestas_ids.size()-1 && listatotalencuestas_ids.size()>5) {

                    LinearLayout.LayoutParams layoutParams=null;

                    // A vertical wrapper stacks the survey row above the logo, so the ViewHolder
                    // still finds the row's views inside it.
                    LinearLayout linearlayout=new LinearLayout(fragmentactivity);

                    // The logo is inflated without a parent, so its width and height are supplied
                    // in the addView call below.
                    View logoinferior= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_inferior, null,false);
                    layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);


                    // Example: with 7 surveys, only position 6 gets the logo, and its bottom bar
                    // is hidden when LlevaBarraNavegacion returns false. With 5 surveys, no row
                    // gets the logo.
                    boolean lleva=Utilidades.LlevaBarraNavegacion(fragmentactivity);
                    if(!lleva){
                        LinearLayout layoutBarraInferior=(LinearLayout)logoinferior.findViewById(R.id.layoutBarraInferior);
                        layoutBarraInferior.setVisibility(View.GONE);
                    }

                    vista=LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_encuesta,null,false);

                    linearlayout.setOrientation(LinearLayout.VERTICAL);
                    linearlayout.addView(vista);
                    linearlayout.addView(logoinferior,layoutParams);


                    vista=linearlayout;


                }else{
                    // Other rows are inflated against the parent for its layout params, without
                    // being attached.
                    vista= LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_encuesta,parent,false);
                }


            return new ViewHolder(vista);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The font is read at bind time, so notifyDataSetChanged from CambiaFuentes resizes
            // rows that are already shown.
            holder.textoencuesta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fuentetitulo);
            holder.textoencuesta.setText(listatotalencuestas_nombres.get(position).toString());

            holder.textocabeceraencuesta.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fuentetitulo-6);
            // The status header is grey "finalizada" once the id has left the pending list, and
            // blue "nueva" otherwise.
            if(EstaRealizada(listatotalencuestas_ids.get(position).toString())){
                holder.textocabeceraencuesta.setTextColor(getResources().getColor(R.color.grisdesactivado));
                holder.textocabeceraencuesta.setText(getString(R.string.finalizada));
            }else{
                holder.textocabeceraencuesta.setTextColor(getResources().getColor(R.color.azulbotones));
                holder.textocabeceraencuesta.setText(getString(R.string.nueva));
            }


            holder.imagenencuesta.setImageResource(R.drawable.icono_tuopinion);

            holder.LayoutEncuesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is checked again at tap time rather than taken from the bind. The
                    // second argument to LanzaEncuesta is true for a finished survey.
                    if(!EstaRealizada(listatotalencuestas_ids.get(position).toString())){
                        fragmentactivity.LanzaEncuesta(listatotalencuestas_ids.get(position).toString(),false);
                    }else{
                        fragmentactivity.LanzaEncuesta(listatotalencuestas_ids.get(position).toString(),true);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the ids list, and names are read at the same positions.
            return listatotalencuestas_ids.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout CardEncuesta;
            LinearLayout LayoutEncuesta;

            TextView textoencuesta;
            TextView textocabeceraencuesta;
            ImageView imagenencuesta;

            public ViewHolder(View itemView) {
                super(itemView);

                CardEncuesta=(RelativeLayout) itemView.findViewById(R.id.CardEncuesta);
                LayoutEncuesta=(LinearLayout)itemView.findViewById(R.id.LayoutEncuesta);
                textoencuesta=(TextView)itemView.findViewById(R.id.textoencuesta);
                textocabeceraencuesta=(TextView)itemView.findViewById(R.id.textocabeceraencuesta);
                imagenencuesta=(ImageView)itemView.findViewById(R.id.imagenencuesta);
            }
        }
    }

    /**
     * The intro text gets the size as given, titles get 2 more and headers 4 less. For example, 16
     * gives titles 18 and headers 12.
     */
    void CambiaFuentes(int fuente){

        TextView textoinicial=(TextView)view.findViewById(R.id.textoinicial);
        textoinicial.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fuente);
        fuentetitulo=fuente+2;

        if(encuestasAdapter!=null){
            encuestasAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns a non-negative remainder: Resto(-1,5) gives -1, then 4, while Resto(7,5) gives 2. A
     * restador of 0 throws ArithmeticException.
     */
    public int Resto(int nindices, int restador ){
        int res=nindices%restador;
        if(res<0){
            res=res+restador;
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }
}
