/*
 * Renders labelled amounts as a JFreeChart pie. doInit reads the pie options from the properties,
 * and doGetDataSet turns ChartData items into a keyed pie dataset. doGetChart builds the chart,
 * and doApplyChartStyle copies StyleLoader colors and fonts onto the plot and builds the section
 * labels. The circular, tags and sTagsFormat fields are set in doInit and read only in
 * doApplyChartStyle.
 */
package pt.iknow.chart;

import java.awt.Font;
import java.awt.Paint;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.AttributedString;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

import pt.iknow.chart.style.StyleLoader;

/**
 *
 * PieChart generates the lovely pie with cool completly dynamic Properties so
 * we can change colors and all that fancy stuff
 */
public class PieChart extends AbstractChart implements IChart {

    private boolean circular = true;
    private boolean tags = true;
    /**
     * Stays empty until doInit runs, then holds the label pattern given to
     * StandardPieSectionLabelGenerator.
     */
    private String sTagsFormat = "";

    @Override
    protected void doInit(ChartCtx ctx, Properties props) {
        String sCircular = props.getProperty("chart.pie.circular", "true");
        String sTags = props.getProperty("chart.pie.show.tags", "true");
        // Only the exact lowercase strings "true" or "yes" switch an option on, so "TRUE" or "1"
        // turn it off, while a missing property counts as true.
        circular = (("true".equals(sCircular))||"yes".equals(sCircular));
        tags = (("true".equals(sTags))||"yes".equals(sTags));
        // Without the property the tags show the section key.
        sTagsFormat = props.getProperty("chart.pie.tag.format", StandardPieSectionLabelGenerator.DEFAULT_SECTION_LABEL_FORMAT);
    }

    @Override
    protected Dataset doGetDataSet(ChartCtx ctx, Object dataSource) {
        ChartData data = (ChartData) dataSource;
        
        DefaultPieDataset dataset = new DefaultPieDataset();
        ChartItem items[] = data.getChartItems();
        for (int i = 0; i < items.length; i++) {
            // A zero is dropped only when isIgnoreZeros is on, and every other value, negatives
            // included, becomes a section. A label that appears twice replaces the earlier value
            // under the same key rather than adding a second slice.
            if (items[i].getValue() != 0.00 || !isIgnoreZeros()) {
                dataset.setValue(items[i].getLabel(), items[i].getValue());
            }
        }
        return dataset;
    }

    @Override
    protected JFreeChart doGetChart(ChartCtx ctx, Dataset dataset) {
        // Create the chart
        JFreeChart chart = ChartFactory.createPieChart(
                getChartTitle(), (PieDataset) dataset, isGenerateLegend(), isGenerateTooltips(), false);
        return chart;
    }

    @Override
    protected void doApplyChartStyle(ChartCtx ctx, Dataset dataset, JFreeChart chart) {
        StyleLoader style = getStyleLoader();

        // Apply the Style
        if (style.getBackground() != null) {
            chart.setBackgroundPaint(style.getBackground());
        }
        PiePlot plot = (PiePlot) chart.getPlot();
        if (style.getLegendBackground() != null) {
            plot.setLabelBackgroundPaint(style.getLegendBackground());
        }
        if (style.getPlotBackground() != null) {
            plot.setBackgroundPaint(style.getPlotBackground());
        }
        plot.setSectionOutlinesVisible(style.isDisplayBorder());
        Font fnt = style.getChartFont();
        plot.setLabelFont(fnt);
        plot.setCircular(circular);
        plot.setLabelGap(0.02);
        plot.setNoDataMessage(getNoDataAvailableMsg());
        plot.setIgnoreZeroValues(isIgnoreZeros());
        // With tags off, NoLabel returns null for every section, so the sections are drawn without
        // labels.
        if (!tags) {
            plot.setLabelGenerator(new NoLabel());
        }else{
            NumberFormat nfValues = NumberFormat.getInstance(new Locale("pt", "PT"));
            // For currency values the general number format is replaced by a grouped two-decimal
            // pattern with a trailing character. Either way the fraction digits are then fixed at
            // two.
            if(isCurrencyValues()) nfValues=  new DecimalFormat("#,##0.00" + (char) 164, new DecimalFormatSymbols(new Locale("pt", "PT")));
            nfValues.setMinimumFractionDigits(2);
            nfValues.setMaximumFractionDigits(2);
            NumberFormat pcValues = NumberFormat.getPercentInstance(new Locale("pt", "PT"));
            pcValues.setMinimumFractionDigits(2);
            pcValues.setMaximumFractionDigits(2);
            // In the pattern, {0} is the section key, {1} is the value formatted by nfValues and
            // {2} is the share formatted by pcValues. With main's data, a value of 12 out of a
            // total of 72 gives 12,00 and 16,67% under the pt-PT symbols.
            StandardPieSectionLabelGenerator lg = new StandardPieSectionLabelGenerator(sTagsFormat,nfValues, pcValues);
            plot.setLabelGenerator(lg);
        }

        PieDataset data = (PieDataset) dataset;

        int itemCount = data.getItemCount();
        Paint[] chartColors = style.getItemPaints();
        int j = 0;
        // Colors cycle by dataset index, so with four sections and three item paints, sections 0
        // to 3 get paints 0, 1, 2 and 0. Sections with null values are skipped, and j counts only
        // the sections that get painted.
        for (int i = 0; i < itemCount; i++) {
            Number v = data.getValue(i);
            if (v != null) {
                if (v.doubleValue() != 0.00 || !isIgnoreZeros()) {
                    plot.setSectionPaint(j, chartColors[i % chartColors.length]);
                    j++;
                }
            }
        }
    }
    private static class NoLabel implements PieSectionLabelGenerator {

        public String generateSectionLabel(PieDataset dataset, Comparable _key) {
            return null;
        }

        public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable _key) {
            return null;
        }
    }

    /**
     * Demo entry point that loads properties from demo/pie.chart, overrides the title and draws
     * four items at 400 by 300 pixels into demo/pie.png. Any failure is printed instead of
     * rethrown.
     */
    public static void main(String[] args) throws Exception {
        try {
            try (FileInputStream fis = new FileInputStream("demo/pie.chart"); FileOutputStream fout = new FileOutputStream("demo/pie.png")) {
                Properties props = new Properties();
                props.load(fis);
                props.setProperty(CHART_TITLE_PROP, "Graficos Rulaa!!");
                IChart chart = new PieChart();
                ChartCtx ctx = new ChartCtx();
                chart.init(ctx,props);
                ChartData data = new ChartData("hello world");
                data.addChartItem("a", 12.00);
                data.addChartItem("b", 21.00);
                data.addChartItem("c", 34.00);
                data.addChartItem("d", 5.00);
                chart.draw(ctx, data, 400, 300, fout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
