/*
 * An AppCompatTextView whose three constructors each apply the bold font file from the app assets.
 * The style stays Typeface.NORMAL, so the bold weight comes from the font file itself rather than
 * from synthetic bolding.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewSamsungBold extends AppCompatTextView
{
  public TextViewSamsungBold(Context context)
  {
    super(context);
    setFont();
  }

  public TextViewSamsungBold(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFont();
  }

  public TextViewSamsungBold(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setFont();
  }

  private void setFont()
  {
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fuentes/samsung_bold.ttf");
    setTypeface(font, Typeface.NORMAL);
  }
}
