package garnelio.osgi.jexlib.common.annotation.injector;

import garnelio.osgi.jexlib.common.annotation.JexResource;
import garnelio.osgi.jexlib.common.util.JexLibCommonStatic;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class ResourceInjector
{
	/**
	 * One-shot switch shared by every thread and every getter; set by useSilentForNextGet and
	 * cleared only when a getter reaches a failure path that checks it.
	 */
	private static boolean silentForNextGet = false;

	/** 
	 * An optimise form of: o instanceof Class<?> ? (Class<?>)o : o.getClass() 
	 */
	private static Class getClass( Object sourceClass )
	{
		// Lets callers pass either a Class or an instance; the class loader is then taken from the
		// class itself or from the instance's runtime class.
		if( sourceClass instanceof Class )
			return (Class)sourceClass;

		return sourceClass.getClass();
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceString
	 * @return
	 */
	public static String getString( Object sourceClass, String resourceSourcePath, String resourceString )
	{
		return getString( sourceClass, resourceSourcePath, resourceString, "#N/A", getClass(sourceClass));
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceString
	 * @param defaultValue
	 * @return
	 */
	public static String getString( Object sourceClass, String resourceSourcePath, String resourceString, String defaultValue )
	{
		return getString( sourceClass, resourceSourcePath, resourceString, defaultValue, getClass(sourceClass));
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceString
	 * @param useCallerClassLoader
	 * @return
	 */
	public static String getString( Object sourceClass, String resourceSourcePath, String resourceString, boolean useCallerClassLoader )
	{
		return getString( sourceClass, resourceSourcePath, resourceString, "#N/A", useCallerClassLoader?getCallerClass():getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceString
	 * @param defaultValue
	 * @param useCallerClassLoader
	 * @return
	 */
	public static String getString( Object sourceClass, String resourceSourcePath, String resourceString, String defaultValue, boolean useCallerClassLoader )
	{
		return getString( sourceClass, resourceSourcePath, resourceString, defaultValue, useCallerClassLoader?getCallerClass():getClass(sourceClass) );
	}


	/**
	 * The next get will be silent if an exception occur.
	 * This is used to create 'optional' string, avoiding to flood the log
	 */
	private static String getString( Object sourceClass, String resourceSourcePath, String resourceString, Class resourceClass)
	{
		return getString( sourceClass, resourceSourcePath, resourceString, "#N/A", resourceClass );
	}

	/**
	 * The next get will be silent if an exception occur.
	 * This is used to create 'optional' string, avoiding to flood the log
	 */
	private static String getString( Object sourceClass, String resourceSourcePath, String resourceString, String defaultValue, Class resourceClass)
	{
		// getBundle throws MissingResourceException when no bundle is found; that happens before
		// the try, so it reaches the caller and the silent switch is left untouched.
		ResourceBundle resourceBundle = ResourceBundle.getBundle( resourceSourcePath, Locale.getDefault(), resourceClass.getClassLoader() );
		if(resourceBundle == null || resourceString == null )
			return defaultValue;

		try
		{
			return resourceBundle.getString( resourceString );
		}
		catch( MissingResourceException mre )
		{
			// The switch is cleared on this path whether or not it was set, so it silences exactly
			// one missing key.
			if( !ResourceInjector.silentForNextGet )
				JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load String {} due to:{}", new Object[]{ resourceSourcePath, resourceString, mre.getMessage() } );
			ResourceInjector.silentForNextGet = false;

			return defaultValue;
		}
		catch( ClassCastException cce )
		{
			// Thrown when the key exists but holds a non-String value; logged even when the silent
			// switch is set, and the switch is not cleared.
			JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load String {} due to:{}", new Object[]{ resourceSourcePath, resourceString, cce.getMessage() } );
			return defaultValue;
		}
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @return
	 */
	public static Image getImage( Object sourceClass, String resourceSourcePath )
	{
		return getImage( sourceClass, resourceSourcePath, getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceClass
	 * @return
	 */
	private static Image getImage( Object sourceClass, String resourceSourcePath, Class resourceClass )
	{
		// Resolved through Class.getResource, so a path without a leading slash is relative to the
		// class's package.
		URL resource = resourceClass.getResource( resourceSourcePath );

		Image image = null;
		if( resource != null )
		{
			try
			{
				image =  ImageIO.read( resource );
			}
			catch( IOException ioe )
			{
				if( !ResourceInjector.silentForNextGet )
					JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to:{}", resourceSourcePath, ioe.getMessage() );
				ResourceInjector.silentForNextGet = false;

			}
		}
		else
		{
			// A missing resource is always logged; the silent switch applies only to read
			// failures.
			JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to missing resource", resourceSourcePath);
		}
		return image;
	}

	/**
	 *@param sourceClass
	 * @param resourceSourcePath
	 * @param useCallerClassLoader
	 * @return
	 */
	public static File getFile( Object sourceClass, String resourceSourcePath, boolean useCallerClassLoader )
	{
		return getFile( sourceClass, resourceSourcePath, useCallerClassLoader?getCallerClass():getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @return
	 */
	public static File getFile( Object sourceClass, String resourceSourcePath )
	{
		return getFile( sourceClass, resourceSourcePath, getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceClass
	 * @return
	 */
	private static File getFile( Object sourceClass, String resourceSourcePath, Class resourceClass )
	{
		URL resource = resourceClass.getResource( resourceSourcePath );

		File file = null;
		if( resource != null )
		{
			try
			{
				// Uses the URL's path part as a file path, so the result names a real file only
				// for resources outside an archive.
				file = new File( resource.toURI().getSchemeSpecificPart() );
			}
			catch( Exception e)
			{
				if( !ResourceInjector.silentForNextGet )
					JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to get File due to:{}", resourceSourcePath, e.getMessage() );
				ResourceInjector.silentForNextGet = false;

			}
		}
		else
		{
			JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to get File due to missing resource", resourceSourcePath );
		}
		return file;
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param useCallerClassLoader
	 * @return
	 */
	public static Icon getIcon( Object sourceClass, String resourceSourcePath, boolean useCallerClassLoader )
	{
		return getIcon( sourceClass, resourceSourcePath, useCallerClassLoader?getCallerClass():getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @return
	 */
	public static Icon getIcon( Object sourceClass, String resourceSourcePath )
	{
		return getIcon( sourceClass, resourceSourcePath, getClass(sourceClass) );
	}

	/**
	 * @param sourceClass
	 * @param resourceSourcePath
	 * @param resourceClass
	 * @return
	 */
	private static Icon getIcon( Object sourceClass, String resourceSourcePath, Class resourceClass )
	{
		URL resource = resourceClass.getResource( resourceSourcePath );
		// A missing resource yields no icon.
		if( resource == null )
			return null;
		return new ImageIcon( resource );
	}

	/**
	 * @return the caller class of the resource injector class
	 */
	private static Class<?> getCallerClass()
	{
		// Skips this method and the public getter: the next frame is the caller of ResourceInjector
		return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.skip(2).findFirst()).get().getDeclaringClass();
	}

	/**
	 * @param o
	 *            the source class to fill
	 */
	public static void inject( Object o )
	{
		// The fields scanned are those declared by the calling class, not by o's runtime class,
		// and inherited fields are never visited.
		inject(o, getCallerClass(), getClass(o) );
	}

	/**
	 * @param o
	 *            the source class to fill
	 * @param useCallerClassLoader
	 *            if true the class loader of the calling class is used.
	 *            Otherwise, the class loader of the source class is used.
	 */
	public static void inject( Object o, boolean useCallerClassLoader )
	{
		// The caller lookup runs twice here; both calls sit at the same depth, so they return the
		// same class.
		inject(o, getCallerClass(), useCallerClassLoader?getCallerClass():getClass(o) );
	}

	/**
	 * @param o
	 *            the source class to fill
	 * @param clazz
	 *            the class whose declared fields are injected
	 * @param resourceClass
	 *            the class used to detect resource class loader
	 */
	@SuppressWarnings("unchecked")
	public static void inject( Object o, Class<?> clazz, Class resourceClass )
	{
		// A null target is ignored, so injecting into a not-yet-created object has no effect.
		if( o == null )
			return;

		// Iterate over the 'class' fields.
		for( Field f : clazz.getDeclaredFields() )
		{
			Annotation annotation = f.getAnnotation( JexResource.class );
			if( annotation == null )
				continue;

			JexResource resourceAnnotation = (JexResource)annotation;
			String resourceSourcePath = resourceAnnotation.source();
			Class<?> fieldType = f.getType();

			// #1 Check if the field is a resource injectable.
			if( ResourceInjectable.class.isAssignableFrom( fieldType ) )
			{
				try
				{
					// A blank annotation value falls back to the field name, and a trailing dot is
					// added to form a key prefix: for a field okButton with no value, the keys
					// read look like "okButton.Name".
					final String resourceValue = resourceAnnotation.value() != null && resourceAnnotation.value().trim().length() != 0 ? resourceAnnotation.value() : f.getName();

					// Could throw java.util.MissingResourceException
					ResourceBundle resourceBundle = ResourceBundle.getBundle( resourceSourcePath, Locale.getDefault(), resourceClass.getClassLoader() );
					if( resourceBundle != null )
					{
						try
						{
							boolean oldAccessibility = f.isAccessible();
							try
							{
								f.setAccessible( true );

								ResourceBundleAccessor rba = new ResourceBundleAccessor( resourceBundle, new StringBuilder( resourceValue ).append( "." ).toString() );

								// The field must already hold an instance; the object fills itself
								// from the prefixed bundle keys.
								ResourceInjectable resourceInjectable = ResourceInjectable.class.cast( f.get( o ) );
								resourceInjectable.inject(rba);

								// Checks for unused key.
								rba.checkKeyFound( "@JexResource : ", resourceSourcePath );
							}
							finally
							{
								// Restored in finally so a failed injection does not leave the
								// field accessible.
								f.setAccessible( oldAccessibility );
							}
						}
						catch( SecurityException se )
						{
							JexLibCommonStatic.getLogger().warn( "@JexResource : Method {} is not accessible due to:{}", f.getName(), se.getMessage());
						}
					}
				}
				catch( IllegalArgumentException iae )
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Failed to inject in ResourceInjectable:{} due to:{}", fieldType.getSimpleName(), iae.getMessage() );
				}
				catch( IllegalAccessException iae )
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Failed to inject in ResourceInjectable:{} due to:{}", fieldType.getSimpleName(), iae.getMessage() );
				}
			}
			// #2 Check if the field is an Image
			else if( Image.class.isAssignableFrom( f.getType() ) || ImageIcon.class.isAssignableFrom( f.getType() ) )
			{
				// resourceSourcePath is used as a resource path here, not as a bundle name.
				Image image = getImage( o, resourceSourcePath, resourceClass );
				// When loading fails the field keeps its current value.
				if( image != null )
				{
					try
					{
						f.setAccessible( true );

						if( Image.class.isAssignableFrom( f.getType()) )
							f.set( o, image );
						else
							f.set( o, new ImageIcon( image ) );
					}
					catch (IllegalArgumentException iae)
					{
						JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to:{}", resourceSourcePath, iae.getMessage() );
					}
					catch (IllegalAccessException iae)
					{
						JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to:{}", resourceSourcePath, iae.getMessage() );
					}
				}
			}
			// #4 check if the field is an icon
			else if( Icon.class.isAssignableFrom( f.getType() ) )
			{
				Icon icon = getIcon( o, resourceSourcePath, resourceClass );
				if( icon != null)
				{
					try
					{
						f.setAccessible( true );
						f.set( o, icon );
					}
					catch (IllegalArgumentException iae)
					{
						JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to:{}", resourceSourcePath, iae.getMessage() );
					}
					catch (IllegalAccessException iae)
					{
						JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} : Unable to load Image due to:{}", resourceSourcePath, iae.getMessage() );
					}
				}
			}
			// #5 Check if the field is a String
			else if( String.class.isAssignableFrom( f.getType() ) )
			{
				final String resourceValue = resourceAnnotation.value() != null && resourceAnnotation.value().trim().length() != 0 ? resourceAnnotation.value() : f.getName();
				boolean oldAccessibility = f.isAccessible();
				f.setAccessible(true);
				try
				{
					// Missing keys yield "#N/A" instead of failing the injection; a missing bundle
					// throws out of inject.
					f.set( o, getString( o, resourceSourcePath, resourceValue, resourceClass ) );
				}
				catch (IllegalArgumentException iae)
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Failed to inject for a String due to:{}", iae.getMessage() );
				}
				catch (IllegalAccessException iae)
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Failed to inject for a String due to:{}", iae.getMessage() );
				}
				f.setAccessible( oldAccessibility );
			}
			// #6 Check if the field is a Number (?)
			else if( Number.class.isAssignableFrom( f.getType() ) )
			{
				// Numbers are accepted but nothing is injected.
			}
			// #7 Check special UI compound objects
			else if( JLabel.class.isAssignableFrom( f.getType() ) || AbstractButton.class.isAssignableFrom( f.getType() ))
			{
				// Same key prefix rule as #1, read as "<prefix>.Name", ".SmallIcon" and
				// ".MnemonicKey".
				final String resourceValue = resourceAnnotation.value() != null && resourceAnnotation.value().trim().length() != 0 ? resourceAnnotation.value() : f.getName();
				try
				{
					// Could throw java.util.MissingResourceException
					ResourceBundle resourceBundle = ResourceBundle.getBundle( resourceSourcePath, Locale.getDefault(), resourceClass.getClassLoader() );
					if( resourceBundle != null )
					{
						ResourceBundleAccessor rba = new ResourceBundleAccessor( resourceBundle, new StringBuilder( resourceValue ).append( "." ).toString() );

						boolean oldAccessibility = f.isAccessible();
						try
						{
							f.setAccessible( true );
							// These keys are read before the type check so that checkKeyFound sees
							// them as used for both labels and buttons.
							String name = rba.getString( "Name" );
							String smallIcon = rba.getString( "SmallIcon" );
							String mnemonic = rba.getString( "MnemonicKey" );

							if( JLabel.class.isAssignableFrom( f.getType() ) )
							{
								// The component must already be created in the field; these calls
								// change it in place and never replace it.
								JLabel label = (JLabel) f.get( o );

								if( name != null )
									label.setText( name );

								if( smallIcon != null )
									label.setIcon(rba.getIcon(o, "SmallIcon", resourceClass.getClassLoader()));

								if( mnemonic != null )
									label.setDisplayedMnemonic( KeyStroke.getKeyStroke( mnemonic ).getKeyCode() );

							}
							// Not an else: a single field type is checked against both branches.
							if( AbstractButton.class.isAssignableFrom( f.getType() ) )
							{
								AbstractButton button = (AbstractButton)f.get( o );

								if(  name != null )
									button.setText( name );

								if( mnemonic != null )
									button.setMnemonic( KeyStroke.getKeyStroke( mnemonic ).getKeyCode() );
							}

							f.setAccessible( oldAccessibility );
						}
						catch( SecurityException se )
						{
							JexLibCommonStatic.getLogger().warn( "@JexResource : Method {} is not accessible due to:{}", f.getName(), se.getMessage());
						}

						// Check unused keys
						rba.checkKeyFound( "@JexResource : ", resourceSourcePath);
					}
				}
				catch( MissingResourceException mre )
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : ResourceBundle {} error due to:{}", resourceSourcePath, mre.getMessage() );
				}
				catch (IllegalArgumentException iae)
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Loading into label or button error due to:{}", iae.getMessage() );
				}
				catch (IllegalAccessException iae)
				{
					JexLibCommonStatic.getLogger().warn( "@JexResource : Loading into label or button error due to:{}", iae.getMessage() );
				}
			}
			// #8 Fail
			else
			{
				// Any annotated field type not listed above stops the whole injection.
				throw new RuntimeException( "Unhandled resource type:" + f.getType()	);
			}
		}
	}

	/**
	 * Works only for the next get.
	 * This is to create optional files, string.
	 * Subsequent get will be loud and display a warning.
	 */
	public static void useSilentForNextGet()
	{
		ResourceInjector.silentForNextGet = true;
	}
}
