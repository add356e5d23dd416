/*
 * Shows a synopsis and an optional pre-title in a dialog. newInstance stores both texts as
 * arguments, and onCreateDialog drops the window's title bar. onViewCreated reads the texts back
 * and fills the inflated views. onStart then stretches the window across the screen over a dimmed
 * backdrop, and the close button dismisses it.
 */
package pt.iol.tviplayer.android.programas;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Full-screen dialog with a program's or a video's synopsis, under its pre-title when there is
 * one. The synopsis may hold HTML markup.
 */
public class ProgramInfoDialogFragment extends DialogFragment {

    /**
     * Both texts go into the arguments, so the dialog survives re-creation. Either may be null or
     * empty.
     */
    public static ProgramInfoDialogFragment newInstance(String sinopse, String antetitulo) {
        ProgramInfoDialogFragment frag = new ProgramInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("sinopse", sinopse);
        args.putString("antetitulo", antetitulo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature only takes effect before the window's content is set, so it runs here,
        // while the dialog is built and before the inflated layout is attached.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_program_info, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // Same window as the season picker: full screen, transparent, dimmed behind.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            // Color 0 is fully transparent, so only the layout's own background shows over the
            // dimmed screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View dialogView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(dialogView, savedInstanceState);

        // A fragment created without newInstance has no arguments, which leaves both texts null
        // and falls into the empty cases below.
        String sinopse = getArguments() != null ? getArguments().getString("sinopse") : null;
        String antetitulo = getArguments() != null ? getArguments().getString("antetitulo") : null;

        // The pre-title row is hidden when there is none.
        TextView title = dialogView.findViewById(R.id.program_info_antetitulo);
        if (TextUtils.isEmpty(antetitulo)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(antetitulo);
            title.setTypeface(Utils.getSemiBoldFont(getContext()));
            title.setVisibility(View.VISIBLE);
        }

        TextView text = dialogView.findViewById(R.id.program_info_sinopse);
        text.setTypeface(Utils.getLightFont(getContext()));
        // A null synopsis and an empty one both show the "no information" string instead of a
        // blank area.
        if (TextUtils.isEmpty(sinopse)) {
            text.setText(R.string.seminformacao);
        } else {
            // Html.fromHtml turns the synopsis markup into styled text, so tags are rendered
            // rather than shown literally.
            text.setText(Html.fromHtml(sinopse, Html.FROM_HTML_MODE_LEGACY));
        }

        // Closing only dismisses the dialog and sends no result back to the screen that opened it.
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(v -> dismiss());
    }
}
