/*
 * An EditText that loads the font asset fuentes/samsung_medium.ttf and applies it in each
 * constructor, so it works when created from code or from XML.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextSamsung extends EditText {

    public EditTextSamsung(Context context) {
        super(context);
        setFont();
    }

    public EditTextSamsung(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public EditTextSamsung(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();

    }

    private void setFont() {
        // The Typeface is created from assets again for every new instance rather than shared.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fuentes/samsung_medium.ttf");
        setTypeface(font, Typeface.NORMAL);
    }

}
