/*
 * Wraps one Gson-parsed Programa. Its getter normalises the program in place before returning it:
 * it chooses a display title and sets episode, exclusivity and rights flags from the program's
 * tags, channels and rights. The work is repeated on every call and mutates the same Programa
 * instance.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import pt.iol.iolservice2.android.model.Direitos;
import pt.iol.iolservice2.android.model.tvi.Programa;

public class ChannelPopularResponseModel {

  @SerializedName("programa") private Programa programa;

  public Programa getPrograma() {
    if (programa != null) {
      String title = programa.getTituloPortugues();

      // The Portuguese title wins unless it is null or a placeholder. For example, tituloPortugues
      // "NÃO USAR" falls back to getTitulo(). Otherwise setTitulo overwrites titulo with the
      // Portuguese title.
      if (title == null
          || title.equals("NAO USAR")
          || title.equals("NÃO USAR")
          || title.equalsIgnoreCase("Programa a Designar")) {
        title = programa.getTitulo();
      }
      programa.setTitulo(title);

      if (programa.getPalavrasChaveControlo() != null) {
        for (String tag : programa.getPalavrasChaveControlo()) {
          // A matching tag only ever sets the flag to true; without the tag the previous value is
          // left unchanged.
          if ("sem_num_episodio".equals(tag)) {
            programa.setShowNumeroEpisodio(true);
          }
        }
      }

      if (programa.getCanais() != null) {
        for (String channel : programa.getCanais()) {
          // Listing the "TVI_PLAYER" channel marks the program exclusive; there is no path that
          // clears the flag.
          if ("TVI_PLAYER".equals(channel)) {
            programa.setExclusivo(true);
          }
        }
      }

      // Rights
      Direitos direitos = programa.getDireitos();
      if (direitos != null) {
        // Each flag is the negation of the matching "no rights" check. A null direitos leaves both
        // flags untouched.
        programa.setLiveHasRights(!direitos.liveHasNoRights());
        programa.setvodHasRights(!direitos.vodHasNoRights());
      }
    }
    return programa;
  }

  public void setPrograma(Programa prg) {
    this.programa = prg;
  }
}
