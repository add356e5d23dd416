/*
 * ViewPager adapter for a carousel of DestaqueItem highlights; each page shows a cover, a shadowed
 * title and an optional program logo. Pages are inflated on demand in instantiateItem, added to
 * the container and returned as their own key. isViewFromObject therefore compares by identity,
 * and destroyItem just removes the view. The item list is a private copy that replaceItems refills
 * in place. Because getItemPosition always answers POSITION_NONE, each refresh makes the pager
 * rebuild every page from the new list.
 */
package pt.iol.tviplayer.android.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.new_models.DestaqueItem;
import pt.iol.tviplayer.android.MainActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;
import pt.iol.tviplayer.android.videos.PositionedCropTransformation;

import timber.log.Timber;

public class DestaquesAdapter extends PagerAdapter {
    public List<DestaqueItem> items;
    public LayoutInflater inflater;
    public MainActivity activity;
    public Context context;
    public Typeface titleTypeface;
    public Typeface bodyTypeface;
    public int shadowColor;

    public DestaquesAdapter(MainActivity activity, List<DestaqueItem> items) {
        this.context = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        // Copying means later changes to the caller's list reach the pager only through
        // replaceItems.
        this.items = new ArrayList<>(items);

        this.titleTypeface = Utils.getLightFont(context);
        this.bodyTypeface = Utils.getRegularFont(context);
        this.shadowColor = context.getResources().getColor(R.color.preto);
    }

    public final void setShadowText(View view, int textResId, String text) {
        TextView textView = (TextView) view.findViewById(textResId);
        // Draws a black shadow with a 1 px radius, offset one pixel right and down, and uses the
        // medium font rather than the titleTypeface field.
        textView.setShadowLayer(1, 1, 1, shadowColor);
        textView.setTypeface(Utils.getMediumFont(context));
        textView.setText(text);
    }

    /**
     * Clears and refills the same list object, so the adapter's reference never changes;
     * notifyDataSetChanged, together with POSITION_NONE, then discards the old pages.
     */
    public void replaceItems(List<DestaqueItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every page tells ViewPager that no page keeps its position,
        // so all pages are destroyed and re-created on each data change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rootView = inflater.inflate(R.layout.destaques_row, container, false);
        final DestaqueItem item = items.get(position);

        if (item == null)
            return null;

        final ImageView imageView = (ImageView) rootView.findViewById(R.id.dr_capa);
        // Without a cover no image is requested and the view keeps its layout default; on tablets
        // the load also applies a PositionedCropTransformation.
        if (item.getCover() != null)

            if (activity.isTablet())
                Glide.with(context).load(item.getCover()).placeholder(R.drawable.preto_selected).transform(new PositionedCropTransformation(activity,0.5f,0.0f)).into(imageView);
            else
             Glide.with(context).load(item.getCover()).placeholder(R.drawable.preto_selected).into(imageView);
        if (item.getTitle() != null)
            setShadowText(rootView, R.id.dr_titulo, item.getTitle());

        // The action depends on getTipoDestaque, ignoring case. PROGRAMA opens the program, VOD
        // checks video access, LINK opens the id as a URI and LIVE checks the channel's access.
        // Any other type, or a null type, makes the click do nothing.
        rootView.setOnClickListener(v -> {
            Context context = v.getContext();
            Timber.d(" ---- ONCLICK .... ");

            if (item.getTipoDestaque() != null) {
                if ("PROGRAMA".equalsIgnoreCase(item.getTipoDestaque()))
                    Utils.openProgramActivity(context, item.getId(), true, false, null);
                else if ("VOD".equalsIgnoreCase(item.getTipoDestaque()))
                    Utils.checkVodAccess(context, item.getId(), item.getProgramId(), true, false, false);
                else if ("LINK".equalsIgnoreCase(item.getTipoDestaque())) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getId()));
                        // The link is launched with the clicked view's context, and nothing is
                        // started when that context is null.
                        if (context != null) {
                            context.startActivity(intent);
                        }
                    }
                    catch (ActivityNotFoundException notFound) {
                        // No app can open the link; ignore the click.
                    }

                }
                else if ("LIVE".equalsIgnoreCase(item.getTipoDestaque()))
                    Utils.checkAccess(context, item.getId());

            }

        });

        final ImageView programIconImageView = (ImageView) rootView.findViewById(R.id.dr_capaprograma);
        // A null or empty logo URL hides the logo view entirely instead of showing a placeholder.
        if (item.getLogoProgramaSvg() != null && !item.getLogoProgramaSvg().isEmpty())
            Glide.with(context).load(item.getLogoProgramaSvg()).placeholder(R.drawable.preto_selected).into(programIconImageView);
        else
            programIconImageView.setVisibility(View.GONE);
        container.addView(rootView, 0);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
