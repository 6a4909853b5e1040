/*
 * Builds a Retrofit client whose one call posts package_name and version_code as a form to
 * ApkVersion, relative to the base URL, and returns a Deferred to await. Each getApiService call
 * builds a new Retrofit.
 */
package unnamed;

import android.content.Context;

import com.bramerel.crop.myphoto.editor.image.effects.retrofit.model.ForceUpdateModel;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import kotlinx.coroutines.Deferred;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Retrofit client for the force-update server at ApiUrls.getBaseUrl. */
public class ApiClient {
    public interface ApiService {
        @FormUrlEncoded
        @POST("ApkVersion")
        Deferred<Response<ForceUpdateModel>> getForceUpdateStatus(@Field("package_name") String packageName,
                                                                  @Field("version_code") double versionCode);
    }

    public ApiService getApiService(Context context) {
        // Retrofit requires the base URL to end with a slash, or build throws.
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
