/*
 * Groups a list of Emissao objects with a day label, a channel name, start and end millis and a
 * URLService, set through setters or one of three constructors. The list is held by reference and
 * never copied, so adding through setPrograma also changes the caller's list.
 */
package pt.iol.iolservice2.android.model.tvi;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.URLService;

public class Grelha implements Serializable {

    private static final long serialVersionUID = 1L;

    private long dataInicio;
    private long dataFim;
    private String diaMes;
    private String diaSemana;
    private String canal;
    private List<Emissao> programas;
    private URLService url;

    /**
     * Leaves programas null, so setPrograma fails until setProgramas supplies a list.
     */
    public Grelha(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    public Grelha(List<Emissao> emissoes) {
        this.programas = emissoes;
    }

    public Grelha(){

    }

    /**
     * False both for a null list and for an empty one.
     */
    public boolean containsProgramas(){
        return !(programas == null || programas.isEmpty());
    }

    public String getCanal() {
        return canal;
    }

    public long getDataFim() {
        return dataFim;
    }

    public long getDataInicio() {
        return dataInicio;
    }

    public String getDiaMes() {
        return diaMes;
    }

    public String getDiaSemana() {
        return diaSemana;
    }

    public List<Emissao> getProgramas() {
        return programas;
    }

    public URLService getUrl() {
        return url;
    }

    public void setCanal(String canal) {
        this.canal = canal;
    }

    public void setDataFim(long dataFim) {
        this.dataFim = dataFim;
    }

    public void setDataInicio(long dataInicio) {
        this.dataInicio = dataInicio;
    }

    public void setDiaMes(String diaMes) {
        this.diaMes = diaMes;
    }

    public void setDiaSemana(String diaSemana) {
        this.diaSemana = diaSemana;
    }

    /**
     * Appends one item rather than replacing the list; it needs a non-null, modifiable list,
     * otherwise add throws (NullPointerException or UnsupportedOperationException).
     */
    public void setPrograma(Emissao emissao) {
        this.programas.add(emissao);
    }

    public void setProgramas(List<Emissao> programas) {
        this.programas = programas;
    }

    public void setUrl(URLService url) {
        this.url = url;
    }
}
