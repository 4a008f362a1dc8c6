/*
 * Walks a new user through the first run against the stub server by tapping each setup screen in
 * order, letting the clock run between steps. It then checks the record the server stored and
 * answers the survey that opens. Next it waits for the home tabs. A second launch must skip the
 * intro.
 */
package pelnorel.samsungsocial;

import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pelnorel.samsungsocial.Anfitrion.*;

/** Jobs 1 to 6 and 23: a new user's first run, as the user does it, ends on the home tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrimerUsoTest {

    @Test
    public void elPrimerUsoLlegaALasPestanasDelHomeYElSiguienteVaDirecto() {
        servidor();
        ActivityController<MainActivity> main = lanzaApp();
        corre(6000);                                             // the intro moves on by itself
        toca(R.id.botoncontinuarintro);
        corre(2000);
        toca(R.id.checkpopuppush);                               // terms, with the push choice
        toca(R.id.checkpopupterminos);
        toca(R.id.botoncontinuarterminos);
        corre(2000);
        toca(R.id.checkpopupmujer);                              // age and sex
        ((DatePicker) vista(R.id.datefechanacimiento)).updateDate(1990, 5, 15);
        toca(R.id.botonenviaredadsexo);
        corre(2000);
        tocaTexto("Deporte");                                    // three interests
        tocaTexto("Salud");
        tocaTexto("Viajes");
        toca(R.id.botoncontinuarintereses);
        corre(5000);

        // The identifier is the key under which the stub server keeps what this run sent, so the
        // assertions below read the server's copy rather than the screens.
        String t = Utilidades.ObtieneIdentificador(main.get());
        com.google.gson.JsonObject usuario = servidor().usuario(t);
        assertTrue(usuario.get("acepta_condiciones").getAsBoolean());
        assertTrue(usuario.get("push_activo").getAsBoolean());
        // The checkpopupmujer tap above is what makes the stored sexo 1.
        assertEquals(1, usuario.get("sexo").getAsInt());
        assertEquals("1990-6-15", usuario.get("fecha_nacimiento").getAsString());

        // the pending mandatory survey opens by itself; the user answers it
        ActivityController<TuOpinionActivity> encuesta = abre(main);
        toca(R.id.btEmpezar);
        toca(R.id.btAceptarTerminos);
        corre(1000);
        tocaTexto("El reloj");
        corre(1000);
        toca(R.id.LayoutSiguiente);
        corre(1000);
        tocaTexto("Sueño");
        toca(R.id.LayoutTerminar);
        corre(2000);
        toca(R.id.btSalir);
        // The survey must be finishing before control goes back to main, or the home would not
        // come up.
        assertTrue(encuesta.get().isFinishing());
        vuelve(encuesta, main);

        // Both tab titles must be on screen before the home list content is checked.
        esperaA("the home tabs", 20000, () -> vistaConTexto("Bienestar") != null && vistaConTexto("Me gusta") != null);
        assertNotNull(vistaConTexto("Ruta en bici por la costa"));

        // the next start goes straight to the cover and the home
        main.pause().stop().destroy();
        ActivityController<MainActivity> otra = lanzaApp();
        corre(3000);
        assertNotNull(vistaConTexto("Novedades del mes"));
        esperaA("the home tabs", 20000, () -> vistaConTexto("Ruta en bici por la costa") != null);
        // A null lookup means the intro's continue button never appeared on this start.
        assertEquals(null, vista(R.id.botoncontinuarintro));
        otra.pause();
    }
}
