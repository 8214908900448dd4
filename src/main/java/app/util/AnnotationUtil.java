/*
 * Retrofit tags each call's request with an Invocation. A null request, an untagged request or a
 * method without the annotation all yield null.
 */
package app.util;

import java.lang.annotation.Annotation;

import okhttp3.Request;
import retrofit2.Invocation;

/** Reads an annotation of the Retrofit service method behind a request. */
public class AnnotationUtil {
    public static <T extends Annotation> T getAnnotation(Request request, Class<T> annotationClass) {
        Invocation invocation = request == null ? null : request.tag(Invocation.class);
        return invocation == null ? null : invocation.method().getAnnotation(annotationClass);
    }
}
