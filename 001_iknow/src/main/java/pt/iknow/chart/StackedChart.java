/*
 * Draws a vertical stacked bar chart from the dataset built by the inherited doGetDataSet, and can
 * show each stack as shares of its total. doInit and doApplyChartStyle each call the BarChart
 * version first and then handle the percentage flag. doInit stores the flag in renderPercentage,
 * and doApplyChartStyle passes it to the renderer and range axis.
 */
package pt.iknow.chart;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

/**
 *
 * StackedChart generates a stacked bar chart, optionally rendered as
 * percentages, with dynamic Properties so we can change colors and all that
 * fancy stuff
 */
public class StackedChart extends BarChart implements IChart {

    /**
     * Property key for the percentage mode; only "true" or "yes" enable it, and it is off by
     * default.
     */
    public final static String sOPT_SCALE_PERCENTAGE = "chart.bar.render.percentage";
    private boolean renderPercentage;

    @Override
    protected void doInit(ChartCtx ctx, Properties props) {
        super.doInit(ctx, props);
            String sScalePercentage = props.getProperty(sOPT_SCALE_PERCENTAGE, "false");
            renderPercentage = (("true".equals(sScalePercentage)) || "yes".equals(sScalePercentage));
    }

    @Override
    protected JFreeChart doGetChart(ChartCtx ctx, Dataset dataset) {
        // Create the chart
        JFreeChart chart = ChartFactory.createStackedBarChart(getChartTitle(), getXxAxis(), getYyAxis(),
                (CategoryDataset) dataset, PlotOrientation.VERTICAL, isGenerateLegend(), isGenerateTooltips(), false);
        return chart;
    }

    @Override
    protected void doApplyChartStyle(ChartCtx ctx, Dataset dataset, JFreeChart chart) {
        // The inherited styling runs first, so the percentage settings below act on the renderer
        // and axis it has already set up.
        super.doApplyChartStyle(ctx, dataset, chart);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // The cast holds because createStackedBarChart installs a StackedBarRenderer.
        StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();
        // With percentages on, each stack is scaled to its own total, so values of 12, 12 and 12
        // each fill one third of the bar.
        renderer.setRenderAsPercentages(renderPercentage);
        if (renderPercentage) {
            NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
            // With percentages off, the axis keeps whatever format the inherited styling gave it.
            rangeAxis.setNumberFormatOverride(getPercentageFormat());
        }


    }


    /**
     * Demo entry point that loads demo/pass_pat_stacked.chart, adds nine items, two of them zero,
     * and writes a 400 by 300 image to demo/xxstacked.png. Any failure is printed instead of
     * rethrown.
     */
    public static void main(String[] args) throws Exception {
        try {
            try (FileInputStream fis = new FileInputStream("demo/pass_pat_stacked.chart"); FileOutputStream fout = new FileOutputStream("demo/xxstacked.png")) {
                Properties props = new Properties();
                props.load(fis);
                props.setProperty(CHART_TITLE_PROP, "Graficos Rulaa!!");
                IChart chart = new StackedChart();
                ChartCtx ctx = new ChartCtx();
                chart.init(ctx, props);
                ChartData data = new ChartData("hello world");
                data.addChartItem("a", "Ofertas Especiais", 12.00);
                data.addChartItem("b", "Ofertas Especiais", 0.00);
                data.addChartItem("c", "Ofertas Especiais", 34.00);
                data.addChartItem("a", "Clube da Ca" + (char) 195 + (char) 167 + "a", 12.00);
                data.addChartItem("b", "Clube da Ca" + (char) 195 + (char) 167 + "a", 21.00);
                data.addChartItem("c", "Clube da Ca" + (char) 195 + (char) 167 + "a", 00.00);
                data.addChartItem("a", "Tepan Yaki", 12.00);
                data.addChartItem("b", "Tepan Yaki", 21.00);
                data.addChartItem("c", "Tepan Yaki", 34.00);

                chart.draw(ctx, data, 400, 300, fout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
