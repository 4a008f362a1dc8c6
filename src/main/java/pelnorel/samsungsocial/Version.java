package pelnorel.samsungsocial;

//--------------------------------------------------------------------------------------------------
// CLASE Version -->  última versión de la app publicada, si se muestra el aviso y si es obligatoria
//--------------------------------------------------------------------------------------------------
public class Version {
    String versionApp;
    boolean mostrar;
    boolean requerida;
}
