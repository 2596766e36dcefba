/*
 * Turns a data source into an encoded chart image through a fixed template. init copies shared
 * Properties into fields (title, legend, tooltips, no-data message, zero handling, number formats,
 * style loader) and then calls the subclass doInit. draw calls doGetDataSet, doGetChart and
 * doApplyChartStyle in that order, renders the chart to an RGB image and encodes it in the
 * configured format. Subclasses read the shared settings back through the getters while they build
 * and style the chart, so init must run before draw for the settings to apply. A static helper
 * draws a plain text PNG for error cases without building any chart.
 */
package pt.iknow.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.encoders.ImageEncoder;
import org.jfree.chart.encoders.ImageEncoderFactory;
import org.jfree.data.general.Dataset;

import pt.iknow.chart.style.StyleLoader;

public abstract class AbstractChart implements IChart {

    private static final Logger logger = Logger.getLogger(AbstractChart.class);

    public static final String DEFAULT_IMAGE_FORMAT = "png";

    /**
     * Property keys read by init; the boolean ones are switched on only by the exact lowercase
     * string "true", so "TRUE" or "yes" leave the option off.
     */
    public static final String IMAGE_FORMAT_PROP = "chart.image.format";
    public static final String CHART_TITLE_PROP = "chart.title";
    public static final String GENERATE_LEGEND_PROP = "chart.generate.lengend";
    public static final String GENERATE_TOOLTIPS_PROP = "chart.generate.tooltips";
    public static final String NO_DATA_MSG_PROP = "chart.no.data.message";
    public static final String IGNORE_ZEROS_PROP = "chart.ignore.zeros";
    public static final String CURRENCY_VALUES_PROP = "chart.currency.values";
    public static final String NUMBER_FORMAT_PROP = "chart.number.format";
    public static final String PERCENTAGE_FORMAT_PROP = "chart.percentage.format";
    public static final String GROUPING_SEPARATOR_PROP = "chart.grouping.separator";
    public static final String DECIMAL_SEPARATOR_PROP = "chart.decimal.separator";
    public static final String NUMBER_SCALE_PROP = "chart.number.scale";

    private static final Font fDEF_FONT = new Font("SansSerif", Font.PLAIN, 20);

    private String sImageFormat = DEFAULT_IMAGE_FORMAT;
    private String chartTitle = "";
    private boolean generateLegend = false;
    private boolean generateTooltips = false;
    private String noDataAvailableMsg = "No data available";
    private boolean ignoreZeros = false;
    private boolean currencyValues = false;
    private StyleLoader styleLoader = StyleLoader.getDefaultStyleLoader();
    /**
     * Both defaults follow the JVM default locale; init replaces them only when a pattern and both
     * separator properties are set.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    private NumberFormat percentageFormat = NumberFormat.getPercentInstance();

    /**
     * Turns the caller's data source into a JFreeChart dataset; if this returns null, draw writes
     * nothing.
     */
    protected abstract Dataset doGetDataSet(ChartCtx ctx, Object dataSource);

    protected abstract JFreeChart doGetChart(ChartCtx ctx, Dataset dataset);

    /**
     * Runs after doGetChart and before rendering, so any changes made here show up in the image.
     */
    protected abstract void doApplyChartStyle(ChartCtx ctx, Dataset dataset, JFreeChart chart);

    /**
     * With null props every field keeps its default, and doInit still runs and receives null.
     */
    @Override
    public void init(ChartCtx ctx, Properties props) {
        if (props != null) {
            sImageFormat = props.getProperty(IMAGE_FORMAT_PROP, DEFAULT_IMAGE_FORMAT);
            setChartTitle(props.getProperty(CHART_TITLE_PROP, ""));
            setGenerateLegend("true".equals(props.getProperty(GENERATE_LEGEND_PROP, "false")));
            setGenerateTooltips("true".equals(props.getProperty(GENERATE_TOOLTIPS_PROP, "false")));
            setNoDataAvailableMsg(props.getProperty(NO_DATA_MSG_PROP, "No data available"));
            setIgnoreZeros("true".equals(props.getProperty(IGNORE_ZEROS_PROP, "false")));
            setCurrencyValues("true".equals(props.getProperty(CURRENCY_VALUES_PROP, "false")));
            styleLoader = StyleLoader.getStyleLoader(ctx, props);

            String nFormat = props.getProperty(NUMBER_FORMAT_PROP);
            String nPercent = props.getProperty(PERCENTAGE_FORMAT_PROP);
            String gSep = props.getProperty(GROUPING_SEPARATOR_PROP);
            String dSep = props.getProperty(DECIMAL_SEPARATOR_PROP);
            // The scale defaults to "1", which leaves values unscaled.
            String sScale = props.getProperty(NUMBER_SCALE_PROP, "1");
            // Custom formats need at least one pattern plus both separator properties; if either
            // separator is missing, every setting in this block is ignored, including the scale.
            // An empty separator string keeps the locale's symbol, and only the first character is
            // used, so "._" gives '.'.
            if ((null != nFormat || null != nPercent) && (null != gSep && null != dSep)) {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                if (null != gSep && gSep.length() > 0)
                    symbols.setGroupingSeparator(gSep.charAt(0));
                if (null != dSep && dSep.length() > 0)
                    symbols.setDecimalSeparator(dSep.charAt(0));
                if (null != nFormat)
                    numberFormat = new DecimalFormat(nFormat, symbols);
                // The scale becomes a DecimalFormat multiplier: with scale 100, the value 0.25
                // prints as 25. A non-integer scale, or a default format that is not a
                // DecimalFormat, throws here; the exception is swallowed and the multiplier stays
                // as it was. The percentage format is never scaled.
                try {
                    ((DecimalFormat) numberFormat).setMultiplier(Integer.parseInt(sScale));
                }
                catch (Throwable ex) {
                }
                if (null != nPercent)
                    percentageFormat = new DecimalFormat(nPercent, symbols);
            }
        }
        // Called last, so subclass setup can rely on the shared fields already being set.
        doInit(ctx, props);
    }

