package stub;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Host stand-in for dex loading: on the JVM a DexClassLoader finds no class in an APK.
 * This Robolectric shadow keeps the APK's path and loads classes from its .class entries.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowDexClassLoader {
	private URLClassLoader loader;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent)
			throws MalformedURLException {
		// Unlike Android's BaseDexClassLoader, the parent argument is ignored; lookups delegate to
		// the test class loader.
		loader = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, ShadowDexClassLoader.class.getClassLoader());
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return loader.loadClass(name);
	}
}
