/*
 * Holds the string identifiers that name element types in the web service's JSON, grouped by
 * domain in nested classes, plus two sets of media-kind values. IOLService2 uses several of these
 * as case labels in its switch statements, which works only because each is a compile-time
 * constant String. The text must match what is compared exactly. Nested groups carry a dotted
 * domain prefix such as "tv." or "maisfutebol.", while the top-level names are bare.
 */
package pt.iol.iolservice2.android;

/**
 * 
 * Element types for the web service
 *
 */
public class ElementType {
	/**User Informations*/
	public static final String Subscritor="Subscritor";
	
	/**CNN*/
	public static final String CNN="cnn";
	
	/**TVI*/
	public static final String TVI="tvi";
	
	/**Player*/
	public static final String TVIPLAYER="tviplayer";
	
	/**TVI24*/
	public static final String TVI24="tvi24";

	/**
	 * Top-level names have no prefix, so "Base" here, "maisfutebol.Base" and "users.Base" are
	 * three distinct keys despite their shared field name.
	 */
	public static final String BASE = "Base";
	
	public static final String TIPOMIME = "TipoMime";
	public static final String DESTAQUE = "Destaque";
	public static final String LINHA = "Linha";
	/**
	 * IOLService2 routes MULTIMEDIA to the video multimedia parser and ARTIGO to the article
	 * parser, in both list and single mode, so editing either value changes which parser handles a
	 * response.
	 */
	public static final String MULTIMEDIA = "Multimedia";
	public static final String GALERIA = "Galeria";
	public static final String TIMELINE = "Timeline";
	public static final String TIMELINEEVENTO = "TimelineEvento";
	public static final String AUTOR = "Autor";
	public static final String ARTIGO = "Artigo";
	public static final String PAGINA = "Pagina";
	public static final String PUBLICACAO = "Publicacao";
	public static final String SONDAGEM = "Sondagem";
	public static final String COMENTARIO = "Comentario";
	public static final String PROJETOUPLOAD = "ProjetoUpload";
	
	//PUSH NOTIFICATIONS
	public static final String NOTIFICACAO = "Notificacao";
	
	/**JSON elements TV*/
	public static class TV{
	    /**
	     * None of the TV keys is a case in IOLService2's parser switches, so a service built with
	     * one of them parses to null there.
	     */
	    public static final String PROGRAMA = "tv.Programa";
	    public static final String EMISSAO = "tv.Emissao";
	    public static final String EPISODIO = "tv.Episodio";
	    public static final String CANALEMISSAO = "tv.CanalEmissao";
	    
	    public static final String TEMPORADA = "tv.Temporada";
	    public static final String PERSONAGEM = "tv.Personagem";
	}
	
	/**JSON elements maisfutebol*/
	public static class MAISFUTEBOL{
	    /**
	     * TAG is the bare domain prefix; each other value in this group is that prefix, a dot and
	     * the type name, e.g. "maisfutebol.Jogo".
	     */
	    public static final String TAG 					= "maisfutebol";
	    public static final String Base                 = "maisfutebol.Base";
	    public static final String Percurso             = "maisfutebol.Percurso";
	    public static final String DetalheGolo          = "maisfutebol.DetalheGolo";
	    public static final String Fase                 = "maisfutebol.Fase";
	    public static final String Pais                 = "maisfutebol.Pais";
	    /**
	     * Jogo, Evento, Convocado and Classificacao are parsed by IOLService2 in both modes, while
	     * JogoDecorrer below is parsed only in list mode.
	     */
	    public static final String Jogo                 = "maisfutebol.Jogo";
	    public static final String Pessoa               = "maisfutebol.Pessoa";
	    public static final String Evento               = "maisfutebol.Evento";
	    public static final String Equipa	            = "maisfutebol.Equipa";
	    public static final String Epoca       	        = "maisfutebol.Epoca";
	    public static final String Classificacao        = "maisfutebol.Classificacao";
	    public static final String Convocado            = "maisfutebol.Convocado";
	    public static final String ArtigoVodafone       = "maisfutebol.ArtigoVodafone";
	    public static final String Competicao       	= "maisfutebol.Competicao";
	    public static final String Participacao       	= "maisfutebol.Participacao";
	    public static final String Grupo       	        = "maisfutebol.Grupo";
	    public static final String Estadio       	    = "maisfutebol.Estadio";
	    public static final String JogadorTops       	= "maisfutebol.JogadorTops";
	    public static final String JogoDecorrer       	= "maisfutebol.JogoDecorrer";
	}
	
