/*
 * Opens each resource name as a file path on disk, returning null instead of throwing when the
 * file cannot be opened.
 */
package pt.iknow.chart.resources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import pt.iknow.chart.ChartCtx;

/**
 * A ResourceLoader that simply loads resources from disk.
 */
public class FileLoader extends ResourceLoader {

	@Override
	public InputStream getResource(ChartCtx ctx, String name) {
		InputStream result = null;
		try {
			result = new FileInputStream(name);
		} catch (FileNotFoundException e) {
			result = null;
		}
		return result;
	}

}
