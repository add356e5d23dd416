/*
 * Page model built as a tree: a Pagina holds Painel panels, and each panel holds Destaque entries.
 * Every level inherits id, title, path, cover and date from ItemBase. A Destaque can also link a
 * Programa or a Video; check these with the matching contains method before use, because either
 * may be null.
 */
package pt.iol.iolservice2.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;

public class Pagina extends ItemBase  {

    private static final long serialVersionUID = 1L;

    public static class Destaque extends ItemBase {

        private static final long serialVersionUID = 1L;

        private String anteTitulo;
        private Programa programa;
        private Video video;

        public boolean containsPrograma() {
            return programa != null;
        }

        public boolean containsVideo() {
            return video != null;
        }

        public String getAnteTitulo() {
            return anteTitulo;
        }

        public Programa getPrograma() {
            return programa;
        }

        public Video getVideo() {
            return video;
        }

        public void setAnteTitulo(String anteTitulo) {
            this.anteTitulo = anteTitulo;
        }

        public void setPrograma(Programa programa) {
            this.programa = programa;
        }

        public void setVideo(Video video) {
            this.video = video;
        }
    }

    public static class Painel extends ItemBase {

        private static final long serialVersionUID = 1L;

        private List<Destaque> destaques;

        /**
         * Each new panel gets the current time in milliseconds as its id and an empty, mutable
         * list. Panels created in the same millisecond therefore share an id.
         */
        public Painel() {
            setId(new Date().getTime() + "");
            setDestaques(new ArrayList<Destaque>());
        }

        public List<Destaque> getDestaques() {
            return destaques;
        }

        /**
         * Final because the constructor calls it, which keeps a subclass override from running on
         * a half-built object. The list is kept by reference, not copied.
         */
        public final void setDestaques(List<Destaque> destaques) {
            this.destaques = destaques;
        }

        public Painel(String titulo) {
            // Chains to the no-arg constructor first, so the generated id and the empty list exist
            // before the title is set.
            this();
            this.setTitulo(titulo);
        }
    }

    /**
     * Starts empty, so getPaineis returns null only if setPaineis was given null.
     */
    private List<Painel> paineis = new ArrayList<>();

    public List<Painel> getPaineis() {
        return paineis;
    }

    public void setPaineis(List<Painel> paineis) {
        this.paineis = paineis;
    }
}
