package pt.iknow.utils.svc;

import com.ice.cvsc.CVSResponse;
import com.ice.cvsc.CVSUserInterface;

/**
 * Adapter that routes every CVS client callback to CVSUtils.logInfo, so errors are logged at the
 * same level as progress.
 */
public class DefaultUI implements CVSUserInterface {

	/**
	 * Displays a progress message obtained from the CVS server
	 */
	@Override
	public void uiDisplayProgressMsg(String message) {
		CVSUtils.logInfo(message);
	}

	/**
	 * Display a program error message obtained from the CVS server
	 */
	@Override
	public void uiDisplayProgramError(String error) {
		CVSUtils.logInfo(error);
	}

	/**
	 * Displays the CVS response obtained from the CVS server
	 * @param response CVSResponse
	 */
	@Override
	public void uiDisplayResponse(CVSResponse response) {
		// Display results are logged before stderr, and the two always go in separate calls.
		CVSUtils.logInfo(response.getDisplayResults());
		CVSUtils.logInfo(response.getStderr());
	}

}
