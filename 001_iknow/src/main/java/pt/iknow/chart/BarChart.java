/*
 * Draws a vertical bar chart from ChartData. doInit parses the bar options into fields.
 * doGetDataSet turns each item into one cell of a category dataset: the item's label is the row,
 * which is the coloured series, and its serie is the column, which is the category along the x
 * axis. doGetChart builds the plot with the shared title, the axis labels and the legend and
 * tooltip flags. doApplyChartStyle then sets paints, tick units, number formats, value labels, bar
 * width and label rotation from the style loader and the parsed fields.
 */
package pt.iknow.chart;

import java.awt.Paint;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.TextAnchor;

import pt.iknow.chart.style.StyleLoader;

public class BarChart extends AbstractChart implements IChart {

    /**
     * Largest bar width as a fraction of the available space, for example 0.05; POSITIVE_INFINITY
     * means no limit is set.
     */
    private double dMaxBarWidth;
    private boolean labelRotate;
    private boolean showValues;
    /**
     * Pattern for bar value labels; in StandardCategoryItemLabelGenerator {0} is the series, {1}
     * the category and {2} the value.
     */
    private String valueFormat;
    private String xxAxis;
    private String yyAxis;
    /**
     * Fixed spacing between range-axis ticks; NaN selects automatic integer ticks.
     */
    private double dTickUnit;
    
    public final static String sOPT_LABEL_ROTATE = "chart.bar.label.rotate";
    public final static String sOPT_MAX_BAR_WIDTH = "chart.bar.max.width";
    public final static String sOPT_BAR_SHOW_VALUES = "chart.bar.show.values";
    public final static String sOPT_BAR_VALUE_FORMAT = "chart.bar.value.format";
    public final static String sOPT_BAR_YY_AXIS = "chart.bar.yy.axis";
    public final static String sOPT_BAR_XX_AXIS = "chart.bar.xx.axis";
    public final static String sOPT_BAR_TICK_UNIT = "chart.bar.tick.unit";

    private final static String DEFAULT_LABEL_FORMAT = 
        new StandardCategoryItemLabelGenerator().getLabelFormat();

    /**
     * Reads props without a null check, so props must be non-null when init runs. Unlike the
     * shared options, these booleans accept "true" or "yes", and labels rotate unless the property
     * turns rotation off.
     */
    @Override
    protected void doInit(ChartCtx ctx, Properties props) {
        String sRotateLabels = props.getProperty(sOPT_LABEL_ROTATE, "true");
        String sMaxWidth = props.getProperty(sOPT_MAX_BAR_WIDTH);
        String sShowValues = props.getProperty(sOPT_BAR_SHOW_VALUES, "false");
        String sValueFormat = props.getProperty(sOPT_BAR_VALUE_FORMAT, "{2}");
        labelRotate = "true".equals(sRotateLabels) || "yes".equals(sRotateLabels);
        showValues = "true".equals(sShowValues) || "yes".equals(sShowValues);
        valueFormat = sValueFormat;

        // A missing or unparsable width falls back to infinity, which doApplyChartStyle treats as
        // leaving the renderer's default in place.
        dMaxBarWidth = Double.POSITIVE_INFINITY;
        if(null != sMaxWidth) {
            try {
                dMaxBarWidth = Double.parseDouble(sMaxWidth);
            }
            catch(NumberFormatException e) {
                dMaxBarWidth = Double.POSITIVE_INFINITY;
            }
        }
        xxAxis = props.getProperty(sOPT_BAR_XX_AXIS);
        yyAxis = props.getProperty(sOPT_BAR_YY_AXIS);

        String sTickUnit = props.getProperty(sOPT_BAR_TICK_UNIT);
        // Same fallback as the width: a missing or malformed tick unit becomes NaN and selects
        // automatic integer ticks.
        dTickUnit = Double.NaN;
        if(null != sTickUnit) {
            try {
                dTickUnit = Double.parseDouble(sTickUnit);
            }
            catch(NumberFormatException e) {
                dTickUnit = Double.NaN;
            }
        }
    }


