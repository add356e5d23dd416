package pt.iol.tviplayer.android.listeners;

/**
 * Receives the new state of an AreaPessoalCheckBox after a tap.
 */
public interface OnAPCheckBoxChanged {
    void onCheckedChanged(boolean checked);
}
