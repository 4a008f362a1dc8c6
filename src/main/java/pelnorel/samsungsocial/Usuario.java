package pelnorel.samsungsocial;

import android.content.Context;

//--------------------------------------------------------------------------------------------------
// CLASE Usuario -->  registro del usuario que se guarda en local y se envía al servidor (JSON)
//--------------------------------------------------------------------------------------------------
public class Usuario {
    String terminalid;
    int sexo;                   // 0 hombre, 1 mujer
    String fecha_nacimiento;    // "0001-01-01T00:00:00" = sin fecha
    boolean push_activo;
    boolean acepta_condiciones;
    String version_legal;
    String modelo_interno;
    String modelo_externo;
    String fabricante;
    String googleid;
    String latitud;
    String longitud;
    boolean test;
    String id_colectivo;
    String version;

    public Usuario() {
    }

    // Usuario nuevo: datos del dispositivo y valores por defecto (no se guarda el Context)
    public Usuario(Context context) {
        terminalid = Utilidades.ObtieneIdentificador(context);
        fecha_nacimiento = "0001-01-01T00:00:00";
        push_activo = false;
        acepta_condiciones = false;
        version_legal = "";
        modelo_interno = Utilidades.ObtieneModelo();
        modelo_externo = Utilidades.ObtieneModeloExterno(context);
        fabricante = Utilidades.ObtieneFabricante();
        latitud = "0.0";
        longitud = "0.0";
        test = BuildConfig.test;
        id_colectivo = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = BuildConfig.VERSION_NAME;
        }
    }
}
