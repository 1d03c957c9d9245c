/*
 * Binds a RecyclerView grid of saved pictures, given as file paths; Glide loads each file into its
 * cell. Taps on a picture or on its delete control are passed to the AlbumListener with the cell's
 * current position. The adapter keeps the caller's list, not a copy, so the caller changes that
 * list and then calls refresh.
 */
package autobackground.cutout.Splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import autobackground.changer.cutout.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The album's grid: each saved picture with a delete control.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    private final Context context;
    private final ArrayList<String> paths;
    private final AlbumListener listener;

    public interface AlbumListener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    public AlbumAdapter(Context context, ArrayList<String> paths, AlbumListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    /** Redraws the grid after the list changed. */
    public void refresh() {
        // notifyDataSetChanged rebinds every visible cell without item animations, so it works for
        // any kind of change to the list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated cell is not attached to the parent, because the RecyclerView adds it
        // itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Glide.with(context).load(new File(paths.get(position))).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a cell shifted by an insert or delete
                // reports its current index. It can be RecyclerView.NO_POSITION (-1) while a
                // change is not yet laid out.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View delete;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.imgAlbum);
            delete = view.findViewById(R.id.txtDelete);
        }
    }
}
