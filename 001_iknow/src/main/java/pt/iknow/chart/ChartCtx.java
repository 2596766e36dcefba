/*
 * String-keyed map of values passed to each chart step and to the style loader.
 */
package pt.iknow.chart;

import java.util.HashMap;

public class ChartCtx extends HashMap<String, Object>  {

    private static final long serialVersionUID = 4334908502805678801L;

}
