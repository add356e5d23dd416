/*
 * Custom checkbox row built by inflating areapessoal_checkbox into this RelativeLayout. A click
 * anywhere on the inflated row flips the checked flag and swaps the button drawable between check
 * and transparente. It then reports the new state to the OnAPCheckBoxChanged listener, if one is
 * set. setChecked on its own changes the flag and drawable without calling the listener, so
 * programmatic changes stay silent. setCheckWarning shows or hides the frame with a warning shape.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.listeners.OnAPCheckBoxChanged;

public class AreaPessoalCheckBox extends RelativeLayout {

	public View rootView;
	public TextView textView;
	public ImageView button;
	public FrameLayout frameLayout;
	public boolean checked = false;
	public OnAPCheckBoxChanged listener;

	/**
	 * Only the XML-inflation constructor exists, and it builds all child views at once, so every
	 * field below is set before any setter can be called.
	 */
	public AreaPessoalCheckBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Static accessors used by the anonymous click listener to read this instance's state.
	 */
	public static boolean readChecked(final AreaPessoalCheckBox box) {
		return box.checked;
	}

	public static OnAPCheckBoxChanged getListener(final AreaPessoalCheckBox box) {
		return box.listener;
	}

	public final void initViews() {

		final LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.areapessoal_checkbox, null);

		button = rootView.findViewById(R.id.apcb_button);
		// The listener is on the whole inflated row, not just the button image, so tapping the
		// text also toggles.
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The state is flipped first, so the listener receives the new value: unchecked
				// becomes checked and reports true.
				setChecked(!readChecked(AreaPessoalCheckBox.this));

				if (getListener(AreaPessoalCheckBox.this) != null) {
					getListener(AreaPessoalCheckBox.this)
							.onCheckedChanged(readChecked(AreaPessoalCheckBox.this));
				}
			}
		});
		// Matches the initial checked=false state.
		button.setBackgroundResource(R.drawable.transparente);

		textView = rootView.findViewById(R.id.apcb_text);
		textView.setTypeface(Utils.getLightFont(this.getContext()));
		frameLayout = rootView.findViewById(R.id.apcb_frame);

		addView(rootView);

	}

	public boolean isChecked() {
		return checked;
	}

	public ImageView getButton() {
		return this.button;
	}

	public FrameLayout getFrameLayout() {
		return this.frameLayout;
	}

	public TextView getTextView() {
		return this.textView;
	}

	public void setBackground(final int resid) {
		rootView.setBackgroundResource(resid);
	}

	public void setButtonBackground(final int resid) {
		// A resource id of 0 is ignored and the current drawable stays; the next setChecked
		// replaces whatever is set here.
		if (resid == 0) {
			return;
		}
		button.setBackgroundResource(resid);
	}

	/**
	 * Shows the warning frame in case of warning, hides it otherwise.
	 * 
	 * @param warning
	 */
	public void setCheckWarning(final boolean warning) {
		if (warning) {
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout
					.setBackgroundResource(R.drawable.checkbox_warning_shape);
		} else {
			frameLayout.setVisibility(View.GONE);
		}
	}

	public void setChecked(final boolean newChecked) {
		this.checked = newChecked;

		if (this.checked) {
			button.setBackgroundResource(R.drawable.check);
		} else {
			button.setBackgroundResource(R.drawable.transparente);
		}
	}

	public void setOnAPCheckBoxChanged(final OnAPCheckBoxChanged listener) {
		this.listener = listener;
	}

	public void setText(final String str) {
		textView.setText(str);
	}

	public void setTextColor(final int color) {
		textView.setTextColor(color);
	}

	public void setTextSize(final float fPixels) {
		// The single-argument TextView.setTextSize treats the value as scaled pixels (sp),
		// whatever the parameter name says.
		textView.setTextSize(fPixels);
	}

	public void setText(final Spanned string) {
		textView.setText(string);

	}

	public void setText(final int idResource) {
		textView.setText(idResource);
	}
}
