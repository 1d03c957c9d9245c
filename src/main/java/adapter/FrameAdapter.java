/*
 * Fills a list widget with square image cells, one for each URL string in the caller's list, and
 * loads each image through Glide. The count, the items and the ids all read that same list, so an
 * item's id is simply its position.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** The background frames, each preview loaded from its URL. */
public class FrameAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> urls;

    public FrameAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an ImageView; any other kind of view is
        // replaced with a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 64 dp converted to pixels. At density 2.0 a cell is 128 px square with 8 px padding
        // (size / 16).
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setPadding(size / 16, size / 16, size / 16, size / 16);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(urls.get(position)).into(view);
        return view;
    }
}
