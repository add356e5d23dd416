package pt.iol.tviplayer.android.menus;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * The programs block of the main menu: a "Programas TVI" link, one row per highlighted program and
 * a "Programas CNN" link. Taps go to the OnClickListener.
 */
public class MenuLateralDestaquesView extends LinearLayout {

    /**
     * Receives the taps on the links and on the highlighted programs.
     */
    public interface OnClickListener {
        void onTviProgramasClick();

        void onDestaqueClick(Pagina.Destaque destaque);

        void onCnnProgramasClick();
    }

    public OnClickListener onClickListener;
    public LinearLayout destaquesLayout;

    public MenuLateralDestaquesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(createButton("PROGRAMAS TVI", v -> {
            if (onClickListener != null) {
                onClickListener.onTviProgramasClick();
            }
        }));
        destaquesLayout = new LinearLayout(context);
        destaquesLayout.setOrientation(VERTICAL);
        addView(destaquesLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(createButton("PROGRAMAS CNN", v -> {
            if (onClickListener != null) {
                onClickListener.onCnnProgramasClick();
            }
        }));
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Replaces the highlighted programs. Each row shows the destaque's title, or its program's
     * title when the destaque has none.
     */
    public void setDestaques(List destaques) {
        destaquesLayout.removeAllViews();
        for (Object object : destaques) {
            final Pagina.Destaque destaque = (Pagina.Destaque) object;
            String title = destaque.getTitulo();
            if ((title == null || title.isEmpty()) && destaque.containsPrograma()) {
                title = destaque.getPrograma().getTitulo();
            }
            Button button = createButton(title != null ? title : "", v -> {
                if (onClickListener != null) {
                    onClickListener.onDestaqueClick(destaque);
                }
            });
            button.setAllCaps(false);
            destaquesLayout.addView(button);
        }
    }

    /**
     * A menu row styled like the channel rows of the main menu.
     */
    public final Button createButton(String text, View.OnClickListener listener) {
        Resources res = getResources();
        Button button = new Button(getContext());
        button.setBackgroundResource(R.drawable.transparente_cinzaescuroselected);
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setPadding(res.getDimensionPixelSize(R.dimen.ae_paddingleft40), 0, 0, 0);
        button.setText(text);
        button.setAllCaps(true);
        button.setTextColor(res.getColorStateList(R.color.azulamarelo));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ae_textsize15));
        button.setTypeface(Utils.getRegularFont(getContext()));
        button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.alturabotao)));
        button.setOnClickListener(listener);
        return button;
    }
}
