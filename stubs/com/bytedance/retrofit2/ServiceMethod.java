// Stand-in for the maker's retrofit fork: reads one service method's annotations and builds its requests.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ServiceMethod {
    private static final String UNRESERVED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~!$'()*,;:@/?";

    private final Retrofit mRetrofit;
    private final Method mMethod;
    private final CallAdapter<?> mCallAdapter;
    private final Converter<TypedInput, ?> mResponseConverter;
    private String mHttpMethod;
    private String mRelativeUrl;
    private boolean mFormUrlEncoded;
    private boolean mMultipart;
    private final Annotation[] mParameterAnnotations;

    ServiceMethod(Retrofit retrofit, Method method) {
        mRetrofit = retrofit;
        mMethod = method;
        mCallAdapter = retrofit.callAdapter(method.getGenericReturnType(), method.getAnnotations());
        mResponseConverter = retrofit.responseConverter(mCallAdapter.getResponseType(), method.getAnnotations());
        // When several of @GET, @POST and @HTTP are present, the last one read wins, and
        // @FormUrlEncoded together with @Multipart is accepted. Retrofit rejects both cases with
        // an error.
        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof GET) {
                mHttpMethod = "GET";
                mRelativeUrl = ((GET) annotation).value();
            } else if (annotation instanceof POST) {
                mHttpMethod = "POST";
                mRelativeUrl = ((POST) annotation).value();
            } else if (annotation instanceof HTTP) {
                mHttpMethod = ((HTTP) annotation).method();
            } else if (annotation instanceof FormUrlEncoded) {
                mFormUrlEncoded = true;
            } else if (annotation instanceof Multipart) {
                mMultipart = true;
            }
        }
        if (mHttpMethod == null) {
            throw error("needs @GET, @POST or @HTTP");
        }
        Annotation[][] all = method.getParameterAnnotations();
        mParameterAnnotations = new Annotation[all.length];
        for (int i = 0; i < all.length; i++) {
            for (Annotation annotation : all[i]) {
                if (annotation.annotationType().getPackage() == Url.class.getPackage()) {
                    mParameterAnnotations[i] = annotation;
                }
            }
            if (mParameterAnnotations[i] == null) {
                throw error("parameter " + (i + 1) + " has no annotation");
            }
        }
    }

    Object adapt(Call<Object> call) {
        return mCallAdapter.adapt(call);
    }

    Converter<TypedInput, ?> responseConverter() {
        return mResponseConverter;
    }

    /**
     * Builds the request for one invocation: the url (the method's path or the @Url argument on the
     * base url) with the @Query/@QueryMap parameters, the verb with its {NAME} parts filled by
     * @Method arguments, the body (@Body, or a form of @Field/@FieldMap, or multipart of @PartMap),
     * the @HeaderList headers, @MaxLength, @AddCommonParam (true when absent) and @ExtraInfo.
     */
    l toRequest(Object[] args) {
        String httpMethod = mHttpMethod;
        String relativeUrl = mRelativeUrl;
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        MultipartTypedOutput multipart = mMultipart ? new MultipartTypedOutput() : null;
        List<Header> headers = new ArrayList<>();
        TypedOutput body = null;
        int maxLength = -1;
        boolean addCommonParams = true;
        Object extraInfo = null;
        for (int i = 0; i < mParameterAnnotations.length; i++) {
            Annotation annotation = mParameterAnnotations[i];
            Object arg = args[i];
            if (annotation instanceof Url) {
                if (arg != null) {
                    relativeUrl = arg.toString();
                }
            } else if (annotation instanceof com.bytedance.retrofit2.http.Method) {
                String name = ((com.bytedance.retrofit2.http.Method) annotation).value();
                httpMethod = httpMethod.replace("{" + name + "}", arg != null ? arg.toString() : "");
            } else if (annotation instanceof Query) {
                if (arg != null) {
                    append(query, ((Query) annotation).value(), arg.toString(), true);
                }
            } else if (annotation instanceof QueryMap) {
                appendMap(query, (Map<?, ?>) arg, ((QueryMap) annotation).encode());
            } else if (annotation instanceof Field) {
                if (arg != null) {
                    append(form, ((Field) annotation).a(), arg.toString(), true);
                }
            } else if (annotation instanceof FieldMap) {
                appendMap(form, (Map<?, ?>) arg, ((FieldMap) annotation).encode());
            } else if (annotation instanceof PartMap) {
                if (arg != null && multipart != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            multipart.addPart(entry.getKey().toString(), (TypedOutput) entry.getValue());
                        }
                    }
                }
            } else if (annotation instanceof Body) {
                // anything but a ready body (a gson tree, a model) is sent as its JSON text
                body = arg instanceof TypedOutput || arg == null ? (TypedOutput) arg
                        : new TypedByteArray("application/json; charset=UTF-8",
                        (arg instanceof com.google.gson.JsonElement || arg instanceof String ? arg.toString()
                                : new com.google.gson.Gson().toJson(arg)).getBytes(StandardCharsets.UTF_8));
            } else if (annotation instanceof HeaderList) {
                if (arg != null) {
                    for (Object header : (List<?>) arg) {
                        if (header != null) {
                            headers.add((Header) header);
                        }
                    }
                }
            } else if (annotation instanceof MaxLength) {
                maxLength = arg != null ? ((Number) arg).intValue() : -1;
            } else if (annotation instanceof AddCommonParam) {
                addCommonParams = arg == null || (Boolean) arg;
            } else if (annotation instanceof ExtraInfo) {
                extraInfo = arg;
            }
        }
        if (mFormUrlEncoded) {
            body = new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8",
                    form.toString().getBytes(StandardCharsets.UTF_8));
        } else if (multipart != null) {
            body = multipart;
        }
        String url = resolve(mRetrofit.baseUrl(), relativeUrl);
        if (query.length() > 0) {
            String fragment = "";
            int hash = url.indexOf('#');
            if (hash >= 0) {
                fragment = url.substring(hash);
                url = url.substring(0, hash);
            }
            char separator = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
            url = (separator != 0 ? url + separator : url) + query + fragment;
        }
        return new l(httpMethod.toUpperCase(Locale.US), url, headers, body, maxLength, addCommonParams, extraInfo);
    }

    /**
     * An absolute url is used as it is; "/path" goes on the scheme and host of the base url, "path"
     * after the base url.
     */
    static String resolve(String baseUrl, String relativeUrl) {
        if (baseUrl == null) {
            baseUrl = "";
        }
        if (relativeUrl == null || relativeUrl.length() == 0) {
            return baseUrl;
        }
        String lower = relativeUrl.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return relativeUrl;
        }
        if (relativeUrl.startsWith("/")) {
            int schemeEnd = baseUrl.indexOf("://");
            int pathStart = schemeEnd >= 0 ? baseUrl.indexOf('/', schemeEnd + 3) : -1;
            String origin = pathStart >= 0 ? baseUrl.substring(0, pathStart) : baseUrl;
            return origin + relativeUrl;
        }
        return baseUrl.endsWith("/") ? baseUrl + relativeUrl : baseUrl + "/" + relativeUrl;
    }

    private static void appendMap(StringBuilder sb, Map<?, ?> map, boolean encode) {
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                append(sb, entry.getKey().toString(), entry.getValue().toString(), encode);
            }
        }
    }

    private static void append(StringBuilder sb, String name, String value, boolean encode) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(encode(name, encode)).append('=').append(encode(value, encode));
    }

    /**
     * encode: url-encodes the text. Otherwise the text counts as already encoded: "%XX" escapes and
     * characters allowed in a query stay, anything else (spaces, "&", "=", "+", "#", non-ASCII) is
     * still escaped so the url stays valid.
     */
    static String encode(String text, boolean encode) {
        if (encode) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        StringBuilder sb = new StringBuilder();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean escape = b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
            if (escape || (b < 0x80 && UNRESERVED.indexOf(b) >= 0)) {
                sb.append((char) b);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(mMethod.getDeclaringClass().getSimpleName() + "." + mMethod.getName()
                + ": " + message);
    }
}
