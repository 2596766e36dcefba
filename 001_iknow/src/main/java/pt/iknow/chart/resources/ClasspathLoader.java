package pt.iknow.chart.resources;

import java.io.InputStream;

import pt.iknow.chart.ChartCtx;

/**
 * A ResourceLoader that simply loads resources from the classpath.
 */
public class ClasspathLoader extends ResourceLoader {

	@Override
	public InputStream getResource(ChartCtx ctx, String name) {
		// Names without a leading slash resolve relative to this class's package; a missing
		// resource gives null.
		return getClass().getResourceAsStream(name);
	}

}
