package pt.iol.tviplayer.android.listeners;

/**
 * Callback for a tap on a channel in a channel strip. Returns true when the tap is accepted and the
 * strip may move its highlight to that position.
 */
public interface CanalOnClickListener {
    boolean onCanalClick(int position);
}
