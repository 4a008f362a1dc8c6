/*
 * A TextView whose three constructors each load the regular-weight font file from the app assets
 * and apply it, so every instance, created in a layout or in code, uses that font.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNow extends TextView
{
  public TextViewNow(Context context)
  {
    super(context);
    setFont();
  }

  public TextViewNow(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFont();
  }

  public TextViewNow(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setFont();
  }

  private void setFont()
  {
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fuentes/samsung_regular.ttf");
    setTypeface(font, Typeface.NORMAL);
  }
}
