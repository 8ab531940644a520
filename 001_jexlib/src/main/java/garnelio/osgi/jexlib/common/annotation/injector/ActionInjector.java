package garnelio.osgi.jexlib.common.annotation.injector;

import garnelio.osgi.jexlib.common.annotation.JexAction;

import java.awt.event.ActionEvent;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This static class uses the annotation {@code @JexAction}.
 * 
 * See the annotation {@link JexAction} for details
 *
 */
public class ActionInjector {
	private static final Logger LOGGER = LoggerFactory.getLogger(ActionInjector.class);

	/**
	 * Action that invokes the annotated method reflectively on the source object each time it is
	 * performed.
	 */
	private static class ActionInjectorIntance extends AbstractAction {
		private static final long serialVersionUID = -5905250199955814307L;
		/**
		 * Method is not serializable, so it is transient; a deserialized instance has a null
		 * method.
		 */
		private final  transient Method method;
		private final Object source;

		public ActionInjectorIntance(Method method, Object source) {
			super();
			this.method = method;
			this.source = source;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				boolean oldAccessibility = method.isAccessible();
				try {
					// Accessibility is forced so private annotated methods can be invoked; it is
					// restored only when the invoke returns normally.
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(source);
					} else {
						// A method with one non-ActionEvent parameter or with several parameters
						// is silently never invoked.
						if (method.getParameterTypes().length == 1 && ActionEvent.class.isAssignableFrom(method.getParameterTypes()[0]))
							method.invoke(source, e);
					}
					method.setAccessible(oldAccessibility);
				} catch (SecurityException se) {
					LOGGER.warn("@JexAction : Method {} is not accessible : {}", method.getName(), se.getMessage());
				}
			} catch (IllegalArgumentException e1) {
				LOGGER.error("@JexAction", e1);
			} catch (IllegalAccessException e1) {
				LOGGER.error("@JexAction", e1);
			} catch (InvocationTargetException e1) {
				LOGGER.error("@JexAction:", e1);
				LOGGER.error("@JexAction-TargetException:", e1.getTargetException());
				// Exceptions thrown by the annotated method are logged and rethrown unchecked so
				// the event dispatch sees the failure.
				throw new RuntimeException(e1.getTargetException());
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getClass().getSimpleName());
			sb.append('[');
			sb.append("enabled=").append(enabled);
			for (Object keyObject : getKeys()) {
				// The cast assumes every key put on this action is a String; keys added elsewhere
				// with another type would fail here.
				String key = (String) keyObject;
				sb.append(',').append(key).append('=').append(getValue(key));
			}
			sb.append(']');
			return sb.toString();
		}
	}

	/**
	 * Only methods declared directly by clazz are scanned, not inherited ones; clazz is the caller
	 * class, not necessarily the class of source.
	 */
	private static void inject(Object source, ActionMap actionMap, Class<?> clazz, ClassLoader cl) {
		if (source == null || clazz == null) return;

		for (Method method : clazz.getDeclaredMethods()) {
			Annotation annotation;
			annotation = method.getAnnotation(JexAction.class);
			if (annotation == null) continue;
			JexAction actionAnnotation = ((JexAction) annotation);

			final String actionSourcePath = actionAnnotation.source();
			// A blank or whitespace value falls back to the method name, e.g. method run with no
			// value gives action key "run".
			final String actionName = (actionAnnotation.value() == null || actionAnnotation.value().trim().length() == 0) ? method.getName()
					: actionAnnotation.value();
			ResourceBundle resourceBundle = null;
			try {
				// A missing bundle is only logged; the action is still created without resource
				// properties.
				resourceBundle = ResourceBundle.getBundle(actionSourcePath, Locale.getDefault(), cl);
			} catch (MissingResourceException e) {
				LOGGER.warn("@JexAction : ResourceBundle {} error due to:{}", actionSourcePath, e.getMessage());
			}
			Action action = null;
			// With prefix "menuFile" and name "run" the keys looked up start with "menuFile.run.".
			String actionPath = (actionAnnotation.prefix() != null && actionAnnotation.prefix().trim().length() > 0) ? actionAnnotation.prefix() + "." + actionName
					: actionName;
			if (resourceBundle != null) {
				ResourceBundleAccessor rba = new ResourceBundleAccessor(resourceBundle, actionPath + ".");
				action = getAction(rba, method, source, cl);
				LOGGER.debug("@JexAction : loading action {} from ResourceBundle {}", actionPath, actionSourcePath);
				rba.checkKeyFound("@JexAction : ", actionSourcePath);
			} else {
				action = getAction(null, method, source, cl);
				LOGGER.debug("@JexAction : loading action {} without ResourceBundle", actionPath);
			}
			if (action != null) {
				// The action map key is the bare action name, without the prefix.
				actionMap.put(actionName, action);
				action.setEnabled(actionAnnotation.enabledProperty());
				// Set after getAction, so this overrides any SwingSelectedKey read from the
				// bundle.
				action.putValue("SwingSelectedKey", actionAnnotation.selectedProperty());
			} else LOGGER.warn("@JexAction : Unable to load action {} from ResourceBundle {}", actionPath, actionSourcePath);
		}
	}

	/**
	 * puts into the ActionMap an action for each @JexAction method declared by the calling class
	 * @param source object on which the actions are invoked, can be of any type
	 * @param actionMap will be updated
	 */
	public static void inject(Object source, ActionMap actionMap) {
		// source must not be null here, even though the private inject tolerates a null source.
		inject(source, actionMap, getCallerClass(), source.getClass().getClassLoader());
	}

	/**
	 * puts into the ActionMap an action for each @JexAction method declared by the calling class
	 * @param source object on which the actions are invoked, can be of any type
	 * @param actionMap will be updated
	 * @param useCallerClassLoader true to search the resource bundle with the caller class loader,
	 * false to use the source class loader
	 */
	public static void inject(Object source, ActionMap actionMap, boolean useCallerClassLoader) {
		inject(source, actionMap, getCallerClass(), useCallerClassLoader ? getCallerClass().getClassLoader() : source.getClass().getClassLoader());
	}

	/**
	 * puts into the ActionMap an action for each @JexAction method declared by the calling class
	 * @param source object on which the actions are invoked, can be of any type
	 * @param actionMap will be updated
	 * @param ressourceLoader class loader used to search the resource bundle properties
	 */
	public static void inject(Object source, ActionMap actionMap, ClassLoader ressourceLoader) {
		inject(source, actionMap, getCallerClass(), ressourceLoader);
	}

	/**
	 * puts into the ActionMap of the component an action for each @JexAction method declared by the calling class
	 * @param source component on which the actions are invoked
	 */
	public static void inject(JComponent source) {
		inject(source, source.getActionMap(), getCallerClass(), source.getClass().getClassLoader());
	}

	/**
	 * puts into the ActionMap of the component an action for each @JexAction method declared by the calling class
	 * @param source component on which the actions are invoked
	 * @param useSourceClassLoader true to search the resource bundle with the source class loader,
	 * false to use the caller class loader
	 */
	public static void inject(JComponent source, boolean useSourceClassLoader) {
		inject(source, source.getActionMap(), getCallerClass(),
				useSourceClassLoader ? source.getClass().getClassLoader() : getCallerClass().getClassLoader());
	}

	/**
	 * Missing bundle keys leave the corresponding action values null; NAME is always set to a
	 * non-null string.
	 */
	private static Action getAction(ResourceBundleAccessor rba, Method method, Object source, ClassLoader cl) {
		Action action = new ActionInjectorIntance(method, source);
		if (rba != null) {
			action.putValue(Action.ACCELERATOR_KEY, rba.getKeyStroke(Action.ACCELERATOR_KEY));
			action.putValue(Action.ACTION_COMMAND_KEY, rba.getString(Action.ACTION_COMMAND_KEY));
			action.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, rba.getInteger(Action.DISPLAYED_MNEMONIC_INDEX_KEY));
			action.putValue(Action.LARGE_ICON_KEY, rba.getIcon(source, Action.LARGE_ICON_KEY, cl));
			action.putValue(Action.LONG_DESCRIPTION, rba.getString(Action.LONG_DESCRIPTION));
			KeyStroke ks = rba.getKeyStroke(Action.MNEMONIC_KEY);
			// The mnemonic is written in KeyStroke syntax and only its key code is kept.
			if (ks != null) action.putValue(Action.MNEMONIC_KEY, ks.getKeyCode());
			String actionName = rba.getString(Action.NAME);
			action.putValue(Action.NAME, actionName != null ? actionName : "");
			action.putValue(Action.SELECTED_KEY, rba.getBoolean(Action.SELECTED_KEY));
			action.putValue(Action.SHORT_DESCRIPTION, rba.getString(Action.SHORT_DESCRIPTION));
			action.putValue(Action.SMALL_ICON, rba.getIcon(source, Action.SMALL_ICON, cl));
		} else action.putValue(Action.NAME, "Action bundle not found");
		return action;
	}

	// frame 2 is the class that called the public inject method
	private static Class<?> getCallerClass() {
		// Depth counts this method, the public inject overload and then its caller; calling this
		// from any other nesting level returns the wrong class.
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass();
	}
}
