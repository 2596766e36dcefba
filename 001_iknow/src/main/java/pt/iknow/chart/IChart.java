package pt.iknow.chart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Callers call init before draw. Each draw call writes one encoded image to the given stream.
 */
public interface IChart {

    /**
     * Configures the chart from the given properties.
     */
    public abstract void init(ChartCtx ctx, Properties props);

    /**
     * Draws the chart for the given data source and writes the encoded image
     * to the output stream.
     *
     * @param width  the chart width
     * @param height the chart height
     * @throws IOException
     */
    public abstract void draw(ChartCtx ctx,
                              Object dataSource,
                              int width,
                              int height,
                              OutputStream output) throws IOException;

}
