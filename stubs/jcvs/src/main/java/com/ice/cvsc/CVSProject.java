package com.ice.cvsc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the jCVS client library: a working copy (or the folder a checkout or export runs
 * in) and its CVSROOT. Each request is handed to Debian's cvs client, run in that folder.
 */
public class CVSProject {

	private final File localRootDirectory;
	private final String cvsRoot;
	private final CVSUserInterface ui;

	public CVSProject(File localRootDirectory, String cvsRoot, CVSUserInterface ui) {
		this.localRootDirectory = localRootDirectory;
		this.cvsRoot = cvsRoot;
		this.ui = ui;
	}

	/**
	 * Runs "cvs -d CVSROOT arguments..." in this project's folder, telling the user interface the
	 * progress and the response.
	 */
	public CVSResponse performCVSRequest(String... arguments) {
		List<String> command = new ArrayList<String>(Arrays.asList("cvs", "-d", cvsRoot));
		command.addAll(Arrays.asList(arguments));
		ui.uiDisplayProgressMsg("cvs " + String.join(" ", arguments) + " in " + localRootDirectory);
		CVSResponse response;
		try {
			File out = File.createTempFile("cvs", ".out");
			File err = File.createTempFile("cvs", ".err");
			try {
				Process process = new ProcessBuilder(command).directory(localRootDirectory)
						.redirectOutput(out).redirectError(err).start();
				process.getOutputStream().close();
				int status = process.waitFor();
				response = new CVSResponse(status == 0, new String(Files.readAllBytes(out.toPath())),
						new String(Files.readAllBytes(err.toPath())));
			} finally {
				out.delete();
				err.delete();
			}
		} catch (IOException | InterruptedException e) {
			ui.uiDisplayProgramError(e.toString());
			response = new CVSResponse(false, "", e.toString());
		}
		ui.uiDisplayResponse(response);
		return response;
	}

}
