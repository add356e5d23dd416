/*
 * Holds one TV programme parsed from the service and then normalised by getPrograma(), which picks
 * the display title, reads control keywords and channels, and copies rights flags out of Direitos.
 * Callers should call getPrograma() after the raw fields are filled, because isExclusivo(),
 * showNumeroEpisodio(), liveHasRights() and vodHasRights() only reflect the data once it has run.
 * setData keeps the timestamp and its formatted text together. equals and hashCode use only the
 * id.
 */
package pt.iol.iolservice2.android.model.tvi;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Direitos;

public class Programa implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance and used only by setData; it formats as year-month-day hour:minute
	 * with a Portuguese locale and the JVM default time zone.
	 */
	protected @SuppressLint("SimpleDateFormat")
	static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", new Locale("PT"));

	private String id;
	private Genero genero;
	private Categoria categoria;
	private ClassificacaoEtaria classificacaoEtaria;

	private String tituloPortugues;
	private String titulo;
	private String caminho;

	/**
	 * Formatted text of longDate, written only by setData when the timestamp is non-zero.
	 */
	private String data;
	private long longDate;
	/**
	 * Holds whether live rights exist, not their absence: getPrograma stores the negation of
	 * Direitos.liveHasNoRights() here, and liveHasRights() returns it.
	 */
	private boolean semDireitosLive;
	/**
	 * Same rule as semDireitosLive, but for on-demand rights via vodHasNoRights().
	 */
	private boolean semDireitosVod;
	private boolean exclusivo;


	private List<String> palavrasChaveControlo;
	private List<String> canais;

	private Direitos direitos;

	private Capa capa, capa2, capaVertical;

	private String sinopse;
	private String texto;
	
	/**
	 * Starts true and is only ever turned off, by getPrograma when the sem_num_episodio keyword is
	 * present.
	 */
	private boolean showNumeroEpisodio = true;







	public enum Genero {
		/**
		 * toString returns the label, so ACAO prints as "Ação" rather than its constant name.
		 */
		DRAMA("Drama"), COMEDIA("Comédia"), TERROR("Terror"), ROMANCE(
				"Romance"), EROTICO("Erótico"), SUSPENSE("Suspense"), AVENTURA(
				"Aventura"), INFANTIL("Infantil"), ENTRETENIMENTO(
				"Entretenimento"), ACAO("Ação"), OUTRO("Outro");

		String label;

		private Genero(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return this.getLabel();
		}

	}

	public enum Categoria {
		CONCURSO("Concurso"), DESPORTO("Desporto"), ENTRETENIMENTO(
				"Entretenimento"), ARTE_CULTURA("Arte e Cultura"), ENTREVISTA_DEBATE(
				"Entrevista ou Debate"), TECNOLOGIA("Tecnologia"), FILME(
				"Filme"), DOCUMENTARIO("Documentário"), INFANTIL("Infantil"), INFORMACAO(
				"Informação"), MUSICAL("Musical"), NACIONAL_OUTROS(
				"Nacional - outros"), NOVELA_INTERNACIONAL("Novela internacional"), NOVELA_NACIONAL(
				"Novela nacional"), RELIGIOSO("Religioso"), SERIE_INTERNACIONAL(
				"Série internacional"), SERIE_NACIONAL("Série nacional"), TALK_SHOW(
				"Talk show"), OUTROS("Outros");

		String label;

		/**
		 * A null label falls back to "Outros"; every declared constant passes a non-null label.
		 */
		Categoria(String label) {
			if (label == null) {
				this.label = "Outros";
			} else {
				this.label = label;
			}
		}

		/**
		 * Compares value with each constant's label, not its name, and returns that label when one
		 * matches. For example, "Filme" gives "Filme", while "FILME" gives the empty string.
		 */
		public static String getLabelByEnumName(String value) {
			for (Categoria categoria : Categoria.values()) {
				if (categoria.getLabel().equals(value)) {
					return categoria.getLabel();
				}
			}

			return "";
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}

	public enum ClassificacaoEtaria {
		CLASS_TODOS("Todos"), CLASS_10AP("10AP"), CLASS_12AP("12AP"), CLASS_16(
				"16AP"), CLASS_18("18AP");

		String label;

		private ClassificacaoEtaria(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
		
		@Override
		public String toString() {
			return this.getLabel();
		}

	}

	/**
	 * Matches the enum constant name, so "FILME" gives true and "Filme" gives false; it reads no
	 * state of this instance.
	 */
	public boolean contains(String name) {
		for (Categoria categoria : Categoria.values()) {
			if (categoria.name().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches against constant names such as "CLASS_12AP", not labels such as "12AP".
	 */
	public boolean containsClassificacaoEtaria(String name) {
		for (ClassificacaoEtaria classificacaoEtaria : ClassificacaoEtaria
				.values()) {
			if (classificacaoEtaria.name().equals(name)) {
				return true;
			}
		}
		return false;
	}


	public boolean containsCapa() {
		return capa != null;
	}

	public boolean containsCapa2() {
		return capa2 != null;
	}

	/**
	 * Two programmes are equal only by id; when this id is null the result is false, even when
	 * comparing with itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && getId() != null)
			return getId().equals(((Programa) o).getId());
		return false;
	}

	@Override
	public int hashCode() {
		// Null ids hash to 0, which is consistent with equals, since such objects are never equal
		// to anything.
		return getId() != null ? getId().hashCode() : 0;
	}

	public String getCaminho() {
		return caminho;
	}

	public List<String> getCanais() {
		return canais;
	}

	public Capa getCapa() {
		return capa;
	}

	public Capa getCapa2() {
		return capa2;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public ClassificacaoEtaria getClassificacaoEtaria() {
		return classificacaoEtaria;
	}

	public String getData() {
		return data;
	}

	public Direitos getDireitos() {
		return direitos;
	}

	public Genero getGenero() {
		return genero;
	}

	public String getId() {
		return id;
	}

	public long getLongDate() {
		return longDate;
	}

	public List<String> getPalavrasChaveControlo() {
		return palavrasChaveControlo;
	}

	/**
	 * Normalises this object in place and returns it, so it can be chained after parsing. A second
	 * call is harmless: the flags are only ever set one way, and the title choice depends on
	 * tituloPortugues, which this method never changes.
	 */
	public Programa getPrograma() {
		String tituloPortugues = getTituloPortugues();
		// The Portuguese title replaces titulo unless it is null, exactly "NAO USAR" or "NÃO
		// USAR", or equal to "Programa a Designar" ignoring case. For example, "programa a
		// designar" keeps the current titulo.
		setTitulo(tituloPortugues == null || tituloPortugues.equals("NAO USAR") || tituloPortugues.equals("NÃO USAR") || tituloPortugues.equalsIgnoreCase("Programa a Designar") ? getTitulo() : tituloPortugues);
		if(getPalavrasChaveControlo()!=null){
			for (String s : getPalavrasChaveControlo()) {
				// Turns episode numbering off; nothing here turns it back on.
				if("sem_num_episodio".equals(s)){
					setShowNumeroEpisodio(false);
				}
			}
		}
		if(getCanais()!=null){
			for (String s : getCanais()) {
				// A TVI_PLAYER channel marks the programme exclusive; without one, exclusivo keeps
				// its previous value.
				if("TVI_PLAYER".equals(s)){
					setExclusivo(true);
				}
			}
		}
		Direitos direitos = getDireitos();
		if(direitos!=null){
			// When direitos is null, both rights flags keep their previous values, which is false
			// for a freshly built object.
			setLiveHasRights(!direitos.liveHasNoRights());
			setvodHasRights(!direitos.vodHasNoRights());
		}
		return this;
	}

	public String getSinopse() {
		return sinopse;
	}

	public String getTexto() {
		return texto;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getTituloPortugues() {
		return tituloPortugues;
	}

	/**
	 * Requires a non-empty path that either starts with "http" or contains "/direto/". So
	 * "/direto/tvi" passes, while "videos/123" fails.
	 */
	public boolean isCaminhoValid() {
		return !TextUtils.isEmpty(caminho)
				&& (caminho.startsWith("http") || caminho.contains("/direto/"));
	}

	public boolean isExclusivo() {
		return exclusivo;
	}

	public boolean liveHasRights() {
		return semDireitosLive;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public void setCapa(Capa capa) {
		this.capa = capa;
	}

	public void setCapa2(Capa capa2) {
		this.capa2 = capa2;
	}

	public void setCapaVertical(Capa capaVertical) {
		this.capaVertical = capaVertical;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public void setClassificacaoEtaria(ClassificacaoEtaria classificacaoEtaria) {
		this.classificacaoEtaria = classificacaoEtaria;
	}

	/**
	 * Always stores the raw millisecond timestamp. A value of 0 leaves the previous data text
	 * untouched rather than formatting the epoch.
	 */
	public void setData(long data) {
		longDate = data;
		if(data != 0){
			Date date = new Date(data);
			this.data = sdf.format(date);
		}
	}

	public void setExclusivo(boolean exclusivo) {
		this.exclusivo = exclusivo;
	}

	public void setGenero(Genero genero) {
		this.genero = genero;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLiveHasRights(boolean semDireitosLive) {
		this.semDireitosLive = semDireitosLive;
	}

	public void setShowNumeroEpisodio(boolean showNumeroEpisodio) {
		this.showNumeroEpisodio = showNumeroEpisodio;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setvodHasRights(boolean semDireitosVod) {
		this.semDireitosVod = semDireitosVod;
	}

	public boolean showNumeroEpisodio() {
		return showNumeroEpisodio;
	}

	public boolean vodHasRights() {
		return semDireitosVod;
	}







}
