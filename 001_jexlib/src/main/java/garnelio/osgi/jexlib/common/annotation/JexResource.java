package garnelio.osgi.jexlib.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to a class field of any type.
 * <pre>
 * &#64;JexResource(source="my.jex.resources.MyClass", value="MyClass")
 * private String mystring;
 * </pre>
 * Here, field "mystring" is described in the resource bundle my.jex.resources.MyClass.<br />
 * As the source parameter, we give the path of the resource bundle.<br />
 * The value parameter is used as prefix to scan the keys contained by the resource bundle.
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JexResource {
	/**
	 * shall not be null. This path contains/completes the resource bundle
	 * @return the path without the file extension
	 */
	String source();
	/**
	 * @return the key prefix to scan the resource bundle
	 */
	String value() default "";
}
