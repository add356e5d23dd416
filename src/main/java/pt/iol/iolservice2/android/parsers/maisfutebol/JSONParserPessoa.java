/*
 * Builds a Pessoa person from one JSON object, reading its id and three name fields as strings.
 * parse and parsePessoa give the same result.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Pessoa;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserPessoa extends JSONParser<Pessoa> {

	public JSONParserPessoa(JSONObject json) {
		super(json);
	}

	@Override
	public Pessoa parse(JSONObject json) {
		return parsePessoa(json);
	}

	public Pessoa parsePessoa(JSONObject obj) {
		Pessoa p = new Pessoa();
		p.setId(getId(obj));
		p.setApelido(getString(obj, "apelido"));
		p.setNome(getString(obj, "nome"));
		p.setPrimeiroNome(getString(obj, "primeiroNome"));
		return p;
	}

}