    /**
     * dataSource must be a ChartData, or the cast throws ClassCastException. Zero values are
     * skipped only when ignoreZeros is set. A repeated label and serie pair overwrites the earlier
     * cell: adding ("a","z",12) and then ("a","z",5) leaves 5.
     */
    @Override
    protected Dataset doGetDataSet(ChartCtx ctx, Object dataSource) {
        ChartData data = (ChartData) dataSource;
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        ChartItem[] items = data.getChartItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getValue() != 0 || !isIgnoreZeros()) {
                dataset.setValue(items[i].getValue(), items[i].getLabel(), items[i].getSerie());
            }
        }
        return dataset;
    }

    @Override
    protected JFreeChart doGetChart(ChartCtx ctx, Dataset dataset) {
        JFreeChart chart = ChartFactory.createBarChart(getChartTitle(), // chart
            // title
            getXxAxis(), // domain axis label
            getYyAxis(), // range axis label
            (CategoryDataset) dataset,      // data
            PlotOrientation.VERTICAL, // orientation
            isGenerateLegend(),                                 // include legend
            isGenerateTooltips(),                                 // tooltips?
            false                                              // URLs?
        );
        return chart;
    }

    @Override
    protected void doApplyChartStyle(ChartCtx ctx,
                                     Dataset dataset,
                                     JFreeChart chart) {
        StyleLoader style = getStyleLoader();
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        if (style.getBackground() != null)
            chart.setBackgroundPaint(style.getBackground());
        plot.setDomainGridlinesVisible(style.isDisplayBorder());
        if (style.getPlotBackground() != null)
            plot.setBackgroundPaint(style.getPlotBackground());
        plot.setNoDataMessage(getNoDataAvailableMsg());
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // With no tick unit set, the axis picks its spacing from whole-number units; a unit such
        // as 5 gives fixed ticks at 0, 5, 10 and so on.
        if (Double.isNaN(dTickUnit)) {
            rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        }
        else {
            rangeAxis.setTickUnit(new NumberTickUnit(dTickUnit));
        }
        // Tick labels use the shared number format, including any scale multiplier set by init.
        rangeAxis.setNumberFormatOverride(getNumberFormat());
        BarRenderer renderer = (BarRenderer) plot.getRenderer();

        // Value labels use the same number format as the axis and sit centred inside each bar, for
        // positive and negative bars alike.
        if(showValues) {
            StandardCategoryItemLabelGenerator itemLabelGen = null;
            if(valueFormat != null) {
                itemLabelGen = new StandardCategoryItemLabelGenerator( valueFormat, getNumberFormat());
            }
            else {
                itemLabelGen = new StandardCategoryItemLabelGenerator( 
                        DEFAULT_LABEL_FORMAT,
                        getNumberFormat());
            }
            renderer.setItemLabelGenerator(itemLabelGen);
            renderer.setItemLabelsVisible(true);
            renderer.setBaseItemLabelsVisible(true);

            ItemLabelPosition p = new ItemLabelPosition(
                    ItemLabelAnchor.CENTER, TextAnchor.CENTER);
            renderer.setPositiveItemLabelPosition(p);
            renderer.setNegativeItemLabelPosition(p);
        }

        if (!Double.isInfinite(dMaxBarWidth)) {
            renderer.setMaximumBarWidth(dMaxBarWidth);
        }
        // Series colours cycle through the style's paints by row index: with 5 series and 3
        // paints, the series get paints 0, 1, 2, 0, 1. An empty paint array makes the modulo throw
        // ArithmeticException.
        Paint[] chartColors = style.getItemPaints();
        CategoryDataset data = (CategoryDataset) dataset;
        int rows = data.getRowCount();
        for (int i = 0; i < rows; i++) {
            // FIXME: Este algoritmo so faz cores de seguida, fica feio
            renderer.setSeriesPaint(i, chartColors[i % chartColors.length]);
        }
        plot.setRenderer(renderer);
        // Rotates category labels upwards by PI/6, which is 30 degrees.
        if (labelRotate) {
            CategoryAxis domainAxis = plot.getDomainAxis();
            domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));
        }
    }

    /**
     * Demo that reads demo/stacked.chart and writes demo/bar.png. Any failure, including a missing
     * file, is printed to stderr.
     */
    public static void main(String[] args) throws Exception {
        try {
            try (
                    FileInputStream fis = new FileInputStream("demo/stacked.chart");
                    FileOutputStream fout = new FileOutputStream("demo/bar.png"); ) {
                Properties props = new Properties();
                props.load(fis);
                // Set after the file is loaded, so this title replaces any title in the demo file.
                // Three labels across three series give three categories, each with three coloured
                // bars.
                props.setProperty(CHART_TITLE_PROP, "Graficos Rulaa!!");
                IChart chart = new BarChart();
                ChartCtx ctx = new ChartCtx();
                chart.init(ctx, props);
                ChartData data = new ChartData("hello world");
                data.addChartItem("a", "z", 12.0);
                data.addChartItem("b", "z", 21.0);
                data.addChartItem("c", "z", 34.0);
                data.addChartItem("a", "x", 12.0);
                data.addChartItem("b", "x", 21.0);
                data.addChartItem("c", "x", 34.0);
                data.addChartItem("a", "y", 12.0);
                data.addChartItem("b", "y", 21.0);
                data.addChartItem("c", "y", 34.0);
                chart.draw(ctx, data, 400, 300, fout);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * @return the xxAxis
     */
    public String getXxAxis() {
        return xxAxis;
    }
    /**
     * @return the yyAxis
     */
    public String getYyAxis() {
        return yyAxis;
    }


}
