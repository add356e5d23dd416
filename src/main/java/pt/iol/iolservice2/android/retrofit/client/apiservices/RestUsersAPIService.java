/*
 * Posts a multipart social-network registration or login to IOLUsers/me/social and returns an
 * RxJava Single. The two overloads differ only in whether a second file part is attached.
 */
package pt.iol.iolservice2.android.retrofit.client.apiservices;

import io.reactivex.Single;

import okhttp3.MultipartBody;

import pt.iol.iolservice2.android.model.responses.RegisterLoginSocialNetworkResponse;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface RestUsersAPIService {

  @Multipart @POST("IOLUsers/me/social") Single<RegisterLoginSocialNetworkResponse> registerInSocialNetwork(
      @Part MultipartBody.Part body);

  @Multipart @POST("IOLUsers/me/social") Single<RegisterLoginSocialNetworkResponse> registerInSocialNetwork(
      @Part MultipartBody.Part body, @Part MultipartBody.Part file);
}
