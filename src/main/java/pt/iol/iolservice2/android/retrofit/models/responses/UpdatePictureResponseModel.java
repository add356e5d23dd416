package pt.iol.iolservice2.android.retrofit.models.responses;

/**
 * The answer of user/updatePhoto; the app reads only the status of the call.
 */
public class UpdatePictureResponseModel {
}
