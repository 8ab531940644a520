package garnelio.osgi.jexlib.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation on a method of your class:
 * <pre>
 * &#64;JexAction(source="my.jex.resources.MyClass", prefix="menuFile", value="run")
 * public void run(){
 * }
 * </pre>
 * Here, method "run()" will be used as the "run" action, for example from a menu item.
 * The method may take no parameter or a single ActionEvent parameter.<br />
 * As the source parameter, we give the path of the resource bundle.<br />
 * The other parameters will allow us to put the action into an ActionMap half-automatically!<br />
 * To complete (or override) the automatic injection process, as usual, you can
 * directly put the created action in the ActionMap you basically provide to an ActionInjector
 * call.
 * 
 * <br />
 * ... Finally, to use the created Action:
 * <pre>
 * myMenuItem.setAction(myActionMap.get("run"));
 * </pre>
 * Here, the entries searched are:<br />
 * - {@code menuFile.run.SwingLargeIconKey}<br />
 * - {@code menuFile.run.AcceleratorKey}<br />
 * ...<br />
 * If you made a mistake in the keys, set {@code menuFile.run.Help=true} in the resource bundle
 * and the runtime logger (at the info level) prints the list of the resource bundle keys used.
 * 
 * @see ActionInjector
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JexAction {
	/**
	 * shall not be null. This path contains/completes the resource bundle
	 * properties which describe this action
	 * @return the path without the file extension
	 */
	String source();

	/**
	 * optional prefix to put in front of the resource bundle keys.
	 * For example "menuFile" will result in the keys :
	 * <ul>
	 * <li>- menuFile.run.Name</li>
	 * <li>- menuFile.run.SwingLargeIconKey</li>
	 * <li>- ...</li>
	 * </ul>
	 * @return the string prefix
	 */
	String prefix() default "";

	/**
	 * @return optional swing action key which makes the link with
	 * an existing action in an ActionMap :
	 * <ul>
	 * <li>- if you declare value=&quot;myAction&quot;, then the action is put
	 * in the ActionMap under &quot;myAction&quot; and its resource keys start with &quot;prefix.myAction&quot;</li>
	 * <li>- if you forget it, then simply the name of the source method
	 * will be used to scan resource bundle keys and create it</li>
	 * </ul>
	 */
	String value() default "";

	/**
	 * at the creation of the action, shall it be "enabled"?
	 * This parameter is the equivalent of:<br />
	 * <code>myAction.setEnabled(true/false)</code><br />
	 * userful to disable the action from instanciation in some important cases.
	 * @return true if the action is executable from the start of your application
	 */
	boolean enabledProperty() default true;

	/**
	 * at the creation of the action, shall it be selected?
	 * @return true if the action is already selected from the start of your application
	 */
	boolean selectedProperty() default false;
}
