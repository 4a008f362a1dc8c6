package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Wraps every image set through setImageDrawable in a layer that reacts to pressed and disabled
 * states.
 */
public class AutoBoton extends ImageView {

    public AutoBoton(Context context) {
        super(context);
    }

    public AutoBoton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBoton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable (Drawable drawable) {
        super.setImageDrawable(new SAutoBgButtonBackgroundDrawable(drawable));
    }

    protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
        // The color filter to apply when the button is pressed
        protected ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
        // Alpha value when the button is disabled
        protected int _disabledAlpha = 100;
        // Alpha value when the button is fully enabled
        protected int _fullAlpha = 255;

        public SAutoBgButtonBackgroundDrawable(Drawable d) {
            super(new Drawable[]{d});
        }

        /**
         * Pressed and enabled tints the image; disabled sets alpha 100 of 255, about 39%;
         * otherwise full alpha. mutate() keeps these changes off other drawables sharing the same
         * state.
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
                this.setColorFilter(_pressedFilter);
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
            // Without this, onStateChange would never be called.
            return true;
        }
    }
}
