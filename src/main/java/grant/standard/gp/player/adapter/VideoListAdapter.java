/*
 * Shows a list of file path strings as cards in a RecyclerView, each giving the file's name, full
 * path and size. The row count is one more than the list, and that surplus row is bound with its
 * card hidden. Tapping a card blinks it for 50 ms, then starts GpPlayerActivity with the path as a
 * file URI. Each adapter creates its own LibVLC when constructed and releases it when detached
 * from its RecyclerView.
 */
package grant.standard.gp.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import grant.standard.gp.player.GpPlayerActivity;
import grant.standard.gp.player.R;
import grant.standard.gp.player.utility.FileUtility;
import grant.standard.gp.player.utility.PreferenceUtility;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    Context context = null;
    ArrayList<String> files = null;
    LibVLC lib_vlc = null;
    RecyclerView rv;


    public VideoListAdapter(Context context, ArrayList<String> files){

        this.files = files;
        this.context = context;

        // Owned by this adapter alone and released in onDetachedFromRecyclerView.
        lib_vlc = new LibVLC(context);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        this.rv = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

        super.onDetachedFromRecyclerView(recyclerView);
        // A new adapter replaces this one on each scan or search, so its LibVLC is released here.
        lib_vlc.release();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        CardView cv = null;
        ImageView file_image = null;
        TextView file_name = null;
        TextView file_path = null;
        TextView file_size = null;

        ViewHolder(View itemView) {

            super(itemView);

            cv = itemView.findViewById(R.id.cv);

            file_image = itemView.findViewById(R.id.file_image);

            file_name = itemView.findViewById(R.id.file_name);
            file_size = itemView.findViewById(R.id.file_size);
            file_path = itemView.findViewById(R.id.file_path);
        }

    }

    @Override
    public  VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
        return new VideoListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VideoListAdapter.ViewHolder holder, int position) {


        // The extra row from getItemCount has position files.size() and takes the else branch;
        // INVISIBLE keeps its space in the layout.
        if(position < files.size()){

            holder.cv.setVisibility(View.VISIBLE);

            final String FILE_PATH = files.get(position);

            // For "/sdcard/Movies/a.mp4" this gives "a.mp4"; a path with no slash makes
            // lastIndexOf return -1, so the whole path is used.
            String FILE_NAME = FILE_PATH.substring(FILE_PATH.lastIndexOf("/") + 1);

            holder.file_name.setText(FILE_NAME);

            holder.file_path.setText(FILE_PATH);

            holder.file_size.setText(FileUtility.getFileSize(FILE_PATH));

            // The listener captures this row's final FILE_PATH; rebinding a recycled holder sets a
            // new listener, so the card never keeps an earlier row's path.
            holder.cv.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    v.setVisibility(View.INVISIBLE);

                    // The Handler is tied to the looper of the thread calling onClick, the main
                    // thread, so the delayed work also runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            v.setVisibility(View.VISIBLE);

                            String uri = FILE_PATH;
                            if(!uri.startsWith("file:")) {
                                uri = "file://" + uri;
                            }

                            // The saved -1 and the URI extra share the SELECTED_FILE key, one in
                            // preferences and one in the launch intent.
                            PreferenceUtility.saveIntegerPrefrence(context, GpPlayerActivity.SELECTED_FILE, -1);
                            context.startActivity(new Intent(context, GpPlayerActivity.class).putExtra(GpPlayerActivity.SELECTED_FILE, uri));
                        }
                    }, 50);
                }
            });
        }
        else{
            holder.cv.setVisibility(View.INVISIBLE);
        }
    }

    // One extra, invisible item at the end of the list
    @Override
    public int getItemCount() {
        return files.size() + 1;
    }

    /**
     * Only swaps the list reference; the RecyclerView redraws nothing until one of the adapter's
     * notify methods is called.
     */
    public void setFiles( ArrayList<String> files){
        this.files = files;
    }


}
