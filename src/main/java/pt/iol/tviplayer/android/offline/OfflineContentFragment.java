/*
 * Fragment that implements FilesListener, so it can act as the click target for offline file rows
 * and receives the tapped OfflineFileDTO through onclick.
 */
package pt.iol.tviplayer.android.offline;

import androidx.fragment.app.Fragment;

public class OfflineContentFragment  extends Fragment implements RecyclerViewAdapterOfflineContent.FilesListener {


    // ---------------------------------------------------------------------------------------------
    // Hooks
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onclick(OfflineFileDTO file) {

    }
}
