/*
 * Feeds search-result videos into a five-column grid of cards and asks its listener for more
 * results as the user scrolls near the end.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.listeners.RefreshListener;
import pt.iol.tviplayer.android.utils.Utils;

public class PesquisaVideosAdapter extends PesquisaCustomAdapter<Multimedia> {
    private final RefreshListener refreshListener;

    public PesquisaVideosAdapter(Context context, List<Multimedia> videos, RefreshListener refreshListener) {
        super(context, videos, false);
        this.refreshListener = refreshListener;

        // No grid há 5 imagens por linha
        int columns = 5;
        // Column width is the screen width split five ways, so 1280 px gives 256 px per column;
        // the context must be an Activity for this cast.
        columnWidth = Utils.getScreenWidth((Activity) context) / columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refresh fires whenever the third-from-last position is bound, for example position 17 of
        // 20. It can fire again if that row is rebound, and never fires with fewer than three
        // items.
        if(position == getCount() - 3){
            refreshListener.refresh();
        }
        return bindCardView(convertView, parent, (Multimedia) getItem(position));
    }

}
