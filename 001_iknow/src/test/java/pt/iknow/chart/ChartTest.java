/*
 * JUnit tests for the chart classes. Some tests run a demo's main and inspect the image it writes
 * under demo. Others configure a chart with init, call doGetDataSet, doGetChart and
 * doApplyChartStyle in that order, and check the JFreeChart objects that result. Styles, image
 * formats, zero values, number formats and the ResourceLoader registry are all set through
 * properties, which props builds from key/value pairs. Colours are compared with alpha removed by
 * masking with 0xFFFFFF.
 */
package pt.iknow.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.Test;

import pt.iknow.chart.resources.ClasspathLoader;
import pt.iknow.chart.resources.FileLoader;
import pt.iknow.chart.resources.ResourceLoader;
import pt.iknow.chart.style.StyleLoader;

public class ChartTest {

    /**
     * The old image is deleted first, so the read can only find one written by this run. main is
     * invoked by reflection with the empty array cast to Object, so it is passed as a single
     * argument rather than spread as varargs. The image must then measure 400 by 300.
     */
    private static BufferedImage demo(Class<? extends IChart> chart, String image) throws Exception {
        File file = new File("demo", image);
        file.delete();
        chart.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        BufferedImage img = ImageIO.read(file);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        return img;
    }

    /**
     * Collects every distinct colour in the image without alpha, so a test can ask whether a paint
     * was drawn anywhere.
     */
    private static Set<Integer> colours(BufferedImage img) {
        Set<Integer> set = new HashSet<Integer>();
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                set.add(img.getRGB(x, y) & 0xFFFFFF);
        return set;
    }

    /**
     * Arguments alternate key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Properties props(String... pairs) {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2)
            p.setProperty(pairs[i], pairs[i + 1]);
        return p;
    }

    /**
     * Label a has values in series z and x, while label b has only a zero in z. Dropping zeros
     * therefore removes b entirely.
     */
    private static ChartData data() {
        ChartData data = new ChartData();
        data.addChartItem("a", "z", 12.0);
        data.addChartItem("b", "z", 0.0);
        data.addChartItem("a", "x", 21.0);
        return data;
    }

    @Test
    public void pieDemoPaintsFourSections() throws Exception {
        Set<Integer> found = colours(demo(PieChart.class, "pie.png"));
        // Each of the default style's first four item colours must appear somewhere in the demo
        // image.
        for (int i = 0; i < 4; i++)
            assertTrue(found.contains(((Color) StyleLoader.getDefaultStyleLoader().getItemPaints()[i]).getRGB() & 0xFFFFFF));
        // The 3D demo is only checked for writing a 400 by 300 image.
        demo(Pie3DChart.class, "pie3d.png");
    }

    @Test
    public void pieTagsWithoutFormatShowTheKey() throws Exception {
        PieChart chart = new PieChart();
        chart.init(null, new Properties());
        // Each step feeds the next: the dataset goes to the chart and to the styling, and the
        // chart is styled in place.
        PieDataset set = (PieDataset) chart.doGetDataSet(null, data());
        JFreeChart jfc = chart.doGetChart(null, set);
        chart.doApplyChartStyle(null, set, jfc);
        // With no tag format set, a section's label is just its key.
        assertEquals("a", ((PiePlot) jfc.getPlot()).getLabelGenerator().generateSectionLabel(set, "a"));
    }

