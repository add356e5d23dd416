/*
 * Shows a full-screen, dimmed dialog that lists a program's seasons. newInstance puts the season
 * list in the arguments, while the listener and the selected season stay only in fields.
 * onCreateDialog removes the title bar, onCreateView inflates the layout and onStart stretches the
 * window and makes its background transparent. onViewCreated finds the selected season's index,
 * builds a SeasonsAdapter that reports the chosen season and closes the dialog, scrolls to that
 * index, and wires the close card to dismiss without calling the listener.
 */
package pt.iol.tviplayer.android.programas.seasons;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.Utils;

public class SeasonsDialogFragment extends DialogFragment {

    public final SeasonDialogListener listener;
    public final NewSeason selectedSeason;

    /**
     * These values are kept only in fields, not in the arguments, so they exist only for this
     * instance.
     */
    public SeasonsDialogFragment(SeasonDialogListener listener, NewSeason selectedSeason) {
        super();
        this.listener = listener;
        this.selectedSeason = selectedSeason;
    }

    /**
     * Used when the system re-creates the dialog, e.g. after a rotation. The listener cannot be
     * restored, so such a dialog closes itself in onViewCreated.
     */
    public SeasonsDialogFragment() {
        this(null, null);
    }

    public interface SeasonDialogListener {
        void onSeasonSelected(NewSeason selectedSeason);
    }

    public static SeasonsDialogFragment newInstance(List<NewSeason> seasons, SeasonDialogListener listener, NewSeason selectedSeason) {
        SeasonsDialogFragment frag = new SeasonsDialogFragment(listener, selectedSeason);
        Bundle args = new Bundle();
        // The list must be a Serializable implementation; otherwise this cast throws
        // ClassCastException.
        args.putSerializable("seasons", (Serializable) seasons);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_seasons, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Fills the screen, and the transparent ColorDrawable(0) leaves only the layout's own
            // shapes visible over the dimmed activity.
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View dialogView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(dialogView, savedInstanceState);
        if (listener == null) {
            dismissAllowingStateLoss();
            return;
        }

        List<NewSeason> seasons = (List<NewSeason>) getArguments().getSerializable("seasons");
        // Stays 0 when no season is selected or none matches. The loop does not break, so if two
        // seasons share the id, the later index wins.
        int selectedSeasonIndex = 0;

        if (selectedSeason != null) {
            for (int i = 0; i < seasons.size(); i++) {
                if (seasons.get(i).getId().equals(selectedSeason.getId()))
                    selectedSeasonIndex = i;
            }
        }

        TextView seasonTitle = dialogView.findViewById(R.id.seasonTitle);
        seasonTitle.setTypeface(Utils.getSemiBoldFont(getContext()));

        final RecyclerView picker = dialogView.findViewById(R.id.picker);
        picker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        picker.setHasFixedSize(false);
        SeasonsAdapter adapter = new SeasonsAdapter(seasons, this, listener, selectedSeason);
        picker.setAdapter(adapter);
        // Brings the highlighted season into view when the list is long.
        picker.scrollToPosition(selectedSeasonIndex);

        final DialogFragment dialog = this;
        ((CardView) dialogView.findViewById(R.id.close_dialog)).setOnClickListener(v -> dialog.dismiss());
    }
}
