/*
 * An AppCompatTextView whose three constructors each apply the medium-weight font file from the
 * app assets, the same file the legal web page declares, so inflated and code-built instances look
 * the same.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewSamsung extends AppCompatTextView
{
  public TextViewSamsung(Context context)
  {
    super(context);
    setFont();
  }

  public TextViewSamsung(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setFont();
  }

  public TextViewSamsung(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setFont();
  }

  private void setFont()
  {
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fuentes/samsung_medium.ttf");
    setTypeface(font, Typeface.NORMAL);
  }
}
