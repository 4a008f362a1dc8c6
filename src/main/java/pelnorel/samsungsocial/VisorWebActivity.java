/*
 * Shows a web page inside the app under its own toolbar. onCreate reads the "titulo" and "url"
 * extras from the launching intent and puts the title in the toolbar's text view. On a first
 * creation it places a VisorWebEspecialFragment for the url in the container. The toolbar's image
 * closes the activity, and missing extras become empty strings.
 */
package pelnorel.samsungsocial;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//--------------------------------------------------------------------------------------------------
// CLASE VisorWebActivity -->  visor web de la app: muestra la url del intent ("url", "titulo")
// en un VisorWebEspecialFragment bajo la barra de la app
//--------------------------------------------------------------------------------------------------
public class VisorWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_opciones);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbaropciones);
        setSupportActionBar(toolbar);
        // The action bar's own title is emptied because the title is shown in the layout's text
        // view.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("");
        ((ImageView) findViewById(R.id.bToolbar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String titulo = getIntent().getStringExtra("titulo");
        ((TextView) findViewById(R.id.textotituloopciones)).setText(titulo != null ? titulo : "");

        // On recreation the fragment manager restores the existing fragment, so building a new one
        // only on the first launch avoids reloading the page.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("url");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentOpcionesLayout, VisorWebEspecialFragment.newInstance(url != null ? url : ""))
                    .commit();
        }
    }
}
