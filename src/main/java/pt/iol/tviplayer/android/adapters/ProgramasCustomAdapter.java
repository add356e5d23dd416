/*
 * Base for the programme list and grid adapters: it holds the context, an inflater, a light
 * typeface and a cover size derived from the screen width, and it loads cover images into
 * ImageViews with Glide. Subclasses inflate their own layouts in getView and call loadCover for
 * Programa items or loadPortraitCover for NewProgramModel items.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.new_models.NewProgramModel;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class ProgramasCustomAdapter<T> extends ArrayAdapter<T> {
    public Context context;
    public Typeface typeface;
    public boolean large;
    public int coverSize;
    public LayoutInflater inflater;

    /**
     * context must be an Activity because the cover size comes from casting it; any other Context
     * throws ClassCastException.
     */
    public ProgramasCustomAdapter(final Context context, final List objects, final boolean large) {
        super(context, R.layout.programalist_card, objects);
        this.large = large;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = Utils.getLightFont(context);
        // Large layouts fit five covers across and others three: on a screen 1080 pixels wide,
        // coverSize is 216 or 360.
        if (large) {
            coverSize = Utils.getScreenWidth((Activity) context) / 5;
        } else {
            coverSize = Utils.getScreenWidth((Activity) context) / 3;
        }
    }

    /**
     * Uses getCapa2 if present, otherwise getCapa, each path formatted for coverSize; with
     * neither, the grey drawable itself is loaded, so a recycled view drops its old image.
     */
    public void loadCover(final Programa programa, final ImageView imageView) {
        if (programa.getCapa2() != null) {
            Glide.with(context).load(IOLService2Volley.formatPath(context, programa.getCapa2().getCaminhoAbsoluto(), coverSize))
                    .placeholder(R.drawable.cinza_preto).into(imageView);
        } else if (programa.getCapa() != null) {
            Glide.with(context).load(IOLService2Volley.formatPath(context, programa.getCapa().getCaminhoAbsoluto(), coverSize))
                    .placeholder(R.drawable.cinza_preto).into(imageView);
        } else {
            Glide
                    .with(context)
                    .load(R.drawable.cinza_preto)
                    .placeholder(R.drawable.cinza_preto)
                    .into(imageView);
        }
    }

    public void loadPortraitCover(final NewProgramModel programa, final ImageView imageView) {
        // A null programme leaves the ImageView untouched.
        if (programa != null) {
            final String url = programa.getPortraitCover();
            Glide.with(context).load(IOLService2Volley.formatPath(context, url, coverSize))
                    .placeholder(R.drawable.cinza_preto).into(imageView);
        }
    }
}
