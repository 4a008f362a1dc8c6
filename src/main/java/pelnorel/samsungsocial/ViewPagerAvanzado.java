package pelnorel.samsungsocial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

//--------------------------------------------------------------------------------------------------
// CLASE ViewPagerAvanzado -->  paginador de preguntas con efecto de transición y fundido de páginas
//--------------------------------------------------------------------------------------------------
public class ViewPagerAvanzado extends ViewPager {

    public enum TransitionEffect { Standard }

    TransitionEffect efecto = TransitionEffect.Standard;
    boolean fundido = false;
    HashMap<Integer, Object> objetos = new HashMap<>();

    public ViewPagerAvanzado(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect efecto) {
        this.efecto = efecto;
    }

    public void setFadeEnabled(boolean fundido) {
        this.fundido = fundido;
    }

    // El adaptador indica qué objeto (vista) ocupa cada posición
    public void setObjectForPosition(Object objeto, int posicion) {
        objetos.put(posicion, objeto);
    }

    @Override
    protected void onPageScrolled(int posicion, float desplazamiento, int pixels) {
        // Standard es el deslizamiento propio del ViewPager; el fundido cambia la opacidad
        if (fundido) {
            Object izquierda = objetos.get(posicion), derecha = objetos.get(posicion + 1);
            if (izquierda instanceof View) ((View) izquierda).setAlpha(1 - desplazamiento);
            if (derecha instanceof View) ((View) derecha).setAlpha(desplazamiento);
        }
        super.onPageScrolled(posicion, desplazamiento, pixels);
    }
}
