/*
 * A custom row that inflates a checkbox-like layout with a label and a check icon and changes its
 * look by state. setChecked switches the label's typeface and colour and shows or hides the icon,
 * while setCheckButtonWarning swaps the frame background. Clicks go to the inflated container, and
 * only setChecked changes the checked field.
 */
package pt.iol.tviplayer.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.iol.tviplayer.android.R;

public class RegisterCheckButton extends RelativeLayout{

	public View container;
	public FrameLayout frame;
	public TextView label;
	public ImageView checkIcon;

	public Typeface normalTypeface;
	public Typeface selectedTypeface;

	public int checkedTextColor;
	public int uncheckedTextColor;

	public boolean checked = false;

	public RegisterCheckButton(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}

	public final void initViews(){
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// It is inflated without a parent, so the XML root's layout attributes are not applied,
		// and addView then adds it with default params.
		container = li.inflate(R.layout.register_checkbutton, null);

		normalTypeface = Utils.getLightFont(getContext());
		selectedTypeface = Utils.getRegularFont(getContext());

		checkedTextColor = getContext().getResources().getColor(R.color.branco);
		uncheckedTextColor = getContext().getResources().getColor(R.color.search_hint_text);

		// These lookups must follow the inflation above, since all the views come from the
		// container.
		frame = container.findViewById(R.id.apcb_frame);

		label = container.findViewById(R.id.apcb_text);
		label.setTypeface(normalTypeface);

		checkIcon = container.findViewById(R.id.apcb_check);

		addView(container);
	}

	public boolean isChecked(){
		return checked;
	}

	public void setButtonOnClickListener(OnClickListener listener){
		// The listener is attached to the inflated child, not to this layout.
		container.setOnClickListener(listener);
	}

	public void setCheckButtonWarning(boolean warning){
		if(warning){
			frame.setBackgroundResource(R.drawable.login_warning);
		}else{
			frame.setBackgroundResource(R.drawable.search_background);
		}
	}

	public void setChecked(boolean checked){
		// The field is set first, so isChecked reflects the new state. When unchecked, GONE hides
		// the icon and also removes the space it took.
		this.checked = checked;

		if(checked){
			label.setTypeface(selectedTypeface);
			label.setTextColor(checkedTextColor);

			checkIcon.setVisibility(View.VISIBLE);
		}else{
			label.setTypeface(normalTypeface);
			label.setTextColor(uncheckedTextColor);

			checkIcon.setVisibility(View.GONE);
		}
	}

	public void setText(int resid){
		label.setText(resid);
	}
}