    @Test
    public void barDemoDrawsThreeSeriesInThreeCategories() throws Exception {
        demo(BarChart.class, "bar.png");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("demo/stacked.chart")) {
            p.load(in);
        }
        BarChart chart = new BarChart();
        chart.init(new ChartCtx(), p);
        ChartData data = new ChartData();
        // Series are added as z, x, y and labels as a, b, c. The dataset must keep that insertion
        // order, with labels as rows and series as columns, and must not sort them.
        for (String serie : new String[] { "z", "x", "y" })
            for (String label : new String[] { "a", "b", "c" })
                data.addChartItem(label, serie, 1);
        CategoryDataset set = (CategoryDataset) chart.doGetDataSet(null, data);
        assertEquals(Arrays.asList("a", "b", "c"), set.getRowKeys());
        assertEquals(Arrays.asList("z", "x", "y"), set.getColumnKeys());
    }

    @Test
    public void stackedDemoShowsPercentagesWhenAsked() throws Exception {
        demo(StackedChart.class, "xxstacked.png");
        // Both settings run the same checks. Only the renderer mode and the axis format depend on
        // the flag.
        for (String percentage : new String[] { "true", "false" }) {
            StackedChart chart = new StackedChart();
            chart.init(null, props(StackedChart.sOPT_SCALE_PERCENTAGE, percentage, AbstractChart.PERCENTAGE_FORMAT_PROP, "0%",
                    AbstractChart.GROUPING_SEPARATOR_PROP, ".", AbstractChart.DECIMAL_SEPARATOR_PROP, ","));
            CategoryDataset set = (CategoryDataset) chart.doGetDataSet(null, data());
            JFreeChart jfc = chart.doGetChart(null, set);
            chart.doApplyChartStyle(null, set, jfc);
            CategoryPlot plot = (CategoryPlot) jfc.getPlot();
            assertEquals("true".equals(percentage), ((StackedBarRenderer) plot.getRenderer()).getRenderAsPercentages());
            // assertSame requires the very object the chart returns: the percentage format when
            // percentages are on, otherwise the number format.
            assertSame("true".equals(percentage) ? chart.getPercentageFormat() : chart.getNumberFormat(),
                    ((NumberAxis) plot.getRangeAxis()).getNumberFormatOverride());
            // With the pattern 0%, the value 0.25 formats as 25% in either mode.
            assertEquals("25%", chart.getPercentageFormat().format(0.25));
        }
    }

    @Test
    public void styleIsReadThroughTheResourceLoader() throws Exception {
        // Only background and item.colors are set, so the other keys come from the default style.
        File style = File.createTempFile("blue", ".style");
        try (FileWriter w = new FileWriter(style)) {
            w.write("background=#0000FF\nitem.colors=#00FFFF, #FF00FF\n");
        }
        // Each case gives a loader name, a style name, the background expected at pixel (1,1), and
        // an item colour that must appear. The missing file falls back to the default style, whose
        // background is expected to be white.
        Object[][] cases = { { "file", style.getPath(), Color.BLUE, new Color(0x00FFFF) }, { "classpath", "/pt/iknow/chart/green.style", Color.GREEN, Color.RED },
                { "file", "no/such.style", Color.WHITE, StyleLoader.getDefaultStyleLoader().getItemPaints()[0] } };
        for (Object[] c : cases) {
            PieChart chart = new PieChart();
            chart.init(null, props("chart.resource.loader", (String) c[0], "chart.style", (String) c[1], "chart.pie.tag.format", "{0}"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            chart.draw(null, data(), 200, 150, out);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
            assertEquals(((Color) c[2]).getRGB(), img.getRGB(1, 1));
            assertTrue(colours(img).contains(((Color) c[3]).getRGB() & 0xFFFFFF));
        }
        // With no chart.style at all, the result is the shared default instance itself.
        assertSame(StyleLoader.getDefaultStyleLoader(), StyleLoader.getStyleLoader(null, new Properties()));
    }

    @Test
    public void unknownImageFormatFallsBackToPng() throws Exception {
        // Each requested format is paired with its expected first two bytes. FFD8 starts a JPEG
        // and 8950 starts a PNG, so gif must fall back to PNG.
        String[][] cases = { { "jpeg", "FFD8" }, { "gif", "8950" } };
        for (String[] c : cases) {
            PieChart chart = new PieChart();
            chart.init(null, props(AbstractChart.IMAGE_FORMAT_PROP, c[0], "chart.pie.tag.format", "{0}"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            chart.draw(null, data(), 200, 150, out);
            // %02X prints a negative byte as its unsigned value, so 0xFF prints as FF rather than
            // a signed number.
            assertEquals(c[1], String.format("%02X%02X", out.toByteArray()[0], out.toByteArray()[1]));
        }
    }

    @Test
    public void errorMessageIsWrittenAsPng() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The size is given as -1 by -1, yet the test expects a 400-pixel-wide PNG that contains
        // pure blue.
        AbstractChart.generateErrorMessage("Erro", -1, -1, out);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(400, img.getWidth());
        assertTrue(colours(img).contains(0x0000FF));
    }

    @Test
    public void zerosAreDroppedOnlyWhenIgnored() {
        for (String ignore : new String[] { "true", "false" }) {
            PieChart pie = new PieChart();
            pie.init(null, props(AbstractChart.IGNORE_ZEROS_PROP, ignore));
            ChartData data = new ChartData();
            data.addChartItem("a", 1);
            data.addChartItem("b", 0);
            // The pie over a=1 and b=0 keeps one item when zeros are ignored and two otherwise.
            // The bar case uses data(), where label b holds only a zero.
            assertEquals("true".equals(ignore) ? 1 : 2, ((PieDataset) pie.doGetDataSet(null, data)).getItemCount());
            BarChart bar = new BarChart();
            bar.init(null, props(AbstractChart.IGNORE_ZEROS_PROP, ignore));
            assertEquals("true".equals(ignore) ? 1 : 2, ((CategoryDataset) bar.doGetDataSet(null, data())).getRowCount());
        }
    }

    @Test
    public void numberFormatTakesSeparatorsAndScale() {
        BarChart chart = new BarChart();
        chart.init(null, props(AbstractChart.NUMBER_FORMAT_PROP, "#,##0.00", AbstractChart.GROUPING_SEPARATOR_PROP, ".",
                AbstractChart.DECIMAL_SEPARATOR_PROP, ",", AbstractChart.NUMBER_SCALE_PROP, "100"));
        // 1234.5 scaled by 100 is 123450, which formats with '.' for grouping and ',' for
        // decimals.
        assertEquals("123.450,00", chart.getNumberFormat().format(1234.5));
        // without both separators the locale's format stays
        chart = new BarChart();
        chart.init(null, props(AbstractChart.NUMBER_FORMAT_PROP, "0.00", AbstractChart.GROUPING_SEPARATOR_PROP, "."));
        // With only the grouping separator given, the output must equal the locale's default
        // NumberFormat, so the pattern 0.00 is not applied either.
        assertEquals(java.text.NumberFormat.getInstance().format(1234.5), chart.getNumberFormat().format(1234.5));
    }

    /**
     * Returns the bytes of the resource name as its content, so the name given for chart.style is
     * itself the style text.
     */
    public static class MemoryLoader extends ResourceLoader {
        @Override
        public InputStream getResource(ChartCtx ctx, String name) {
            return new ByteArrayInputStream(name.getBytes());
        }
    }

    @Test
    public void resourceLoaderRegistryFallsBackToTheDefault() throws Exception {
        ResourceLoader.registerResourceLoader("memory", MemoryLoader.class.getName());
        assertTrue(ResourceLoader.getResourceLoader(props("chart.resource.loader", "memory")) instanceof MemoryLoader);
        assertTrue(ResourceLoader.getResourceLoader(props("chart.resource.loader", "file")) instanceof FileLoader);
        ResourceLoader.registerResourceLoader("missing", "no.such.Loader");
        // A registered class that can't be loaded resolves to the same loader as having no
        // property at all, which is the classpath loader.
        assertSame(ResourceLoader.getResourceLoader(new Properties()), ResourceLoader.getResourceLoader(props("chart.resource.loader", "missing")));
        assertTrue(ResourceLoader.getResourceLoader(new Properties()) instanceof ClasspathLoader);
        // an application's loader serves the style too
        PieChart chart = new PieChart();
        // The style text background=#123456 is read as a properties file with one key, so the item
        // colours still come from the defaults.
        chart.init(null, props("chart.resource.loader", "memory", "chart.style", "background=#123456"));
        assertEquals(new Color(0x123456), chart.getStyleLoader().getBackground());
        assertArrayEquals(StyleLoader.getDefaultStyleLoader().getItemPaints(), chart.getStyleLoader().getItemPaints());
    }

}
