package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that uses the font from assets and wraps its background in a state-reacting layer.
 */
public class AutoTextBoton extends AppCompatTextView {

    public AutoTextBoton(Context context) {
        super(context);
        setFont();
    }

    public AutoTextBoton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public AutoTextBoton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Only backgrounds set through this method get the pressed and disabled effect.
        super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(drawable));
    }

    protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
        // The color filter to apply when the button is pressed
        protected ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
        // Alpha value when the button is pressed

        protected int _pressedAlpha = 150;
        // Alpha value when the button is disabled
        protected int _disabledAlpha = 100;
        // Alpha value when the button is fully enabled
        protected int _fullAlpha = 255;

        public SAutoBgButtonBackgroundDrawable(Drawable d) {
            super(new Drawable[]{d});
        }

        /**
         * Pressed fades to alpha 150, about 59%, and disabled to 100, about 39%; no tint is
         * applied in any state.
         */
        @Override
        protected boolean onStateChange(int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            for (int state : states)
                if (state == android.R.attr.state_enabled)
                    enabled = true;
                else if (state == android.R.attr.state_pressed)
                    pressed = true;

            mutate();

            if (enabled && pressed) {
                this.setColorFilter(null);
                this.setAlpha(_pressedAlpha);
            } else if (!enabled) {
                this.setColorFilter(null);
                this.setAlpha(_disabledAlpha);
            } else {
                this.setColorFilter(null);
                this.setAlpha(_fullAlpha);
            }
            invalidateSelf();
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            return true;
        }
    }

    private void setFont(){
        // Loads the font from assets each time a view is built; if the file is absent,
        // construction throws.
        Typeface mytypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fuentes/samsung_medium.ttf");
        this.setTypeface(mytypeface, Typeface.NORMAL);
    }

}
