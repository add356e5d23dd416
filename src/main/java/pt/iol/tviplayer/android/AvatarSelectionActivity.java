/*
 * Lets the user pick an avatar from a four-column grid and hands the choice back to the starting
 * activity. A tap returns the avatar id in the "SELECTED_AVATAR" extra with RESULT_OK and closes
 * the screen. The close button only finishes, which leaves the result at Android's default
 * RESULT_CANCELED.
 */
package pt.iol.tviplayer.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pt.iol.tviplayer.android.adapters.AvatarAdapter;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class AvatarSelectionActivity extends AppCompatActivity {

    public TextView titleView;
    public AvatarAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, and the top bar then gets status-bar
        // padding so it is not drawn under the status bar.
        EdgeToEdge.enable(this);
        EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_selection);

        EdgeToEdgeUtils.applyStatusBarPadding(findViewById(R.id.customTopBar), false);

        titleView = findViewById(R.id.top_bar_title);
        titleView.setTypeface(Utils.getSemiBoldFont(this));
        titleView.setText(R.string.profile_avatar_title);
        setupAvatarGrid();
        setupCloseButton();
    }

    public final void setupCloseButton() {
        findViewById(R.id.close_dialog).setOnClickListener(v -> finish());
    }

    public final void setupAvatarGrid() {
        RecyclerView recyclerView = findViewById(R.id.avatarGrid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // 15 dp is converted to pixels once and reused for every item offset.
        int padding = Utils.dpToPixels(this,15);

        // Add spacing between grid items
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the right side gets space, so each cell, including the last in a row, is
                // followed by 15 dp, and nothing is added above or below.
                outRect.right = padding;
            }
        });

        adapter = new AvatarAdapter(avatarId -> {
            // Return selected avatar to the caller
            Intent resultIntent = new Intent();
            // The id is sent as a String, so the caller must read it with getStringExtra.
            resultIntent.putExtra("SELECTED_AVATAR", String.valueOf(avatarId));
            setResult(RESULT_OK, resultIntent);
            finish();
        });

        recyclerView.setAdapter(adapter);
    }
}
