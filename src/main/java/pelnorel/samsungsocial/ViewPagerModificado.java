package pelnorel.samsungsocial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

//--------------------------------------------------------------------------------------------------
// CLASE ViewPagerModificado -->  paginador portada/home: el usuario puede dejar de pasar páginas
// (setPagingEnabled) mientras el código sigue cambiándolas; init(ms) fija la duración del cambio
//--------------------------------------------------------------------------------------------------
public class ViewPagerModificado extends ViewPager {

    boolean paginacion = true;

    public ViewPagerModificado(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean activo) {
        paginacion = activo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return paginacion && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return paginacion && super.onInterceptTouchEvent(event);
    }

    // Sustituye el scroller del ViewPager por uno con duración fija (se puede llamar varias veces)
    public void init(int duracion) {
        try {
            Field campo = ViewPager.class.getDeclaredField("mScroller");
            campo.setAccessible(true);
            campo.set(this, new ScrollerDuracion(getContext(), duracion));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ScrollerDuracion extends Scroller {
        int duracion;

        ScrollerDuracion(Context context, int duracion) {
            super(context, new DecelerateInterpolator());
            this.duracion = duracion;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, duracion);
        }
    }
}
