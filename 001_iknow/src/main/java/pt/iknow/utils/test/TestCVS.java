/*
 * A command-line driver that configures CVSUtils with fixed connection and directory settings and
 * then runs a single operation on a fixed module and file. The operation is chosen by args[0],
 * which must be given. An unrecognised option does nothing. Most branches first get the CVSProject
 * for the module and then print the result returned by CVSUtils.
 */
package pt.iknow.utils.test;

import com.ice.cvsc.CVSProject;

import org.apache.log4j.Logger;

import pt.iknow.utils.svc.CVSUtils;

public class TestCVS {
	public static void main(String args[]) {
		String option = args[0];
		String theFile = "CH01.def";
		String module = "tp_transactions";
		// Init runs before any branch, so every operation below uses these settings and this
		// logger.
		CVSUtils.init("localhost", 2401, "demo_user", "", "/apps/cvsroot", "/apps/testes_cvs", "/tmp", Logger.getLogger("iKnow.Utils.CVS"), true);

		if(option.equals("co")) {
			// Checkout and export take the module name itself rather than a CVSProject.
			CVSUtils.checkOut(module);
		}
		else if(option.equals("diff1")) {
			CVSProject proj = CVSUtils.getProject(module);
			// "diff1" passes a single revision, while "diff2" passes two, 1.2 and then 1.1.
			System.out.println(CVSUtils.fileDiff(proj, theFile, "1.1").toString());
		}
		else if(option.equals("diff2")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.fileDiff(proj, theFile, "1.2", "1.1").toString());
		}
		else if(option.equals("list")) {
			CVSProject proj = CVSUtils.getProject(module);
			// The file names come back as an array and are printed one per line.
			String temp[] = CVSUtils.fileList(proj);
			for(int i = 0; i < temp.length; i++)
				System.out.println(temp[i]);
		}
		else if(option.equals("log")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.fileLog(proj, theFile).toString());
		}
		else if(option.equals("status")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.fileStatus(proj, theFile).toString());
		}
		else if(option.equals("update")) {
			CVSProject proj = CVSUtils.getProject(module);
			// Prints whatever fileUpdate returns after updating the file to revision 1.2.
			System.out.println(CVSUtils.fileUpdate(proj, theFile, "1.2"));
		}
		else if(option.equals("fullupdate")) {
			CVSProject proj = CVSUtils.getProject(module);
			CVSUtils.update(proj);
		}
		else if(option.equals("print")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.getFileContents(proj, "Transactions2.jar", "1.1"));
		}
		else if(option.equals("export")) {
			CVSUtils.getProject(module);
			CVSUtils.export(module, "tp_transactions/Transactions.jar", "TRX_20040818152022", "dirname");
		}
		else if(option.equals("add")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.fileAdd(proj, theFile));
		}
		else if(option.equals("commit")) {
			CVSProject proj = CVSUtils.getProject(module);
			System.out.println(CVSUtils.fileCommit(proj, theFile, "Comentario"));
		}
	}
}
