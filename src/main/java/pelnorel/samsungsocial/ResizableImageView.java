/*
 * When resizing is on and a drawable is set, the view takes the full width offered and a height
 * that keeps the drawable's aspect ratio. SetRedimensiona(false) returns to normal ImageView
 * measuring.
 */
package pelnorel.samsungsocial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView
{
    boolean redimensiona=true;
	public ResizableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
    void SetRedimensiona(boolean redimension)
    {
        redimensiona=redimension;
    }
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = getDrawable();
		if( d==null || !redimensiona)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rounded up, for example width 1080 with a 400x300 drawable gives ceil(1080*300/400) =
		// 810.
		int height = (int)Math.ceil((float)width * (float)d.getIntrinsicHeight() / (float)d.getIntrinsicWidth());
		setMeasuredDimension(width, height);
	}
}
