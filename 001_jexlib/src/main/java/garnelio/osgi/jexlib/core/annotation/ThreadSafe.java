/*
 * Declares a documented marker annotation with no members, kept at runtime and allowed only on
 * types and methods.
 */
package garnelio.osgi.jexlib.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ThreadSafe {
}
