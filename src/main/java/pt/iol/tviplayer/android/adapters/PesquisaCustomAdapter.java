/*
 * Base for the search adapters. The constructor captures the inflater and fonts, detects the
 * device class, and from that derives the column width, image height and placeholder. Subclasses
 * call bindCardView to fill a card through a ViewHolder stored in the view's tag: a Glide cover, a
 * relative date, a duration, a program title and a title. Every text setter goes through
 * setTextOrHide, which hides the view for null text or for "Programa a Designar". getCount and
 * getItem read the items list handed to the constructor.
 */
package pt.iol.tviplayer.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.new_models.Multimedia;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public abstract class PesquisaCustomAdapter<T> extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public Resources resources;
	/**
	 * This is the caller's list reference, not a copy, so the caller's changes show up after a
	 * notify call.
	 */
	public final List items;
	
	public boolean isSevenInchTablet;

	public boolean isTablet;

	public boolean isLargeScreen;
	public int columnWidth;
	public int imageHeight;
	public Typeface defaultTypeface;
	public Typeface secondaryTypeface;
	public boolean isGridMode;
	public int blueColor;
	public int redColor;
	public Typeface tertiaryTypeface;
	public Typeface quaternaryTypeface;
	
	/**
	 * Static formatter shared by every instance. It uses the Portuguese locale and gives a short
	 * weekday, the day, a short month name and the year.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
	public int placeholderDrawable;

	public final long oneMonthAgoMillis;

	public PesquisaCustomAdapter(Context context, List items,
								 boolean isGridMode) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();
		this.items = items;

		defaultTypeface = Utils.getLightFont(context);
		secondaryTypeface = Utils.getClipFont(context);
		tertiaryTypeface = Utils.getRegularFont(context);
		quaternaryTypeface = Utils.getMonospaceFont(context);

		isTablet = context.getResources().getBoolean(R.bool.tablet_full);
		isSevenInchTablet = context.getResources().getBoolean(R.bool.tablet_seven);
		isLargeScreen = isSevenInchTablet || isTablet;
		this.isGridMode = isGridMode;

		// Column widths: a full tablet uses 1/4 of the screen in grid mode and 1/3 otherwise. A
		// seven-inch tablet uses 2/7 in grid mode and 1/3 otherwise. A phone uses the full width.
		// Because the division comes first, a 1400px seven-inch grid gives (1400/7)*2 = 400.
		if (isTablet) {
			if (isGridMode) {
				columnWidth = Utils.getScreenWidth((Activity) context) / 4;
			} else {
				columnWidth = Utils.getScreenWidth((Activity) context) / 3;
			}
		} else if (isSevenInchTablet) {
			if (isGridMode) {
				columnWidth = (Utils.getScreenWidth((Activity) context) / 7) * 2;
			} else {
				columnWidth = Utils.getScreenWidth((Activity) context) / 3;
			}
		} else {
			columnWidth = Utils.getScreenWidth((Activity) context);
		}

		imageHeight = Utils.calculateVideoHeight((Activity) context, columnWidth);

		blueColor = context.getResources().getColor(R.color.azul);
		redColor = context.getResources().getColor(R.color.vermelho);

		// The dark placeholder is used only for grids on large screens.
		if (isLargeScreen && isGridMode) {
			placeholderDrawable = R.drawable.cinza_preto;
		} else {
			placeholderDrawable = R.drawable.cinza_placeholdervideos;
		}

		final Calendar oneMonthFromNow = Calendar.getInstance();
		// This steps the month back by one and leaves the day and time unchanged. Calendar is
		// lenient by default, so in January this rolls back to December of the previous year.
		oneMonthFromNow.set(Calendar.MONTH, oneMonthFromNow.get(Calendar.MONTH) - 1);

		oneMonthAgoMillis = oneMonthFromNow.getTimeInMillis();
	}

	public String capitalize(String date) {
		// Lowercases the text in the Portuguese locale and then capitalises the first character.
		// An empty string throws, because there is no character 0.
		StringBuilder sb = new StringBuilder(date.toLowerCase(new Locale("PT")));
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	public String formatRelativeDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		// add rolls back across the year, so on 1 January yesterday is 31 December of the previous
		// year. The comparisons below therefore still match.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		// Both compare the year and the day of year.
		if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			return "Hoje";
		} else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
			return "Ontem";
		} else {
			return capitalize(dateFormat.format(new Date(time)));
		}

	}

	public String formatDuration(int seconds) {
		// A zero duration returns null, which makes setSecondaryText hide the duration view.
		if (seconds == 0) {
			return null;
		}
		// Example: 3725 seconds gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 5 seconds, so
		// "01:02:05".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		return "" + String.format(Locale.getDefault(),"%02d:%02d:%02d", hours, minutes, seconds);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View bindCardView(View convertView, ViewGroup parent, Multimedia item) {
		// The views are looked up only when the card is inflated. Recycled cards reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pesquisa_card, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.vc_capa);
			holder.durationView = (TextView) convertView.findViewById(R.id.vc_duracao);
			holder.dateView = (TextView) convertView.findViewById(R.id.vc_data);
			holder.programTitleView = (TextView) convertView.findViewById(R.id.vc_tituloprograma);
			holder.titleView = (TextView) convertView.findViewById(R.id.vc_video_titulo);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The null checks let layouts that lack some of these views still bind.
		if (holder.cover != null) {
			loadCover(item, 400, holder.cover);
		}
		if (holder.dateView != null) {
			setDefaultText(holder.dateView, formatRelativeDate(item.getDate()));
			holder.dateView.setTypeface(Utils.getLightFont(context));
		}
		if (holder.durationView != null) {
			setSecondaryText(holder.durationView, formatDuration(item.getDuration()));
		}
		if (holder.programTitleView != null) {
			setSecondaryText(holder.programTitleView, item.getProgramTitle());
			holder.programTitleView.setTypeface(Utils.getSemiBoldFont(context));
		}
		if (holder.titleView != null) {
			setDefaultText(holder.titleView, item.getTitle());
			holder.titleView.setTypeface(Utils.getRegularFont(context));
		}

		return convertView;
	}

	/**
	 * When there is a cover, its path is formatted for the crop width and the placeholder shows
	 * while it loads. When there is none, the placeholder drawable itself is loaded, with
	 * cinza_preto as the fallback.
	 */
	public void loadCover(Multimedia item, int cropWidth, ImageView imageView) {
		if (item.getCover() != null) {
			Glide.with(context)
					.load(IOLService2Volley.formatPath(context, item.getCover(), cropWidth))
					.placeholder(placeholderDrawable)
					.into(imageView);
		} else {
			Glide.with(context)
					.load(placeholderDrawable)
					.placeholder(R.drawable.cinza_preto)
					.into(imageView);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position equal to the size returns the last item. With an empty list, items.get(0)
		// throws.
		if (position == items.size() && items.size() > 0) {
			return items.get(position - 1);
		}
		return items.get(position);
	}

	public void setDefaultText(TextView textView, String text) {
		setTextOrHide(textView, text, defaultTypeface);
	}

	public final void setTextOrHide(TextView textView, String text, Typeface typeface) {
		// The comparison ignores case. A hidden view is made visible again the next time it gets
		// text.
		if (text == null || text.equalsIgnoreCase("Programa a Designar")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setTypeface(typeface);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public void setSecondaryText(TextView textView, String text) {
		setTextOrHide(textView, text, tertiaryTypeface);
	}

	public void setTitleText(TextView textView, String cardTitle) {
		// The semi-bold font is fetched on every call.
		setTextOrHide(textView, cardTitle, Utils.getSemiBoldFont(context));
	}
	
	/**
	 * Caches a card's child views so that rebinding skips findViewById.
	 */
	public static class ViewHolder	{
		public TextView titleView;
		public TextView programTitleView;
		public TextView dateView;
		public TextView durationView;
		public ImageView cover;
	}
}
