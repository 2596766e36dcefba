package pt.iknow.chart.resources;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import pt.iknow.chart.ChartCtx;

/**
 * ResourceLoaders will get any resources that we might need at runtime (things
 * like fonts, styles, images, etc.).  The type of loader to be used is
 * determined by the chart properties, under the 'chart.resource.loader'
 * property.
 */
public abstract class ResourceLoader {

	private static final String CHART_RESOURCE_LOADER_PROP = "chart.resource.loader";
	
	/**
	 * Maps nicknames to loader classes. A later registration under the same nickname replaces the
	 * earlier one.
	 */
	private static final Hashtable<String, Class<? extends ResourceLoader>> loaderCache = new Hashtable<String, Class<? extends ResourceLoader>>();
	
	protected final static ResourceLoader defaultLoader = new ClasspathLoader();
	
	static {
		// Runs once when the class loads, so applications can later replace the built-in
		// nicknames.
		initialize();
	}
	
	/**
	 * Simply gets the named resource.
	 * <p>
	 * <i>Note: the resource returned is not guaranteed to be the same everytime 
	 * this method is invoked.  Don't make long-term copies of InputStreams 
	 * returned by this method.</i>
	 * </p>
	 * 
	 * @param ctx the context for the chart generation
	 * @param name the name of the resource to get
	 * @return an InputStream for the resource, or null if it could not be found
	 */
	abstract public InputStream getResource(ChartCtx ctx, String name);

	/**
	 * Registers the default ResourceLoaders.
	 */
	private static void initialize() {		
		registerResourceLoader("classpath", ClasspathLoader.class.getName());
		registerResourceLoader("file", FileLoader.class.getName());
	}
	
	/**
	 * Registers a resource loader by style.  This allows an application to 
	 * register different ResourceLoaders to be used by the IChart framework.
	 * If resources that we need to load are coming from different places (web
	 * application, database, etc.) ResourceLoaders should be implemented to 
	 * cover that.  For each different type of resource, a nickname should be 
	 * registered for this so that they can be selected using the 
	 * 'chart.resource.loader' property.
	 *  
	 * @param name nickname for the ResourceLoader.
	 * @param loaderClass the Class to use 
	 */
	public static void registerResourceLoader(String name, Class<? extends ResourceLoader> loaderClass) {
		// A null nickname or class is ignored without error.
		if (null == name || null == loaderClass) return;
		loaderCache.put(name, loaderClass);
	}
	
	/**
	 * Registers a resource loader by style.  This allows an application to 
	 * register different ResourceLoaders to be used by the IChart framework.
	 * If resources that we need to load are coming from different places (web
	 * application, database, etc.) ResourceLoaders should be implemented to 
	 * cover that.  For each different type of resource, a nickname should be 
	 * registered for this so that they can be selected using the 
	 * 'chart.resource.loader' property.
	 *  
	 * @param name nickname for the ResourceLoader.
	 * @param loaderClassName class name of the ResourceLoader 
	 */
	public static void registerResourceLoader(String name, String loaderClassName) {
		if (null == name || null == loaderClassName) return;
		// Any failure to load the class, errors included, leaves the registry unchanged.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends ResourceLoader> loaderClass = (Class<? extends ResourceLoader>) Class.forName(loaderClassName);
			registerResourceLoader(name, loaderClass);
		} catch (Throwable e) {}
	}

	/**
	 * Based on the value(s) of the chart properties, initializes a chart 
	 * resource loader.  Falls back to the default loader when the property is
	 * missing or the loader cannot be created.
	 * 
	 * @param props the chart properties
	 * @return a ResourceLoader
	 */
	public static ResourceLoader getResourceLoader(Properties props) {
		String style = props.getProperty(CHART_RESOURCE_LOADER_PROP);
		// Without the property, every caller shares the one default ClasspathLoader.
		if (null == style) return defaultLoader;
		
		// An unregistered nickname yields null here. The NullPointerException that follows below
		// also lands on the default loader.
		Class<? extends ResourceLoader> loaderClass = loaderCache.get(style);
		ResourceLoader loader;
		try {
			// A fresh instance is created on every call, so the class needs an accessible
			// no-argument constructor.
			loader = loaderClass.newInstance();
		} catch (Exception e) {
			loader = defaultLoader;
		}
		return loader;
	}

}
