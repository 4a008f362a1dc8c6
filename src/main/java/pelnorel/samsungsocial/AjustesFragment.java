package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen that edits an in-memory copy of the stored user; EstaModificado compares it with
 * the stored copy, and RegistraUsuario sends and saves it.
 */
public class AjustesFragment extends Fragment {
    static String TAG = "AjustesFragment";
    Activity fragmentactivity;
    View                 view;
    Usuario usuario;
    Date fechaentrada = null;
    boolean modificado = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentactivity = super.getActivity();
        view=inflater.inflate(R.layout.ajustes, container, false);

        usuario =Utilidades.RecuperaUsuario(fragmentactivity);

        final TextView textosexo= (TextView) view.findViewById(R.id.textosexo);
        if(usuario.sexo==0) textosexo.setText(getString(R.string.hombre));
        else                textosexo.setText(getString(R.string.mujer));

        LinearLayout LayoutSexo = (LinearLayout) view.findViewById(R.id.LayoutSexo);
        LayoutSexo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(usuario.sexo ==1) { usuario.sexo =0; textosexo.setText(getString(R.string.hombre));}
                else                { usuario.sexo =1; textosexo.setText(getString(R.string.mujer));}
            }
        });

        final TextView textofecha= (TextView) view.findViewById(R.id.textofecha);
        // The stored date may carry a time suffix, e.g. "1990-05-17T00:00:00" becomes
        // "1990-05-17", which is the form SDFentrada parses; a date without the suffix passes
        // unchanged.
        String fechaUsuarioSinHoras = usuario.fecha_nacimiento.replace("T00:00:00","");
        Log.d(TAG,"fecha usuario: "+usuario.fecha_nacimiento);
        Log.d(TAG,"fecha usuario quito horas: "+fechaUsuarioSinHoras);
        final SimpleDateFormat SDFentrada = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat SDFsalida = new SimpleDateFormat("d 'de' MMMM 'de' yyyy");
        try {
            // On ParseException fechaentrada stays null, the date text is left unset, and the
            // picker opens at 1 January 1980.
            fechaentrada = SDFentrada.parse(fechaUsuarioSinHoras);
            String fechaformateada = SDFsalida.format(fechaentrada);
            textofecha.setText(fechaformateada);
        } catch (ParseException e) { e.printStackTrace(); }

        LinearLayout LayoutFecha = (LinearLayout) view.findViewById(R.id.LayoutFecha);
        LayoutFecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int dia = 1;
                // Calendar months are zero-based, so 0 is January, the same base DatePickerDialog
                // takes.
                int mes = 0;
                int anno = 1980;
                if(fechaentrada!=null) {
                    Calendar calendar= Calendar.getInstance();
                    calendar.setTime(fechaentrada);
                    dia    = calendar.get(Calendar.DAY_OF_MONTH);
                    mes    = calendar.get(Calendar.MONTH);
                    anno   = calendar.get(Calendar.YEAR);
                }
                Log.d(TAG,"dia: "+dia+" - mes: "+mes+" - año: "+anno);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendar=Calendar.getInstance();
                        // The picker's month is zero-based, as Calendar.set expects.
                        calendar.set(year,month,dayOfMonth);
                        final SimpleDateFormat SDF=new SimpleDateFormat("d 'de' MMMM 'de' yyyy");
                        String fecha = SDF.format(calendar.getTime());

                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                        String fechaSQL = formatDate.format(calendar.getTime());
                        // Saved without the time suffix; the parsing above accepts both forms.
                        usuario.fecha_nacimiento = fechaSQL;

                        Log.d(TAG,"usuario.fecha_nacimiento: "+usuario.fecha_nacimiento);
                        textofecha.setText(fecha);
                    }
                };
                final DatePickerDialog PICKERdia=new DatePickerDialog(fragmentactivity,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        listener,
                        anno,
                        mes,
                        dia);
                // With state saving off, a restored view state does not replace the start date
                // passed in above.
                PICKERdia.getDatePicker().setSaveFromParentEnabled(false);
                PICKERdia.getDatePicker().setSaveEnabled(false);
                // Rango permitido: entre 120 y 8 años atrás
                Calendar calendar=Calendar.getInstance();
                calendar.add(Calendar.YEAR,-8);
                PICKERdia.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                // The calendar already sits 8 years back, so 112 more puts the minimum 120 years
                // back.
                calendar.add(Calendar.YEAR,-112);
                PICKERdia.getDatePicker().setMinDate(calendar.getTimeInMillis());
                PICKERdia.show();
            }
        });

        Switch switchpush = (Switch) view.findViewById(R.id.switchpush);
        switchpush.setChecked(usuario.push_activo);
        switchpush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                usuario.push_activo=isChecked;
            }
        });

        // ------------------- MUESTRO U OCULTO LA BARRA DE NAVEGACIÓN -------------------
        LinearLayout LayoutBarraNavegacion=(LinearLayout) view.findViewById(R.id.LayoutBarraNavegacion);
        if(Utilidades.LlevaBarraNavegacion(fragmentactivity)) LayoutBarraNavegacion.setVisibility(View.VISIBLE);
        else LayoutBarraNavegacion.setVisibility(View.GONE);

        return view;
    }
    /**
     * Reloads the stored user and reports whether sex, birth date or push setting differ; both
     * birth dates must be non-null.
     */
    boolean EstaModificado(){
        Usuario usuarioguardado=Utilidades.RecuperaUsuario(fragmentactivity);
        return (usuarioguardado.sexo!=usuario.sexo || !usuarioguardado.fecha_nacimiento.contentEquals(usuario.fecha_nacimiento) || usuarioguardado.push_activo!=usuario.push_activo);
    }

    // ---------------- REGISTRO USUARIO EN SERVIDOR --------------
    void RegistraUsuario(){
        try {
            Log.d(TAG,"create - estadisticas1");
        } catch (SecurityException e) { e.printStackTrace(); Log.d(TAG,"Error Location"); }

        // Location is sent as the string "0.0" for both coordinates.
        usuario.test=false;
        usuario.latitud=String.valueOf(0.0);
        usuario.longitud=String.valueOf(0.0);
        try {
            // If fetching the token throws, googleid is sent as an empty string.
            usuario.googleid = FirebaseInstanceId.getInstance().getToken(); // Token de Firebase
        } catch (Exception e) { e.printStackTrace(); usuario.googleid=""; }

        Gson gson =new Gson();
        String datos = gson.toJson(usuario);
        Log.d(TAG,"datos usuario a registrar: "+datos);

        // The upload runs on the thread pool, so the local save below happens at once, whatever
        // the server answers.
        new TaskPostPutUsuario(datos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // ================ GRABO USUARIO =======================
        Utilidades.GrabaUsuario(fragmentactivity,usuario);
    }
    /**
     * Sends the JSON given at construction; the result is not used.
     */
    private class TaskPostPutUsuario extends AsyncTask<String, Void, String > {
        String json="";
        TaskPostPutUsuario(String datos){
            json=datos;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) { Utilidades.putUsuario(json); return null; }
        @Override
        protected void onPostExecute(String respuestaJson) {

        }
    }
}
