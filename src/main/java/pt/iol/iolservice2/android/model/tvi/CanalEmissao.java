/*
 * Describes a channel entry: five boolean flags that start false, a number, a label, an idCanal, a
 * video URL, and a start hour and minute, all set through plain setters after construction.
 * Equality rests on the idCanal string alone. Two entries with the same idCanal but different
 * labels, flags or times therefore compare equal.
 */
package pt.iol.iolservice2.android.model.tvi;

import java.io.Serializable;

import pt.iol.iolservice2.android.model.ItemBase;

public class CanalEmissao extends ItemBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each flag defaults to false and changes only through its setter.
     */
    private boolean live = false;
    private boolean grelha = false;
    private boolean programas = false;
    private boolean ultimos = false;
    private boolean menuApp = false;

    private int numero;
    private String label;
    private String idCanal;
    private String videoUrl;
    /**
     * Hour and minute are stored as separate ints with no range check; for example,
     * setHorasInicio(25) is kept as given.
     */
    private int horasInicio;
    private int minutosInicio;

    /**
     * Returns false for a null argument; otherwise casts it and compares the idCanal values with
     * String.equals, ignoring every other field here and in ItemBase, since super.equals is never
     * called.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        CanalEmissao ce = (CanalEmissao) obj;

        return ce.getIdCanal().equals(this.getIdCanal());
    }

    public int getHorasInicio() {
        return horasInicio;
    }

    public String getIdCanal() {
        return idCanal;
    }

    public String getLabel() {
        return label;
    }

    public int getMinutosInicio() {
        return minutosInicio;
    }

    public int getNumero() {
        return numero;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isGrelha() {
        return grelha;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMenuApp() {
        return menuApp;
    }

    public boolean isProgramas() {
        return programas;
    }

    public boolean isUltimos() {
        return ultimos;
    }

    public void setGrelha(boolean grelha) {
        this.grelha = grelha;
    }

    public void setHorasInicio(int horasInicio) {
        this.horasInicio = horasInicio;
    }

    public void setIdCanal(String idCanal) {
        this.idCanal = idCanal;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setMenuApp(boolean menuApp) {
        this.menuApp = menuApp;
    }

    public void setMinutosInicio(int minutosInicio) {
        this.minutosInicio = minutosInicio;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public void setProgramas(boolean programas) {
        this.programas = programas;
    }

    public void setUltimos(boolean ultimos) {
        this.ultimos = ultimos;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
