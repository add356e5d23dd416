/*
 * RecyclerView adapter that lists offline files, one inflated row each, showing the file's name
 * and its duration in seconds. Each bind sets a click handler that passes that row's
 * OfflineFileDTO to the FilesListener supplied to the constructor. The adapter reads the given
 * list directly for both count and items.
 */
package pt.iol.tviplayer.android.offline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pt.iol.tviplayer.android.R;

public class RecyclerViewAdapterOfflineContent extends RecyclerView.Adapter<RecyclerViewAdapterOfflineContent.ViewHolder>{

    // ---------------------------------------------------------------------------------------------
    // internal static classes
    // ---------------------------------------------------------------------------------------------

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView fileName;
        TextView fileDuration;

        /**
         * Looks up the two text views once per holder, so each rebind only sets text.
         */
        ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.video_name);
            fileDuration = itemView.findViewById(R.id.video_duration);
        }

        void setData(OfflineFileDTO dto){
            fileName.setText(dto.getName());
            // Converts milliseconds to whole seconds, dropping any remainder: 90500 ms becomes
            // "90seg".
            fileDuration.setText(TimeUnit.MILLISECONDS.toSeconds(dto.getDuration()) + "seg");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------------------------

    List<OfflineFileDTO> files;

    /**
     * Given to the constructor and called on every row click with that row's file.
     */
    FilesListener listener;

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    public RecyclerViewAdapterOfflineContent(List<OfflineFileDTO> files, FilesListener listener) {
        // The list is stored as passed, so any change to it after this point needs a notify call
        // to reach the view.
        this.files = files;
        this.listener = listener;
    }

    // ---------------------------------------------------------------------------------------------
    // RecyclerView.Adapter
    // ---------------------------------------------------------------------------------------------

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_content_row, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfflineFileDTO file = files.get(position);
        holder.setData(file);
        // The lambda captures the file bound now, so a recycled holder reports whichever file was
        // bound to it last.
        holder.itemView.setOnClickListener(v -> listener.onclick(file));
    }

    @Override
    public int getItemCount() {
        // The count is read from the stored list at call time, so files must not be null.
        return files.size();
    }


    /**
     * Receives the OfflineFileDTO of the row that was tapped.
     */
    public interface FilesListener {
        void onclick(OfflineFileDTO file);
    }
}
