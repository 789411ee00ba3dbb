/*
 * Draws a vertical column of letters and maps each touch's y position to one of them. Each time
 * the touched letter changes, it calls the listener and shows SideBarHintDialog. Every constructor
 * calls initAttributes, which reads the attributes once and falls back to resource defaults. The
 * chosen letter in selectedIndex drives the bold highlight in onDraw. dispatchTouchEvent handles
 * the whole gesture itself; on release or cancel it clears the selection, hides the hint and makes
 * the background transparent.
 */
package cn.selronix.common.ui.sidebar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.selronix.common.common.R;

/**
 * 字母索引侧边栏，触摸时回调所选字母并显示提示框
 */
public class IndexSideBar extends View {
    private CharSequence[] letters;
    private int textColor;
    private int selectTextColor;
    private float textSize;
    private Drawable background;
    /**
     * Created once per view in initAttributes and reused for every letter shown.
     */
    private SideBarHintDialog hintDialog;
    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept because initAttributes runs from the constructors and reads styled attributes through
     * it.
     */
    private final Context context;
    /**
     * -1 means no letter is selected. It is reset to -1 on ACTION_UP and ACTION_CANCEL.
     */
    private int selectedIndex = -1;

    public IndexSideBar(Context context) {
        super(context);
        this.context = context;
        // A null AttributeSet makes every lookup below fall back to the resource defaults.
        initAttributes(null);
    }

    public IndexSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
    }

    public IndexSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    private void initAttributes(AttributeSet attrs) {
        Resources res = getResources();

        CharSequence[] defLetters = res.getTextArray(R.array.dl_side_bar_def_list);
        int defSideBarTextColor = res.getColor(R.color.default_side_text_color);
        int defSideBarTextSelectColor = res.getColor(R.color.default_side_text_select_color);
        float defSideBarTextSize = res.getDimension(R.dimen.default_side_text_size);
        Drawable defSideBarBackground = res.getDrawable(R.drawable.default_side_background);
        int defDialogTextColor = res.getColor(R.color.default_dialog_text_color);
        float defDialogTextSize = res.getDimension(R.dimen.default_dialog_text_size);
        Drawable defDialogBackground = res.getDrawable(R.drawable.default_dialog_text_background);
        int defDialogWidth = res.getDimensionPixelSize(R.dimen.default_dialog_text_background_width);
        int defDialogHeight = res.getDimensionPixelSize(R.dimen.default_dialog_text_background_height);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndexSideBar);
        letters = ta.getTextArray(R.styleable.IndexSideBar_sideTextArray);
        // Falling back when the attribute gives an empty array keeps letters.length non-zero for
        // the divisions in onDraw and dispatchTouchEvent, as long as the default array is not
        // empty.
        if (letters == null || letters.length <= 0) {
            letters = defLetters;
        }
        textColor = ta.getColor(R.styleable.IndexSideBar_sideTextColor, defSideBarTextColor);
        selectTextColor = ta.getColor(R.styleable.IndexSideBar_sideTextSelectColor, defSideBarTextSelectColor);
        textSize = ta.getDimension(R.styleable.IndexSideBar_sideTextSize, defSideBarTextSize);
        background = ta.getDrawable(R.styleable.IndexSideBar_sideBackground);
        if (background == null) {
            background = defSideBarBackground;
        }

        int dialogTextColor = ta.getColor(R.styleable.IndexSideBar_dialogTextColor, defDialogTextColor);
        float dialogTextSize = ta.getDimension(R.styleable.IndexSideBar_dialogTextSize, defDialogTextSize);
        Drawable dialogTextBackground = ta.getDrawable(R.styleable.IndexSideBar_dialogTextBackground);
        if (dialogTextBackground == null) {
            dialogTextBackground = defDialogBackground;
        }
        int dialogTextBackgroundWidth = ta.getDimensionPixelSize(R.styleable.IndexSideBar_dialogTextBackgroundWidth, defDialogWidth);
        int dialogTextBackgroundHeight = ta.getDimensionPixelSize(R.styleable.IndexSideBar_dialogTextBackgroundHeight, defDialogHeight);
        hintDialog = new SideBarHintDialog(context, dialogTextBackgroundWidth, dialogTextBackgroundHeight, dialogTextColor, dialogTextSize, dialogTextBackground);

        // TypedArray instances are pooled, so it is recycled once all values have been read.
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a height of 540 with 27 letters gives rows of 20, and a height of 550
        // gives the same 20 with the last 10 pixels left blank.
        int singleHeight = height / letters.length;

        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        selectedPaint.setColor(selectTextColor);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setTypeface(Typeface.DEFAULT);
        selectedPaint.setFakeBoldText(true);

        for (int i = 0; i < letters.length; i++) {
            String letter = letters[i].toString();
            if (i == selectedIndex) {
                // The y value is the text baseline at the bottom of row i, so with rows of 20 the
                // first letter sits on y 20 and the last on y 540.
                canvas.drawText(letter, width / 2.0F - selectedPaint.measureText(letter) / 2.0F, singleHeight + (i * singleHeight), selectedPaint);
            } else {
                canvas.drawText(letter, width / 2.0F - paint.measureText(letter) / 2.0F, singleHeight + (i * singleHeight), paint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelected = this.selectedIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Unlike onDraw, this uses float division of the full height, e.g. y 100 on a 540-pixel
        // bar with 27 letters gives 5. The cast truncates toward zero, so a touch less than one
        // row above the top (y -10 gives -0.5) still maps to index 0.
        final int c = (int) (y / getHeight() * letters.length);

        // On release or cancel the background turns transparent, the selection is cleared and the
        // hint is hidden, so touching the same letter again fires the callback anew.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            selectedIndex = -1;
            invalidate();
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
        } else {
            // The background is set on every move, but only a change of letter triggers the
            // callback, the hint and the redraw, so dragging within one row fires nothing new.
            setBackground(background);
            // 小于0，说明点在了上边的空隙
            // 大于总的数量，说明点在了下边的空隙
            if (oldSelected != c && c >= 0 && c < letters.length) {
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters[c].toString());
                }
                if (hintDialog != null) {
                    hintDialog.showText(letters[c].toString());
                }

                selectedIndex = c;
                invalidate();
            }
        }
        // Consuming every event keeps the following moves and the release coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
