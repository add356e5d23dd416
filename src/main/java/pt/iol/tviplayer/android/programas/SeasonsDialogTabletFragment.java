/*
 * Shows a program's seasons as a full-screen vertical list over a dimmed, transparent background,
 * scrolled to the selected season, and forwards a tapped season to a listener. The listener and
 * the selected season live only in final fields set by the constructor, while the season list
 * travels in the arguments Bundle. When the system re-creates the dialog through the no-argument
 * constructor, both fields are null, so onViewCreated dismisses it at once.
 */
package pt.iol.tviplayer.android.programas;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.new_models.NewSeason;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.programas.seasons.SeasonsAdapter;

public class SeasonsDialogTabletFragment extends DialogFragment {

    /**
     * Neither field is saved in the arguments, so both hold only for the instance built by
     * newInstance.
     */
    private final SeasonDialogListener listener;
    private final NewSeason seasonSelected;

    public interface SeasonDialogListener {
        void onItemClicked(NewSeason season);
    }

    /**
     * The cast to Serializable throws ClassCastException if the given List implementation is not
     * serializable.
     */
    public static SeasonsDialogTabletFragment newInstance(List<NewSeason> seasons, SeasonDialogListener listener, NewSeason seasonSelected) {
        SeasonsDialogTabletFragment fragment = new SeasonsDialogTabletFragment(listener, seasonSelected);
        Bundle arguments = new Bundle();
        arguments.putSerializable("seasons", (Serializable) seasons);
        fragment.setArguments(arguments);

        return fragment;
    }

    public SeasonsDialogTabletFragment(SeasonDialogListener listener, NewSeason seasonSelected) {
        this.listener = listener;
        this.seasonSelected = seasonSelected;
    }

    /**
     * Used when the system re-creates the dialog. The listener cannot be restored, so such a
     * dialog closes itself in onViewCreated.
     */
    public SeasonsDialogTabletFragment() {
        this(null, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, which is why it is called
        // here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart because the window exists by then. It fills the screen with a
            // transparent background so only the layout's own content is drawn, and it dims what
            // lies behind.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_seasons, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A re-created instance has no listener, so it closes without building the list.
        if (listener == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Assumes arguments set by newInstance; the cast to the typed list is unchecked.
        List<NewSeason> seasonList = (List<NewSeason>) getArguments().getSerializable("seasons");

        // Stays 0 when nothing is selected or no id matches. If several ids match, the last one
        // wins; each season's id must be non-null for equals to be called.
        int position = 0;
        if (seasonSelected != null) {
            for (int i = 0; i < seasonList.size(); i++) {
                if (seasonList.get(i).getId().equals(seasonSelected.getId())) {
                    position = i;
                }
            }
        }

        final RecyclerView rv = view.findViewById(R.id.picker);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(false);
        // The adapter receives the list, this dialog, the listener's callback as a method
        // reference and the current selection.
        RecyclerView.Adapter adapter = new SeasonsAdapter(seasonList, this, listener::onItemClicked, seasonSelected);
        rv.setAdapter(adapter);
        // Brings the selected season into view.
        rv.scrollToPosition(position);

        View imageButton = view.findViewById(R.id.close_dialog);
        // Closing the dialog this way dismisses it without calling the listener.
        imageButton.setOnClickListener(v -> dismiss());
    }
}
