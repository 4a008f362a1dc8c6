/*
 * Shows one of three content layouts chosen by the "tipo" intent extra, and lets the user open a
 * matching asset file in another app. onCreate sets the layout visibility and header image, wires
 * both back controls, and then attaches click listeners to three buttons. Each button copies its
 * asset into an "accesibilidad" folder under the external cache, then fires an ACTION_VIEW intent
 * on that copy. The MIME type for the intent comes from the file extension.
 */
package pelnorel.samsungsocial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SegundoNivelAccesibilidadActivity extends AppCompatActivity {
    static String TAG = SegundoNivelAccesibilidadActivity.class.getSimpleName();
    Context contexto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so copiaFicheroAssets can reach the external cache directory from inside the click
        // listeners.
        contexto=this;
        setContentView(R.layout.activity_segundonivel_accesibilidad);
        // Defaults to 1 when the extra is missing. A value outside 1–3 matches no case, so the
        // three layouts keep their XML visibility and the image is not replaced.
        int tipo = getIntent().getIntExtra("tipo",1);
        LinearLayout l_vision=(LinearLayout)findViewById(R.id.LayoutVision);
        LinearLayout l_audicion=(LinearLayout)findViewById(R.id.LayoutAudicion);
        LinearLayout l_destreza=(LinearLayout)findViewById(R.id.LayoutDestreza);
        ImageView im_fondo=(ImageView)findViewById(R.id.imagenaccesibilidad);
        switch (tipo)
        {
            case 1:
                l_vision.setVisibility(View.VISIBLE);
                l_audicion.setVisibility(View.GONE);
                l_destreza.setVisibility(View.GONE);
                im_fondo.setImageResource(R.drawable.vision2);

                break;
            case 2:
                l_vision.setVisibility(View.GONE);
                l_audicion.setVisibility(View.VISIBLE);
                l_destreza.setVisibility(View.GONE);
                im_fondo.setImageResource(R.drawable.audicion2);

                break;
            case 3:
                l_vision.setVisibility(View.GONE);
                l_audicion.setVisibility(View.GONE);
                l_destreza.setVisibility(View.VISIBLE);
                im_fondo.setImageResource(R.drawable.destreza2);

                break;
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar navigation icon and the bToolbar image both close the screen through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar();

        ImageView back = (ImageView) findViewById(R.id.bToolbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "atras click");
                onBackPressed();
            }
        });
        InicializaDatos();

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Calls finish() directly rather than super.onBackPressed(), so the activity simply ends.
        super.finish();
    }

    private void InicializaDatos()
    {
        try
        {
            // Button N always passes N to copiaFicheroAssets, whatever tipo selected the visible
            // layout.
            TextView botonvision=(TextView)findViewById(R.id.bAccesibilidad1);
            botonvision.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copiaFicheroAssets(1);
                }
            });
            TextView botonaudicion=(TextView)findViewById(R.id.bAccesibilidad2);
            botonaudicion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copiaFicheroAssets(2);
                }
            });
            TextView botondestreza=(TextView)findViewById(R.id.bAccesibilidad3);
            botondestreza.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    copiaFicheroAssets(3);
                }
            });

        }catch (Exception e) {e.printStackTrace();	}

    }

    // Copies the chosen asset to the external cache and opens it with a viewer app
    private void copiaFicheroAssets(int tipo)
    {
        AssetManager assetManager = getAssets();
        // mkdirs is harmless when the folder already exists, and its result is not checked.
        String strDir = contexto.getExternalCacheDir().getAbsolutePath() + File.separator+"accesibilidad";
        File dir = new File(strDir);
        dir.mkdirs();
        String nombrefile="";
        // Maps 1, 2 and 3 to asset names that are also used as the copy's file name, so 2 yields
        // accesibilidad/audicion.sasf.
        switch (tipo)
        {
            case 1:
                nombrefile="vision.sasf";
                break;
            case 2:
                nombrefile="audicion.sasf";
                break;
            case 3:
                nombrefile="destreza.sasf";
                break;
        }
        File outPath=new File(dir,nombrefile);
        try
        {
            // A failed open or copy is only logged. Execution still falls through to the intent
            // below, which points at whatever file is at that path.
            InputStream input=assetManager.open(nombrefile);
            OutputStream output=new BufferedOutputStream(new FileOutputStream(outPath));
            copyFile(input, output);
            input.close();
            output.flush();
            output.close();

        }catch(Exception e){Log.e("tag",e.getMessage());}
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // For ".../audicion.sasf" the type is looked up for "sasf". If MimeTypeMap has no mapping,
        // the type is null and only the file URI guides which app is chosen.
        intent.setDataAndType(Uri.parse("file://"+strDir+"/"+nombrefile),getMimeType(outPath.getAbsolutePath()));
        // Without an app for the file, the user is told instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utilidades.DialogoInfo(this, getString(R.string.aviso), "No hay ninguna aplicación para abrir este archivo.");
        }
    }


    private void copyFile(InputStream input,OutputStream output)throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes. Closing the streams is left to the caller.
        byte[] buffer=new byte[1024];
        int read;
        while((read=input.read(buffer))!=-1)
            output.write(buffer,0,read);
    }

    public static String getMimeType(String url) {
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so substring(0)
        // returns the whole string, e.g. "/x/y/file" gives "/x/y/file".
        String extension=url.substring(url.lastIndexOf(".")+1);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
