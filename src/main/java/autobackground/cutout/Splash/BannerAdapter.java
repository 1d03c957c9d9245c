/*
 * Gives a ViewPager one inflated page for each NativeAdItem: its title, description and button
 * text are filled in, and its banner and icon images are loaded through Glide. Each page view is
 * also the key object returned from instantiateItem. That is why isViewFromObject compares by
 * identity and destroyItem removes the object as a view. When no app can open the store link, a
 * toast is shown instead of the page failing.
 */
package autobackground.cutout.Splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import autobackground.changer.cutout.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The house-ad pages of the home screen's pager; a tap on a page opens the advertised app's store
 * page.
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<NativeAdItem> items;

    public BannerAdapter(Context context, ArrayList<NativeAdItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final NativeAdItem item = items.get(position);
        // The page is inflated without being attached and is then added to the container
        // explicitly, as PagerAdapter expects.
        View page = LayoutInflater.from(context).inflate(R.layout.banner_page, container, false);
        ((TextView) page.findViewById(R.id.txtTitle)).setText(item.title);
        ((TextView) page.findViewById(R.id.txtDesc)).setText(item.description);
        ((TextView) page.findViewById(R.id.txtButton)).setText(item.button);
        Glide.with(context).load(item.banner).into((ImageView) page.findViewById(R.id.imgBanner));
        Glide.with(context).load(item.icon).into((ImageView) page.findViewById(R.id.imgIcon));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an installed store app handles the market: scheme; without one,
                    // startActivity throws ActivityNotFoundException.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.appPackage)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The pager passes back the object that instantiateItem returned, which is the page view
        // itself.
        container.removeView((View) object);
    }
}
