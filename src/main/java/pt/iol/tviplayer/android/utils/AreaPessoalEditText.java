/*
 * Text-field wrapper that inflates areapessoal_edittext into this RelativeLayout and exposes its
 * EditText, a warning frame and a check label. A watcher added in initViews sets the edited flag
 * on every text change, including calls to setEditTextText. The flag is cleared only through
 * setEditTextChanged. Password mode is opt-in: setPasswordField locates the visibility icon. From
 * then on, each tap on that icon flips passwordVisible and reapplies the input type and icon
 * through updatePasswordInput.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.iol.tviplayer.android.R;

public class AreaPessoalEditText extends RelativeLayout {

	public View rootView;
	public EditText editText;
	public ImageView passwordIcon;
	public boolean passwordVisible = false;
	public Typeface editTypeface;
	public Typeface checkTypeface;
	public TextView checkTextView;
	public FrameLayout frameLayout;
	public boolean edited = false;
	public final int backgroundResource;

	public void addTextWatcher(final TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public boolean isEdited() {
		return edited;
	}

	/**
	 * The constructor builds all child views, so the getters and setters can be used right after
	 * inflation.
	 */
	public AreaPessoalEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		backgroundResource = R.drawable.search_background;
		initViews();
	}

	public final void initViews() {
		// Both fonts are kept in fields so updatePasswordInput can reapply the light font after
		// changing the input type.
		editTypeface = Utils.getLightFont(this.getContext());
		checkTypeface = Utils.getClipFont(this.getContext());
		final LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.areapessoal_edittext, null);

		frameLayout = rootView.findViewById(R.id.apett_frame);

		editText = rootView.findViewById(R.id.apett_edittext);
		editText.setTypeface(editTypeface);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
				// Any change, typed or set in code, marks the field as edited; removing text
				// counts as well.
				setEditedFlag(AreaPessoalEditText.this, true);
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}
		});

		checkTextView = rootView.findViewById(R.id.apett_check);
		checkTextView.setTypeface(checkTypeface);

		addView(rootView);
	}

	public EditText getEditText() {
		return editText;
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setEditTextBackground(final int resid) {

	}

	public void setEditTextBorderColor(final int color) {

	}

	public void setEditTextChanged(final boolean edited) {
		this.edited = edited;
	}

	public void setEditTextColor(final int color) {
		editText.setTextColor(color);
	}

	public void setEditTextHint(final int resid) {
		editText.setHint(resid);
	}

	public void setEditTextHintColor(final int hintColor) {
		editText.setHintTextColor(hintColor);
	}

	public void setEditTextInputType(final int typeVariation) {
		editText.setInputType(typeVariation);
		// Moving the selection to the text length puts the cursor at the end after the input type
		// changes.
		editText.setSelection(editText.getText().length());
	}

	public void setEditTextOnFocusChangeListener(
			final OnFocusChangeListener clickListener) {
		editText.setOnFocusChangeListener(clickListener);
	}

	public void setEditTextSize(final float fPixels) {
		// Unlike plain setTextSize, the unit is stated explicitly as sp.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fPixels);
	}

	public void setEditTextText(final String text) {
		// A null argument leaves the current text, and therefore the edited flag, untouched.
		if (text == null) {
			return;
		}
		editText.setText(text);
	}

	public void setPasswordField(final boolean visibility) {
		// passwordIcon is assigned only here, so this call must come before updatePasswordInput or
		// an icon tap. It is found through this layout, which contains rootView once initViews has
		// added it.
		passwordIcon = findViewById(R.id.apr_passvisible);
		passwordIcon.setVisibility(View.VISIBLE);
		passwordIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setPasswordVisible(AreaPessoalEditText.this,
						!isPasswordVisible(AreaPessoalEditText.this));
				refreshPasswordInput(AreaPessoalEditText.this);
			}
		});
		// The left padding is 10 and the right padding 44, both scaled with Utils.scaleByDensity,
		// leaving more room on the side where the icon sits.
		editText
				.setPadding((int) Utils.scaleByDensity(10.0F, this.getContext()),
						0, (int) Utils.scaleByDensity(44.0F, this.getContext()), 0);

		// The requested initial visibility is stored first, so the updatePasswordInput call below
		// shows it at once.
		passwordVisible = visibility;
		updatePasswordInput();
	}

	public final void updatePasswordInput() {
		// Visible mode shows plain text without suggestions and the iconpassoff image. Hidden mode
		// uses the password variation, which masks characters, and shows iconpasson.
		if (passwordVisible) {
			passwordIcon.setBackgroundResource(R.drawable.iconpassoff);
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			passwordIcon.setBackgroundResource(R.drawable.iconpasson);
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type to a password variation can swap the typeface, so the light font
		// is set again; the cursor then goes back to the end.
		editText.setTypeface(editTypeface);
		editText.setSelection(editText.getText().length());
	}

	public void setEditTextTypeface(final Typeface typeface) {
		editText.setTypeface(typeface);
	}

	public void setEditTextWarning(final boolean warning) {
		if (warning) {
			frameLayout.setVisibility(View.VISIBLE);
			frameLayout.setBackgroundResource(R.drawable.login_warning);
		} else {
			frameLayout.setVisibility(View.GONE);
		}
		// Either way the check label is hidden, so a warning update always clears it.
		checkTextView.setVisibility(View.GONE);
	}

	/**
	 * Static helpers that let the anonymous listeners change this instance; each setter returns
	 * the value it stored.
	 */
	public static boolean setEditedFlag(
			final AreaPessoalEditText areaPessoalEditText, final boolean edited) {
		areaPessoalEditText.edited = edited;
		return edited;
	}

	public static void refreshPasswordInput(
			final AreaPessoalEditText areaPessoalEditText) {
		areaPessoalEditText.updatePasswordInput();
	}

	public static boolean setPasswordVisible(
			final AreaPessoalEditText areaPessoalEditText,
			final boolean visible) {
		areaPessoalEditText.passwordVisible = visible;
		return visible;
	}

	public static boolean isPasswordVisible(
			final AreaPessoalEditText areaPessoalEditText) {
		return areaPessoalEditText.passwordVisible;
	}

}
