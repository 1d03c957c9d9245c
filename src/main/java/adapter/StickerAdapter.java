/*
 * Fills a list widget with square image cells, one for each drawable resource id in the caller's
 * list, set straight from resources. Positions also serve as item ids.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** The sticker drawables, one image each. */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> stickers;

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 56 dp converted to pixels. At density 3.0 a cell is 168 px square with 21 px padding
        // (size / 8).
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        // The Integer is unboxed into a resource id, so a null entry in the list throws a
        // NullPointerException here.
        view.setImageResource(stickers.get(position));
        return view;
    }
}
