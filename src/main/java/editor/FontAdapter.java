/*
 * Fills a list widget with one TextView per Typeface in the caller's list, each showing the same
 * sample string in white at 18 sp with 8 dp padding. The items are the Typeface objects
 * themselves, and the ids are their positions.
 */
package editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows the same sample text once in each font. */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Typeface> fonts;
    private final String sample;

    public FontAdapter(Context context, ArrayList<Typeface> fonts, String sample) {
        this.context = context;
        this.fonts = fonts;
        this.sample = sample;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused and fully reset, so none of its earlier font or text
        // carries over.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // At density 2.0 the padding is 16 px on every side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.WHITE);
        view.setTypeface(fonts.get(position));
        view.setText(sample);
        return view;
    }
}