    protected abstract void doInit(ChartCtx ctx, Properties props);


    /**
     * Nothing is written when output is null or the dataset is null, and the caller gets no error
     * in either case.
     */
    @Override
    public void draw(ChartCtx ctx,
                     Object dataSource,
                     int width,
                     int height,
                     OutputStream output) throws IOException {
        if (null == output)
            return;
        Dataset data = doGetDataSet(ctx, dataSource);
        if (null == data)
            return;
        JFreeChart chart = doGetChart(ctx, data);
        doApplyChartStyle(ctx, data, chart);
        // Without alpha, so that JPEG, which has none, can encode it too.
        BufferedImage bi = chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null);
        // ImageEncoderFactory rejects an unrecognised format name with IllegalArgumentException.
        // The exception is swallowed, so ie stays null and the PNG fallback below takes over.
        ImageEncoder ie = null;
        try {
            ie = ImageEncoderFactory.newInstance(sImageFormat);
        }
        catch (IllegalArgumentException e) {
        }
        if (ie == null) {
            logger.warn("Type " + sImageFormat + " not supported. Defaults to PNG");
            ie = ImageEncoderFactory.newInstance(DEFAULT_IMAGE_FORMAT);
        }
        // Encoding failures are logged and not rethrown, so draw returns normally and the caller
        // is not told that the image failed.
        try {
            ie.encode(bi, output);
        }
        catch (IOException e) {
            logger.warn("Error generating chart data", e);
        }
    }

    /**
     * Draws msg in blue, centred on a white RGB canvas, and always writes PNG whatever format init
     * chose. A null msg or a null stream writes nothing. Only negative sizes are replaced, with
     * 400 by 300; a zero size reaches the BufferedImage constructor, which rejects it with
     * IllegalArgumentException.
     */
    public static void generateErrorMessage(String msg, int width, int height, OutputStream sos) throws IOException {
        if (null == msg)
            return;
        if (null == sos)
            return;
        if (width < 0)
            width = 400;
        if (height < 0)
            height = 300;
        BufferedImage biImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = biImage.createGraphics();

        g2d.setPaint(Color.WHITE);
        g2d.fill(new Rectangle2D.Float(0, 0, width, height));

        g2d.setFont(fDEF_FONT);
        g2d.setPaint(Color.BLUE);
        FontMetrics fmetrics = g2d.getFontMetrics();
        Rectangle2D bounds = fmetrics.getStringBounds(msg, 0, msg.length(), g2d);
        // String bounds are measured from the baseline, so subtracting their centre from the
        // canvas centre centres the text. For width 400 and a bounds centre x of 60, x = 200 - 60
        // = 140. The centre y is negative because glyphs sit above the baseline, so for height 300
        // and centre y -7 the baseline lands at 157.
        double x = (width / 2) - bounds.getCenterX();
        double y = (height / 2) - bounds.getCenterY();
        g2d.drawString(msg, (int) x, (int) y);
        ImageIO.write(biImage, "png", sos);
        g2d.finalize();
    }

    /**
     * @return the chartTitle
     */
    public String getChartTitle() {
        return chartTitle;
    }

    /**
     * @param chartTitle the chartTitle to set
     */
    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    /**
     * @return the generateLegend
     */
    public boolean isGenerateLegend() {
        return generateLegend;
    }

    /**
     * @param generateLegend the generateLegend to set
     */
    public void setGenerateLegend(boolean generateLegend) {
        this.generateLegend = generateLegend;
    }

    /**
     * @return the generateTooltips
     */
    public boolean isGenerateTooltips() {
        return generateTooltips;
    }

    /**
     * @param generateTooltips the generateTooltips to set
     */
    public void setGenerateTooltips(boolean generateTooltips) {
        this.generateTooltips = generateTooltips;
    }

    /**
     * @return the noDataAvailableMsg
     */
    public String getNoDataAvailableMsg() {
        return noDataAvailableMsg;
    }

    /**
     * @param noDataAvailableMsg the noDataAvailableMsg to set
     */
    public void setNoDataAvailableMsg(String noDataAvailableMsg) {
        this.noDataAvailableMsg = noDataAvailableMsg;
    }

    /**
     * @return the ignoreZeros
     */
    public boolean isIgnoreZeros() {
        return ignoreZeros;
    }

    /**
     * @param ignoreZeros the ignoreZeros to set
     */
    public void setIgnoreZeros(boolean ignoreZeros) {
        this.ignoreZeros = ignoreZeros;
    }

    /**
     * @return the currencyValues
     */
    public boolean isCurrencyValues() {
        return currencyValues;
    }

    /**
     * @param currencyValues the currencyValues to set
     */
    public void setCurrencyValues(boolean currencyValues) {
        this.currencyValues = currencyValues;
    }

    /**
     * @return the styleLoader
     */
    public StyleLoader getStyleLoader() {
        return styleLoader;
    }

    /**
     * Returns the live shared instance, not a copy; BarChart passes it to JFreeChart for axis and
     * value labels, so any change to it shows in later draws.
     */
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public NumberFormat getPercentageFormat() {
        return percentageFormat;
    }

}
