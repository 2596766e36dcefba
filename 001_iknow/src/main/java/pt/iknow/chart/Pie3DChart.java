/*
 * Draws the pie in 3D by replacing only the chart-building step. init, the dataset from the
 * inherited doGetDataSet, the styling and the encoding in draw are inherited unchanged from
 * PieChart and AbstractChart.
 */
package pt.iknow.chart;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

public class Pie3DChart extends PieChart implements IChart {

    @Override
    protected JFreeChart doGetChart(ChartCtx ctx, Dataset dataset) {
        // The inherited dataset must be a PieDataset, or this cast throws ClassCastException. The
        // legend and tooltip flags come from the shared init settings, and URLs are always off.
        JFreeChart chart = ChartFactory.createPieChart3D(getChartTitle(), // chart
            // title
            (PieDataset) dataset, isGenerateLegend(), // include legend
            isGenerateTooltips(), // tooltips?
            false // URLs?
        );
        return chart;
    }


    /**
     * Demo that reads demo/pie.chart and writes four slices to demo/pie3d.png. Any failure,
     * including a missing file, is printed to stderr.
     */
    public static void main(String[] args) throws Exception {
        try {
            try (FileInputStream fis = new FileInputStream("demo/pie.chart");
                FileOutputStream fout = new FileOutputStream("demo/pie3d.png");
            ) {
                Properties props = new Properties();
                props.load(fis);
                // Replaces any title from the file, since it is set after loading. The four
                // label-and-value items total 72, so a pie drawn from them is split 12, 21, 34 and
                // 5 parts of 72.
                props.setProperty(CHART_TITLE_PROP, "Graficos Rulaa!!");
                IChart chart = new Pie3DChart();
                ChartCtx ctx = new ChartCtx();
                chart.init(ctx, props);
                ChartData data = new ChartData("hello world");
                data.addChartItem("a", 12);
                data.addChartItem("b", 21);
                data.addChartItem("c", 34);
                data.addChartItem("d", 5);
                chart.draw(ctx, data, 400, 300, fout);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
