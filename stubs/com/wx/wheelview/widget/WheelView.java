// Stand-in for the WheelView library com.wx.wheelview (not served by any registry): a small working wheel, a list
// whose row in the middle is the chosen one (the holo skin draws its border lines); a row is chosen by scrolling it
// to the middle or by tapping it.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin { Common, Holo, None }

    public static class WheelViewStyle {
        public int holoBorderColor = -1;
        public int selectedTextSize = -1;
        public float selectedTextZoom = -1;
        public int selectedTextColor = -1;
    }

    public interface OnWheelItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private List<T> data;
    private BaseWheelAdapter<T> adapter;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private boolean clickable;
    private int selected = -1;
    private OnWheelItemClickListener<T> clickListener;
    private OnWheelItemSelectedListener<T> selectedListener;
    private final Paint border = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickable && clickListener != null) {
                    clickListener.onItemClick(position, data.get(position));
                }
                setSelection(position);
                select(position);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && getChildCount() > 0) {
                    select(pointToPosition(getWidth() / 2, getHeight() / 2));
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setWheelData(List<T> data) {
        this.data = data;
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setWheelClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setLoop(boolean loop) {
        // one pass through the rows: a loop is not drawn
    }

    /**
     * Only holoBorderColor is read from the style. The selected row's text size, zoom and colour
     * stay as the adapter made them, whereas the library restyles the selected row.
     */
    public void setStyle(WheelViewStyle style) {
        this.style = style;
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.setData(data);
        setAdapter(adapter);
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        selectedListener = listener;
    }

    private void select(int position) {
        if (position == INVALID_POSITION || position == selected) {
            return;
        }
        selected = position;
        if (selectedListener != null) {
            selectedListener.onItemSelected(position, data.get(position));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo && getChildCount() > 0) {
            int row = getChildAt(0).getHeight();
            border.setColor(style.holoBorderColor);
            canvas.drawLine(0, (getHeight() - row) / 2f, getWidth(), (getHeight() - row) / 2f, border);
            canvas.drawLine(0, (getHeight() + row) / 2f, getWidth(), (getHeight() + row) / 2f, border);
        }
    }
}