	/**JSON elements Services*/
	public static class SERVICES{
		/**
		 * Service-level keys share the "services." prefix.
		 */
		public static final String PropertiesWrapper = "services.PropertiesWrapper";
		public static final String Resposta = "services.Resposta";
		public static final String Paginacao = "services.Paginacao";
		public static final String Persistencia = "services.Persistencia";
		public static final String Ordenacao = "services.Ordenacao";
		public static final String Filtragem = "services.Filtragem";
		public static final String Incremento = "services.Incremento";
		/**
		 * Simplifiable has the same text as Resposta, so the two compare equal by value and cannot
		 * both be case labels in one switch, since Java rejects duplicate case values.
		 */
		public static final String Simplifiable = "services.Resposta";
		public static final String MoreLikeThis = "services.MoreLikeThis";
		public static final String AutoComplete = "services.AutoComplete";
		public static final String Agrupamento = "services.Agrupamento";
		public static final String PalavrasChave = "services.PalavrasChave";
		public static final String Criterios = "services.Criterios";
	}
	
	/**JSON elements Security*/
	public static class SECURITY{
		/**
		 * Security keys use the "security." prefix.
		 */
		public static final String User = "security.User";
		public static final String UserLog = "security.UserLog";
	}
	
	/**JSON elements User*/
	public static class USERS{
		/**
		 * User keys use the "users." prefix; Base here differs from ElementType.BASE and
		 * MAISFUTEBOL.Base.
		 */
		public static final String Logging = "users.Logging";
		public static final String Perfil = "users.Perfil";
		public static final String LoginIol = "users.LoginIol";
		public static final String Alerta = "users.Alerta";
		public static final String GrupoId = "users.GrupoId";
		public static final String Empresa = "users.Empresa";
		public static final String Grupo = "users.Grupo";
		public static final String Jornalista = "users.Jornalista";
		public static final String Base = "users.Base";
	}
	
	/**JSON elements eGolo*/
	public static class EGOLO{
		/**
		 * Every eGolo key repeats the domain in both the prefix and the type name, e.g.
		 * "egolo.EgoloUsers".
		 */
		public static final String EgoloUsers= "egolo.EgoloUsers";
		public static final String EgoloUsersData= "egolo.EgoloUsersData";
		public static final String EgoloJornadas= "egolo.EgoloJornadas";
		public static final String EgoloEpocas= "egolo.EgoloEpocas";
		public static final String EgoloValorPlantel= "egolo.EgoloValorPlantel";
		public static final String EgoloLigasUserPK= "egolo.EgoloLigasUserPK";
		public static final String EgoloDistritos= "egolo.EgoloDistritos";
		public static final String EgoloClubes= "egolo.EgoloClubes";
		public static final String EgoloEstados= "egolo.EgoloEstados";
		public static final String EgoloLigas= "egolo.EgoloLigas";
		public static final String EgoloLog= "egolo.EgoloLog";
		public static final String EgoloLigasUser= "egolo.EgoloLigasUser";
		public static final String EgoloIntervalosValor= "egolo.EgoloIntervalosValor";
		public static final String EgoloJogadores= "egolo.EgoloJogadores";
		public static final String EgoloPosicoes= "egolo.EgoloPosicoes";
		public static final String EgoloPlantel= "egolo.EgoloPlantel";
		public static final String EgoloPlantelHist= "egolo.EgoloPlantelHist";
		public static final String EgoloPlantelHistPK= "egolo.EgoloPlantelHistPK";
		public static final String EgoloJornadasLocal= "egolo.EgoloJornadasLocal";
		public static final String EgoloProcessLog= "egolo.EgoloProcessLog";
	}
	
	/**TIPO MULTIMEDIA*/
	public static class TIPOMULTIMEDIA{
		/**
		 * Each value is "tipoMultimedia=" followed by an upper-case kind, in key=value form. For
		 * example, Video is "tipoMultimedia=VIDEO", while MULTIMEDIAS.Video below is just "VIDEO".
		 */
		public static final String Video = "tipoMultimedia=VIDEO";
		public static final String Audio = "tipoMultimedia=AUDIO";
		public static final String Imagem = "tipoMultimedia=IMAGEM";
		public static final String Documento = "tipoMultimedia=DOCUMENTO";
		public static final String Outro = "tipoMultimedia=OUTRO";
	}
	
	/**MULTIMEDIAS*/
	public static class MULTIMEDIAS{
		/**
		 * These are the bare kinds, equal to the text after "=" in the matching TIPOMULTIMEDIA
		 * value.
		 */
		public static final String Video = "VIDEO";
		public static final String Audio = "AUDIO";
		public static final String Imagem = "IMAGEM";
		public static final String Documento = "DOCUMENTO";
		public static final String Outro = "OUTRO";
	}
}
