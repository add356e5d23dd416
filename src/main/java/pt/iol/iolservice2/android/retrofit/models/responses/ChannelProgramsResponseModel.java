/*
 * Gson model with three lists of program wrappers, one each for entertainment, fiction and
 * information keys. A key missing from the JSON leaves its list null. Calling getPrograma on an
 * element applies the title and flag normalisation.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelProgramsResponseModel {

	@SerializedName("prgentretenimento")
	private List<ChannelPopularResponseModel> prgentretenimento;

	@SerializedName("prgficcao")
	private List<ChannelPopularResponseModel> prgficcao;

	@SerializedName("prginformacao")
	private List<ChannelPopularResponseModel> prginformacao;



	public List<ChannelPopularResponseModel> getPrgentretenimento(){
		return prgentretenimento;
	}

	public List<ChannelPopularResponseModel> getPrgficcao(){
		return prgficcao;
	}

	public List<ChannelPopularResponseModel> getPrginformacao(){
		return prginformacao;
	}
}
