/*
 * Match event that turns a raw type code and player or team names into a display line and an icon
 * index. setTipo, setConvocado and setEquipaConvocado must be called before setEquipas or
 * setMyDescricao, because those read the fields when they run. setMyDescricao chooses a Portuguese
 * prefix for the code, builds the line from the player or both team names, and stores the ordinal
 * of a Tipo constant in imageType.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

public class Evento extends ItemBase {
	private static final long serialVersionUID = 1L;

	/**
	 * imageType holds the ordinal of these constants (SEMTIPO 0 up to SAIDA 7), so reordering or
	 * inserting constants changes what stored image types mean.
	 */
	public enum Tipo {
		SEMTIPO,
		APITO,
		CARTAO_AMARELO,
		CARTAO_AMARELO_VERMELHO,
		CARTAO_VERMELHO,
		ENTRADA,
		GOLO,
		SAIDA
	}
	private String convocado;
	private String descricao;
	private String equipaA;
	private String equipaB;
	private String equipaConvocado;
	private String externalId;
	private int imageType;
	private String minuto;
	private String minutosExtra;
	private String tipo;

	/**
	 * Joins the prefix with both team names, e.g. prefix "Começa o ", equipaA "A", equipaB "B"
	 * gives "Começa o A - B".
	 */
	private String getEquipaAeB(String sStart) {
		return sStart + equipaA + " - " + equipaB;
	}
	/**
	 * String concatenation turns a null convocado into the text "null" rather than failing.
	 */
	private String getStringJogador(String sStart) {
		try {
			return sStart + convocado;
		}
		catch(Exception e) {
			return null;
		}
	}
	/**
	 * Builds "prefix + player + do + team", e.g. "Entra X do Y" for a substitution in.
	 */
	private String getStringJogadorEquipa(String sStart) {
		try {
			return sStart + convocado + " do " + equipaConvocado;
		}
		catch(Exception e) {
			return null;
		}
	}
	public String getConvocado() {
		return convocado;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getEquipaA() {
		return equipaA;
	}

	public String getEquipaB() {
		return equipaB;
	}

	public String getEquipaConvocado() {
		return equipaConvocado;
	}

	public String getExternalId() {
		return externalId;
	}

	public int getImageType() {
		return imageType;
	}

	public String getMinuto() {
		return minuto;
	}
	public String getMinutosExtra() {
		return minutosExtra;
	}

	public String getTipo() {
		return tipo;
	}
	public void setConvocado(String convocado) {
		this.convocado = convocado;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public void setEquipaConvocado(String equipaConvocado) {
		this.equipaConvocado = equipaConvocado;
	}
	/**
	 * Regenerates the description with the current tipo and names. Because it passes the current
	 * descricao back in, each call prepends another generated line to whatever text is already
	 * there.
	 */
	public void setEquipas(String equipaA, String equipaB) {
		this.equipaA = equipaA;
		this.equipaB = equipaB;
		setMyDescricao(descricao);
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void setMinuto(String minuto) {
		// Appends a minute mark, so "45" is stored as "45'"; a null argument is stored as "null'".
		this.minuto = minuto + "'";
	}
	public void setMinutosExtra(String minutosExtra) {
		this.minutosExtra = minutosExtra;
	}
	//============ TIPO DE EVENTO, PREENCHE A DESCRICAO ========================
	public void setMyDescricao(String descricao) {
		String sEvento=null;
		// With a null or unrecognised tipo, sEvento stays null, imageType is left untouched and
		// only the description argument is stored.
		if(tipo!=null) {
			if (tipo.equals("GOAL")) {
				sEvento=getStringJogador("GOOOOOOOOOOOOOLO de ");
				setImageType(Tipo.GOLO.ordinal());
			}
			else if (tipo.equals("YELLOW_CARD")) {
				sEvento=getStringJogador("Cartão amarelo para ");
				setImageType(Tipo.CARTAO_AMARELO.ordinal());
			}
			else if (tipo.equals("YELLOW_2CARD")) {
				sEvento=getStringJogador("Segundo cartão amarelo para ");
				setImageType(Tipo.CARTAO_AMARELO_VERMELHO.ordinal());
			}
			else if (tipo.equals("RED_CARD")) {
				sEvento=getStringJogador("Cartão vermelho para ");
				setImageType(Tipo.CARTAO_VERMELHO.ordinal());
			}
			else if (tipo.equals("SUB_IN")) {
				sEvento=getStringJogadorEquipa("Entra ");
				setImageType(Tipo.ENTRADA.ordinal());
			}
			else if (tipo.equals("SUB_OUT")) {
				sEvento=getStringJogadorEquipa("Sai ");
				setImageType(Tipo.SAIDA.ordinal());
			}
			else if (tipo.equals("OWN_GOAL")) {
				sEvento=getStringJogador("Autogolo de ");
				setImageType(Tipo.GOLO.ordinal());
			}
			else if (tipo.equals("PENALTY_GOAL")) {
				sEvento=getStringJogador("GOOOOOOOOOOOOOLO (penálti) de ");
				setImageType(Tipo.GOLO.ordinal());
			}
			else if (tipo.equals("ASSIST")) {
				sEvento=getStringJogador("Assistência para golo de ");
				setImageType(Tipo.SEMTIPO.ordinal());
			}
			else if (tipo.equals("PENALTY")) {
				sEvento=getStringJogador("Penálti assinalado - ");
				setImageType(Tipo.SEMTIPO.ordinal());
			}
			else if (tipo.equals("PENALTY_MISS")) {
				sEvento=getStringJogador("Penálti falhado - ");
				setImageType(Tipo.SEMTIPO.ordinal());
			}
			else if (tipo.equals("PENALTY_SAVE")) {
				sEvento=getStringJogador("Penálti defendido - ");
				setImageType(Tipo.SEMTIPO.ordinal());
			}

			else if (tipo.equals("BEGIN")) {
				sEvento=getEquipaAeB("Começa o ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("END_1ST_HALF")) {
				sEvento=getEquipaAeB("Intervalo no ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("BEGIN_2ND_HALF")) {
				sEvento=getEquipaAeB("Recomeça o ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("END_2ND_HALF")) {
				sEvento=getEquipaAeB("Final da segunda parte do ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("BEGIN_1ST_OVERTIME")) {
				sEvento=getEquipaAeB("Começa o prolongamento do ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("END_1ST_OVERTIME")) {
				sEvento=getEquipaAeB("Fim da primeira parte do prolongamento do ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("BEGIN_2ND_OVERTIME")) {
				sEvento=getEquipaAeB("Começa a segunda parte do prolongamento do ");
				setImageType(Tipo.APITO.ordinal());
			}
			else if (tipo.equals("END")) {
				sEvento=getEquipaAeB("FIM DO ");
				setImageType(Tipo.APITO.ordinal());
			}
		}

		// The generated line goes first and any given text follows on a new line. For example,
		// tipo "GOAL", convocado "X" and descricao "Remate" give "GOOOOOOOOOOOOOLO de X\nRemate"
		// with imageType 6.
		if(sEvento != null) {
			if(descricao==null)
				this.descricao = sEvento;
			else
				this.descricao = sEvento + "\n" + descricao;
		}
		else {
			this.descricao = descricao;
		}
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
