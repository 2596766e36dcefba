/*
 * Turns a style, a properties file, into the paints, border flag, font and item colours a chart is
 * drawn with. The default style is read once when the class initialises, and a failure there stops
 * the class from loading. getStyleLoader reads a named style through a ResourceLoader on top of
 * those defaults, so any key the style leaves out keeps its default value. A failure on that path
 * is logged and gives the shared default instance instead of an exception.
 */
package pt.iknow.chart.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import pt.iknow.chart.ChartCtx;
import pt.iknow.chart.resources.ResourceLoader;

/**
 * The look of a chart, read from a style: a properties file whose missing keys keep the values of
 * the default style (default.style, beside this class).
 */
public class StyleLoader {

    private static final Logger logger = Logger.getLogger(StyleLoader.class);

    public static final String CHART_STYLE_PROP = "chart.style";

    private static final Properties defaults = new Properties();

    static {
        try (InputStream in = StyleLoader.class.getResourceAsStream("default.style")) {
            defaults.load(in);
        }
        catch (IOException e) {
            // The class can't initialise without its defaults, since every other style falls back
            // to them.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Declared after the static block, and static initialisers run in text order, so the defaults
     * are loaded before this instance reads them.
     */
    private static final StyleLoader defaultStyleLoader = new StyleLoader(defaults);

    private Paint background;
    private Paint legendBackground;
    private Paint plotBackground;
    private boolean displayBorder;
    private Font chartFont;
    private Paint[] itemPaints;

    /**
     * For a style built in getStyleLoader, each getProperty falls back to the defaults.
     * item.colors is split with no null check, so it must be set either in the style or in the
     * defaults.
     */
    private StyleLoader(Properties style) {
        background = paint(style.getProperty("background"));
        legendBackground = paint(style.getProperty("legend.background"));
        plotBackground = paint(style.getProperty("plot.background"));
        // Only the exact text true turns the border on, so TRUE or yes leave it off.
        displayBorder = "true".equals(style.getProperty("display.border"));
        chartFont = Font.decode(style.getProperty("font"));
        // A value such as #00FFFF, #FF00FF gives two paints, and the spaces after the commas are
        // trimmed before Color.decode.
        String[] colors = style.getProperty("item.colors").split(",");
        itemPaints = new Paint[colors.length];
        for (int i = 0; i < colors.length; i++)
            itemPaints[i] = Color.decode(colors[i].trim());
    }

    private static Paint paint(String color) {
        // A missing or blank colour gives null, which leaves that paint unset.
        return null == color || color.trim().length() == 0 ? null : Color.decode(color.trim());
    }

    public static StyleLoader getDefaultStyleLoader() {
        return defaultStyleLoader;
    }

    /**
     * Loads the style named by chart.style through the resource loader that the properties pick.
     * No style named, or one that can't be found or read, gives the default style.
     */
    public static StyleLoader getStyleLoader(ChartCtx ctx, Properties props) {
        String name = props.getProperty(CHART_STYLE_PROP);
        if (null == name)
            return defaultStyleLoader;
        try (InputStream in = ResourceLoader.getResourceLoader(props).getResource(ctx, name)) {
            // A loader that finds nothing returns null. Throwing here sends that case through the
            // same warning and fallback as a read error.
            if (null == in)
                throw new FileNotFoundException(name);
            // load fills only this new table and the defaults are consulted only on lookup, so the
            // shared defaults never change.
            Properties style = new Properties(defaults);
            style.load(in);
            return new StyleLoader(style);
        }
        catch (Exception e) {
            logger.warn("Style " + name + " can't be read, using the default style: " + e);
            return defaultStyleLoader;
        }
    }

    public Paint getBackground() {
        return background;
    }

    public Paint getLegendBackground() {
        return legendBackground;
    }

    public Paint getPlotBackground() {
        return plotBackground;
    }

    public boolean isDisplayBorder() {
        return displayBorder;
    }

    public Font getChartFont() {
        return chartFont;
    }

    /**
     * Returns the array itself, so changing its entries changes the colours of every chart that
     * shares this loader, the default one included.
     */
    public Paint[] getItemPaints() {
        return itemPaints;
    }

}
