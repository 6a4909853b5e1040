/*
 * Adds a gclidApproximation value, taken from zzp.zzlp().p(context), to ad URLs. decorateUri and
 * decorateUrl either substitute it for a configured placeholder or append it as a query parameter,
 * after appendIdentifiers has added identifier parameters. All appending goes through
 * appendQueryParam, which keeps any adurl parameter last. Each decorating path also calls x or y
 * with the inserted value.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.zzp;

public final class AdUrlUtils {
    public static Uri appendQueryParam(String url, String paramName, String paramValue) {
        int adurlIdx = url.indexOf("&adurl");
        if (adurlIdx == -1) {
            adurlIdx = url.indexOf("?adurl");
        }

        if (adurlIdx != -1) {
            String sub = url.substring(0, adurlIdx + 1);
            return Uri.parse(new StringBuilder(sub)
                    .append(paramName)
                    .append("=")
                    .append(paramValue)
                    .append("&")
                    .append(url.substring(adurlIdx + 1))
                    .toString());
        }

        Uri uri = Uri.parse(url);
        return uri.buildUpon().appendQueryParameter(paramName, paramValue).build();
    }

    /**
     * Returns uri.toString() unchanged when k(context) is false, when p(context) is null, or when
     * neither branch below applies.
     */
    public static String decorateUri(Uri uri, Context context) {
        if (!zzp.zzlp().k(context)) {
            return uri.toString();
        }

        final String gclidApproximation = zzp.zzlp().p(context);
        if (gclidApproximation == null) {
            return uri.toString();
        }

        // Replacement swaps every occurrence of the REPLACED_PARAM placeholder for
        // gclidApproximation, and only does so when the placeholder is present.
        if (ConfigManager.getInstance().get(AdConfigKeys.PARAM_REPLACEMENT_ENABLED)) {
            String gclidParam = ConfigManager.getInstance().get(AdConfigKeys.REPLACED_PARAM);
            String uriString = uri.toString();
            if (uriString.contains(gclidParam)) {
                zzp.zzlp().x(context, gclidApproximation);
                return appendIdentifiers(uriString, context).replace(gclidParam, gclidApproximation);
            }
        } else {
            if (TextUtils.isEmpty(uri.getQueryParameter(""))) {
                String newUrl = appendQueryParam(appendIdentifiers(uri.toString(), context), "", gclidApproximation).toString();
                zzp.zzlp().x(context, gclidApproximation);
                return newUrl;
            }
        }

        return uri.toString();
    }

    /**
     * Adds the n(context) value before the o(context) value, skipping either one when it is empty.
     */
    public static String appendIdentifiers(String url, Context context) {
        String aid = zzp.zzlp().n(context);
        String appSetId = zzp.zzlp().o(context);

        if (!url.contains("") && !TextUtils.isEmpty(aid)) {
            url = appendQueryParam(url, "", aid).toString();
        }

        if (!url.contains("") && !TextUtils.isEmpty(appSetId)) {
            url = appendQueryParam(url, "", appSetId).toString();
        }

        return url;
    }

    /**
     * Returns url unchanged if DECORATE_CIFU_ONLY is set and isCifuUrl is false, if k(context) is
     * false, if url is null or empty, or if p(context) is null.
     */
    public static String decorateUrl(String url, Context context, boolean isCifuUrl) {
        if (ConfigManager.getInstance().get(AdConfigKeys.DECORATE_CIFU_ONLY) && !isCifuUrl)
            return url;

        if (!zzp.zzlp().k(context))
            return url;

        if (!TextUtils.isEmpty(url)) {
            String gclidApproximation = zzp.zzlp().p(context);
            if (gclidApproximation == null)
                return url;

            if (ConfigManager.getInstance().get(AdConfigKeys.PARAM_REPLACEMENT_ENABLED)) {
                String gclidParam = ConfigManager.getInstance().get(AdConfigKeys.REPLACED_PARAM);
                if (url.contains(gclidParam)) {
                    // X is tried before Y, so only x runs when both accept the URL; when neither
                    // does, the URL is returned unchanged.
                    if (zzp.zzkr().X(url)) {
                        zzp.zzlp().x(context, gclidApproximation);
                        return appendIdentifiers(url, context).replace(gclidParam, gclidApproximation);
                    }
                    if (zzp.zzkr().Y(url)) {
                        zzp.zzlp().y(context, gclidApproximation);
                        return appendIdentifiers(url, context).replace(gclidParam, gclidApproximation);
                    }
                }
            } else if (!url.contains("")) {
                if (zzp.zzkr().X(url)) {
                    zzp.zzlp().x(context, gclidApproximation);
                    url = appendIdentifiers(url, context);
                    return appendQueryParam(url,"", gclidApproximation).toString();
                }

                if (zzp.zzkr().Y(url)) {
                    zzp.zzlp().y(context, gclidApproximation);
                    url = appendIdentifiers(url, context);
                    return appendQueryParam(url,"", gclidApproximation).toString();
                }
            }
        }

        return url;
    }
}
