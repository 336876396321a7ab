/*
 * Draws one day cell of a calendar-like grid. A label sits in the top-left quarter, and up to
 * three status icons sit in the other quarters. The setters only store values, and onDraw reads
 * them on each pass, so a caller must set every value before the view is next drawn. The view is
 * split into a 2x2 grid, and each item is centred on the middle of its quarter: x at width/4 or
 * 3*width/4, y at height/4 or 3*height/4.
 */
package com.valmenix.mypillbox.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AlertEntity;

@SuppressLint("DrawAllocation") public class DayView extends View
{
    private Context mContext;
    private String mText;
    /**
     * A negative value hides the feel icon. FEEL_WORSE and FEEL_SAME pick the sad and normal
     * icons, and any other non-negative value picks the happy one.
     */
    private int mFeel;
    private boolean mNote;
    /**
     * Zero hides every icon. A negative value still allows the feel and note icons but no medicine
     * icon. A value of 1 picks the single-medicine icon, and any larger value picks the
     * all-checked icon.
     */
    private int  mCheckStatus;

    public DayView(Context context)
    {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mText = "";
        mFeel = AlertEntity.FEEL_DEFAULT;
        mNote = false;
        mCheckStatus = 0;
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
    }

    public void setText(String text)
    {
        mText = text;
    }

    public void setFeel(int feel)
    {
        mFeel = feel;
    }

    public void setNote(boolean note)
    {
        mNote = note;
    }

    public void setCheckStatus(int checkStatus)
    {
        mCheckStatus = checkStatus;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The pixel text size also serves as the label's baseline y, so the glyphs sit just inside
        // the top edge.
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.size15);

        Paint paint = new Paint();
        paint.setColor(mContext.getResources().getColor(R.color.gray3));
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // With CENTER alignment the x is the text's midpoint, so the label is centred on the left
        // quarter line. For example, with a width of 100 it is centred at x=25.
        canvas.drawText(mText, width / 4, textSize, paint);

        // All icons depend on a non-zero check status; with zero only the label is drawn.
        if (mCheckStatus != 0)
        {
            if (mFeel >= 0)
            {
                Drawable dfeel;
                if (mFeel == AlertEntity.FEEL_WORSE)
                    dfeel = mContext.getResources().getDrawable(R.drawable.ic_feel_s__sad);
                else if (mFeel == AlertEntity.FEEL_SAME)
                    dfeel = mContext.getResources().getDrawable(R.drawable.ic_feel_s_normal);
                else
                    dfeel = mContext.getResources().getDrawable(R.drawable.ic_feel_s_happy);
                int feelw = dfeel.getIntrinsicWidth();
                int feelh = dfeel.getIntrinsicHeight();
                // The icon is centred at (3w/4, h/4), the top-right quarter. For example, with
                // w=100, h=80 and a 20x20 icon, the bounds are 65,10,85,30.
                dfeel.setBounds(width * 3 / 4 - feelw / 2, height / 4 - feelh / 2, width * 3 / 4 + feelw
                        / 2, height / 4 + feelh / 2);
                dfeel.draw(canvas);
            }

            if (mNote)
            {
                Drawable dnote = mContext.getResources().getDrawable(R.drawable.ic_his_s_note);
                int notew = dnote.getIntrinsicWidth();
                int noteh = dnote.getIntrinsicHeight();
                // The note icon is centred in the bottom-left quarter, below the label.
                dnote.setBounds(width / 4 - notew / 2, height * 3 / 4 - noteh / 2, width / 4 + notew
                        / 2, height * 3 / 4 + noteh / 2);
                dnote.draw(canvas);
            }

            // Only positive statuses draw the medicine icon in the bottom-right quarter; a
            // negative status skips it.
            if (mCheckStatus > 0)
            {
                Drawable dmed = mContext.getResources().getDrawable(
                        mCheckStatus == 1 ? R.drawable.ic_his_s_med : R.drawable.ic_his_s_allcheck);
                int medw = dmed.getIntrinsicWidth();
                int medh = dmed.getIntrinsicHeight();
                dmed.setBounds(width * 3 / 4 - medw / 2, height * 3 / 4 - medh / 2, width * 3 / 4
                        + medw / 2, height * 3 / 4 + medh / 2);
                dmed.draw(canvas);
            }
        }
    }

}
