package com.ice.cvsc;

/**
 * Stand-in for the jCVS client library: what a CVSProject tells about each request it runs.
 */
public interface CVSUserInterface {

	void uiDisplayProgressMsg(String message);

	void uiDisplayProgramError(String error);

	void uiDisplayResponse(CVSResponse response);

}
