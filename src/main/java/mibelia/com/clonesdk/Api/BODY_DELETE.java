/*
 * Runtime-retained Retrofit 1 method annotation that issues DELETE and permits a request body;
 * value is the path.
 */
package mibelia.com.clonesdk.Api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface BODY_DELETE
{
    String value();
}
